// Stand-in for the platform's form plug-in.
package kd.bos.form.plugin;

public interface IFormPlugin {
    String getPluginName();
}
