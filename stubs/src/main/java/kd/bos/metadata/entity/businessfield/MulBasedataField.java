// Stand-in for the platform's multi-select base-data field: referenced entity, org field, table and list options.
package kd.bos.metadata.entity.businessfield;

import kd.bos.entity.property.MulBasedataProp;
import kd.bos.metadata.entity.commonfield.Field;

public class MulBasedataField extends Field<MulBasedataProp> {
    private String baseEntityId;
    private String orgFieldId;
    private String orgFuncs;
    private String tableName;
    private boolean showUsed;
    private boolean showFrequent;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getOrgFieldId() {
        return orgFieldId;
    }

    public void setOrgFieldId(String orgFieldId) {
        this.orgFieldId = orgFieldId;
    }

    public String getOrgFuncs() {
        return orgFuncs;
    }

    public void setOrgFuncs(String orgFuncs) {
        this.orgFuncs = orgFuncs;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public boolean isShowUsed() {
        return showUsed;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    public boolean isShowFrequent() {
        return showFrequent;
    }

    public void setShowFrequent(boolean showFrequent) {
        this.showFrequent = showFrequent;
    }
}
