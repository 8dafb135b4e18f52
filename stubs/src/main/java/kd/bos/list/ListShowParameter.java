// Stand-in for the platform's parameter of a list to show: the bill form listed, bill type, user options, multi-select, filters, preselected rows.
package kd.bos.list;

import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private Object billTypeId;
    private ListUserOption listUserOption;
    private boolean multiSelect;
    private boolean f7ClickByFilter;
    private ListFilterParameter listFilterParameter;
    private Object[] selectedRows;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public Object getBillTypeId() {
        return billTypeId;
    }

    public void setBillTypeId(Object billTypeId) {
        this.billTypeId = billTypeId;
    }

    public ListUserOption getListUserOption() {
        return listUserOption;
    }

    public void setListUserOption(ListUserOption listUserOption) {
        this.listUserOption = listUserOption;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setF7ClickByFilter(boolean f7ClickByFilter) {
        this.f7ClickByFilter = f7ClickByFilter;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    public Object[] getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    @Override
    public String describe() {
        return super.describe() + " billFormId=" + billFormId + " multi=" + multiSelect + " caption=" + getCaption()
                + " showTitle=" + isShowTitle() + " hasRight=" + isHasRight() + " f7ClickByFilter=" + f7ClickByFilter
                + " filters=" + (listFilterParameter == null ? null : listFilterParameter.getQFilters())
                + " selectedRows=" + (selectedRows == null ? null : java.util.Arrays.asList(selectedRows));
    }
}
