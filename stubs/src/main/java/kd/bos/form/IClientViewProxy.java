// Stand-in for the platform's channel to the client: properties and actions sent to the browser.
package kd.bos.form;

public interface IClientViewProxy {
    void setEntryProperty(String key, String prop, Object value);

    void setFieldProperty(String key, String prop, Object value);

    void addAction(String action, Object param);
}
