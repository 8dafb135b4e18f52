// Stand-in for the platform's designer parameter of a query entity tree: main type, join tree, options.
package kd.bos.designer.query;

import java.util.List;

import kd.bos.entity.MainEntityType;

public class QueryEntityTreeBuildParameter {
    private final MainEntityType mainType;
    private final List<QueryEntityTreeNode> nodes;
    private boolean includePKField;
    private boolean dynamicText;

    public QueryEntityTreeBuildParameter(MainEntityType mainType, List<QueryEntityTreeNode> nodes) {
        this.mainType = mainType;
        this.nodes = nodes;
    }

    public MainEntityType getMainType() {
        return mainType;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }

    public boolean isDynamicText() {
        return dynamicText;
    }
}
