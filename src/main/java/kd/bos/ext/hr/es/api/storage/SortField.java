/*
 * Immutable sort key for queries: field name, direction, and an optional path for fields that sit
 * inside nested objects.
 */
package kd.bos.ext.hr.es.api.storage;

/**
 * 排序字段；path为嵌套字段的路径，空为非嵌套
 */
public class SortField {

    private final String name;

    private final String path;

    private final boolean asc;

    public SortField(String name, String path, boolean asc) {
        this.name = name;
        this.path = path;
        this.asc = asc;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isAsc() {
        return asc;
    }
}
