// Stand-in for the platform's select field of a query entity: alias and display name (a JSON bean).
package kd.bos.entity.mulentities;

public class QuerySelectField {
    private String alias;
    private String displayName;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
