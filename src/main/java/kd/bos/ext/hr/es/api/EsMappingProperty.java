/*
 * One field of an index mapping: its name, its type and, through the varargs, its child fields,
 * which belong to NESTED fields; called with no children, the array is empty rather than null.
 */
package kd.bos.ext.hr.es.api;

/**
 * 索引映射中的一个字段；NESTED字段带其下级字段
 */
public class EsMappingProperty {

    private final String propertyName;

    private final EsDataType dataType;

    private final EsMappingProperty[] properties;

    public EsMappingProperty(String propertyName, EsDataType dataType, EsMappingProperty... properties) {
        this.propertyName = propertyName;
        this.dataType = dataType;
        this.properties = properties;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public EsDataType getDataType() {
        return dataType;
    }

    public EsMappingProperty[] getProperties() {
        return properties;
    }
}
