/*
 * One document in a batch save: its id and the field values passed at construction, returned as
 * that same array.
 */
package kd.bos.ext.hr.es.api;

/**
 * 批量保存的一个文档：主键与字段值
 */
public class EsBatchValue {

    private final Object id;

    private final EsPropertyValue[] values;

    public EsBatchValue(Object id, EsPropertyValue... values) {
        this.id = id;
        this.values = values;
    }

    public Object getId() {
        return id;
    }

    public EsPropertyValue[] getValues() {
        return values;
    }
}
