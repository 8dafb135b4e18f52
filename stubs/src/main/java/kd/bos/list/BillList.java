// Stand-in for the platform's bill list control: its selected rows and the count of the rows it lists.
package kd.bos.list;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.AbstractGrid;

public class BillList extends AbstractGrid {
    private final IListModel listModel;
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public BillList(String key, IListModel listModel) {
        setKey(key);
        this.listModel = listModel;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public IListModel getListModel() {
        return listModel;
    }

    public int queryBillDataCount() {
        return listModel.getRealCount();
    }
}
