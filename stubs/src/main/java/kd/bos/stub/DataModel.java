// Stand-in for the platform's form data model implementation: values held in a map (printable as JSON).
package kd.bos.stub;

import java.util.LinkedHashMap;

import kd.bos.entity.datamodel.IDataModel;

public class DataModel extends LinkedHashMap<String, Object> implements IDataModel {

    public Object getValue(String key) {
        return get(key);
    }

    public void setValue(String key, Object value) {
        put(key, value);
    }
}
