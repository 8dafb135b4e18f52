// Stand-in for the platform's list view: the list control "billlistap" holds the rows; refresh is recorded.
package kd.bos.mvc.list;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {

    public ListView(ListShowParameter formShowParameter) {
        super(formShowParameter);
    }

    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    public String getEntityTypeId() {
        return getListModel().getDataEntityType().getName();
    }

    public IListModel getListModel() {
        return ((BillList) getControl("billlistap")).getListModel();
    }

    /** The main org ids of the selected rows (a new, mutable list). */
    public List<Long> getSelectedMainOrgIds() {
        return ((BillList) getControl("billlistap")).getSelectedRows().stream().map(ListSelectedRow::getMainOrgId)
                .collect(Collectors.toList());
    }

    public void refresh() {
        shown.add("refresh");
    }

    @Override
    protected FormController controller() {
        return new ListController(this);
    }
}
