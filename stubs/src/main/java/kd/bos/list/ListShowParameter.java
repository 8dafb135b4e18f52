// Stand-in for the platform's parameter to show a list: entity, multi-select, filters, preselected rows.
package kd.bos.list;

import java.util.Arrays;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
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
        return " billFormId=" + billFormId + " multi=" + multiSelect + " caption=" + getCaption()
                + " showTitle=" + isShowTitle() + " hasRight=" + isHasRight() + " f7ClickByFilter=" + f7ClickByFilter
                + " closeCallBack=" + getCloseCallBack()
                + " filters=" + (listFilterParameter == null ? null : listFilterParameter.getQFilters())
                + " selectedRows=" + (selectedRows == null ? null : Arrays.asList(selectedRows));
    }
}
