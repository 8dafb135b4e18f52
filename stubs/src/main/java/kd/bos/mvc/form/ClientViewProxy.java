// Stand-in for the platform's channel to the client: records each property and action sent, in "sent".
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.form.IClientViewProxy;

/**
 * Nothing reaches a client here; the platform's proxy queues these calls for the client's
 * response.
 */
public class ClientViewProxy implements IClientViewProxy {
    public final List<String> sent = new ArrayList<>();

    public void setEntryProperty(String key, String prop, Object value) {
        sent.add("property " + key + "." + prop + " = "
                + JSON.toJSONString(value, SerializerFeature.MapSortField, SerializerFeature.WriteDateUseDateFormat));
    }

    public void setFieldProperty(String key, String prop, Object value) {
        sent.add("field property " + key + "." + prop + " = "
                + JSON.toJSONString(value, SerializerFeature.MapSortField, SerializerFeature.WriteDateUseDateFormat));
    }

    public void addAction(String action, Object param) {
        sent.add("action " + action + " " + JSON.toJSONString(param));
    }
}
