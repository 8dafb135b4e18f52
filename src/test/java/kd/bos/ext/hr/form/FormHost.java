/*
 * Builds the views the export tests drive and prepares an operation on any of them from the JSON
 * that load read. list makes a list view whose selected rows carry the organization stored for
 * each primary key. bill makes a bill view over a stored row, and form makes a bare form view. op
 * must run after load, since it reads the shared static input's "operation" object; the tests call
 * load in their @BeforeEach. bill falls back to an empty object of the entity's type when the key
 * is not stored, which lets a test open a bill that was never saved.
 */
package kd.bos.ext.hr.form;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListViewPluginProxy;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListModel;
import kd.bos.mvc.list.ListView;
import kd.bos.stub.Store;

/** The host's part as the example does it: views over the example's data, and the operation on a view. */
final class FormHost {
    /**
     * Set by load and read by op, and shared by every test in the JVM; op throws a
     * NullPointerException if no file was loaded before it.
     */
    static JSONObject input;

    static void load(String file) {
        input = Store.load("../example/data/" + file);
    }

    static ListView list(String entity, boolean exportAll, long... pks) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setCaption("list");
        parameter.setServiceAppId("hrapp");
        parameter.setCheckRightAppId("hrapp");
        parameter.setBillFormId(entity);
        parameter.setBillTypeId(7);
        ListUserOption option = new ListUserOption();
        // The export tests rely on this option to choose, when no row is selected, between
        // exporting the whole list and stopping with the no-data tip.
        option.setDefaultExportListAll(exportAll);
        parameter.setListUserOption(option);
        ListView view = new ListView(parameter);
        BillList billList = new BillList("billlistap", new ListModel(entity));
        for (long pk : pks) {
            ListSelectedRow row = new ListSelectedRow(pk);
            DynamicObject stored = Store.find(entity, pk);
            // A key missing from Store gets a null organization instead of failing; for hr_bill
            // keys 1 and 2 the tests then expect MainOrgIds to be [100,100].
            row.setMainOrgId(stored == null ? null : (Long) stored.get("org"));
            billList.getSelectedRows().add(row);
        }
        // Registered under "billlistap", the key the tests also use to fetch the BillList back
        // from the view.
        view.controls.put("billlistap", billList);
        // This single plugin name is what the export page's listPlugins parameter is expected to
        // carry.
        view.services.put(FormViewPluginProxy.class, new AbstractListViewPluginProxy(java.util.List.of(() -> "p.ListPlugin")));
        return view;
    }

    static BillView bill(String entity, long pk) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(entity);
        parameter.setCaption("bill");
        BillView view = new BillView(parameter);
        DynamicObject row = Store.find(entity, pk);
        // In the tests hr_bill key 9 has no stored row, so it gets the empty object and the export
        // asks for a save first.
        view.setModel(new FormDataModel(row != null ? row : Store.toObject(Store.type(entity), new JSONObject())));
        return view;
    }

    static FormView form(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCaption("form");
        return new FormView(parameter);
    }

    /** The operation on the view, initialized from the file's "operation" with the extra parameter entries. */
    static <T extends DefaultDynamicFormOperate> T op(T op, FormView view, Object... parameter) {
        op.setView(view);
        // A list view targets the bill it lists (for example hr_bill) rather than the bos_list
        // form itself.
        op.setEntityId(view instanceof ListView ? ((ListView) view).getBillFormId() : view.getEntityId());
        // Cloned so that replacing "parameter" below changes only this copy and not the shared
        // input, which later op calls read again.
        JSONObject meta = (JSONObject) input.getJSONObject("operation").clone();
        JSONObject params = new JSONObject();
        if (meta.getJSONObject("parameter") != null) {
            params.putAll(meta.getJSONObject("parameter"));
        }
        // Extra entries come as key and value pairs: ("byList", true) adds byList=true and
        // overrides a file entry with the same key; an odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < parameter.length; i += 2) {
            params.put((String) parameter[i], parameter[i + 1]);
        }
        meta.put("parameter", params);
        op.initialize(meta);
        return op;
    }

    private FormHost() {
    }
}
