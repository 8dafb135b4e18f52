// Stand-in for the platform's user options of a list.
package kd.bos.entity.list.option;

public class ListUserOption {
    private boolean defaultExportListAll;

    public boolean isDefaultExportListAll() {
        return defaultExportListAll;
    }

    public void setDefaultExportListAll(boolean defaultExportListAll) {
        this.defaultExportListAll = defaultExportListAll;
    }
}
