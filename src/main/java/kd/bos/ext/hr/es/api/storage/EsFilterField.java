/*
 * Immutable filter condition read by BaseEsStorage.buidQueryBuilder. compareType selects the kind
 * of query, value feeds it, and a non-blank path wraps it in a nested query.
 */
package kd.bos.ext.hr.es.api.storage;

/**
 * 一个过滤条件：字段、比较符、值；path为嵌套字段的路径，空为非嵌套。
 * 比较符：= != in like match &gt; &gt;= &lt; &lt;=
 */
public class EsFilterField {

    private final String fieldName;

    private final String compareType;

    private final Object value;

    /**
     * A null or blank path queries the field directly.
     */
    private final String path;

    public EsFilterField(String fieldName, String compareType, Object value, String path) {
        this.fieldName = fieldName;
        this.compareType = compareType;
        this.value = value;
        this.path = path;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public Object getValue() {
        return value;
    }

    public String getPath() {
        return path;
    }
}
