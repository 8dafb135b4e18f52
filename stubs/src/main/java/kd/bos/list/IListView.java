// Stand-in for the platform's list view.
package kd.bos.list;

import java.util.List;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();

    IListModel getListModel();

    List<Long> getSelectedMainOrgIds();

    void refresh();
}
