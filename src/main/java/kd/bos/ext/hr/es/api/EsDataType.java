/*
 * Field types for index mappings, each carrying the type name written into the mapping, e.g.
 * KEYWORD writes keyword.
 */
package kd.bos.ext.hr.es.api;

/**
 * es字段类型，映射时写入其ES类型名
 */
public enum EsDataType {
    TEXT("text"),
    KEYWORD("keyword"),
    LONG("long"),
    DATE("date"),
    NESTED("nested");

    private final String esType;

    EsDataType(String esType) {
        this.esType = esType;
    }

    public String getEsType() {
        return esType;
    }
}
