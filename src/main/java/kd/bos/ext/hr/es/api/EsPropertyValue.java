/*
 * One field value of a document. The type is optional, and the two-argument constructor leaves it
 * null. nests starts empty and, being public and mutable, can be filled after construction. For a
 * NESTED field, each EsPropertyValue entry is part of one nested object, and each List entry is
 * one element of a nested array.
 */
package kd.bos.ext.hr.es.api;

import java.util.ArrayList;
import java.util.List;

/**
 * 文档的一个字段值；NESTED字段的值放在nests中：
 * EsPropertyValue项组成一个嵌套对象，List&lt;EsPropertyValue&gt;项各为嵌套数组的一个元素
 */
public class EsPropertyValue {

    private final String propertyName;

    private final Object value;

    private final EsDataType dataType;

    public List<Object> nests = new ArrayList<>();

    public EsPropertyValue(String propertyName, Object value) {
        this(propertyName, value, null);
    }

    public EsPropertyValue(String propertyName, Object value, EsDataType dataType) {
        this.propertyName = propertyName;
        this.value = value;
        this.dataType = dataType;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getValue() {
        return value;
    }

    public EsDataType getDataType() {
        return dataType;
    }
}
