/*
 * Runs the form-operation jobs. The public run maps the job name to an operation class. For each
 * case, the static run builds a list, bill or form view from the input's settings with the case's
 * settings laid over them. It then creates the operation on that view, checks rights unless it is
 * a View operation, invokes it, and answers a confirm or closes the shown form when the case asks.
 * Each case's title is printed, followed by the lines the view collected in its shown list and any
 * locks found in Store afterwards.
 */
package example;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.hr.form.operate.HRExport;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListViewPluginProxy;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListModel;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.Store;

/**
 * The host's part for form operations: for each case it builds the list, bill or form view, creates the operation,
 * checks rights, invokes it, answers the confirm and closes the form it showed, printing what the view recorded.
 * Input: {"operation": op metadata, "list": {...}, "form": {...}, "cases": [{"title", "view": list|bill|form,
 * "selected": [pk], "exportAll", "pk", "changes", "answer", "close": true | returned data}]}; a case's "list",
 * "form" and "operation" are laid over the file's.
 */
public class FormJobs implements Main.Jobs {

    /** The smallest export operation an app writes: its export module and category. */
    public static class BillExport extends HRExport {
        @Override
        protected String getExportModule() {
            return "hr_bill_export";
        }

        @Override
        protected String getOprCategory() {
            return "hr";
        }
    }

    @Override
    public boolean run(String job, JSONObject input) throws Exception {
        Class<?> op;
        switch (job) {
            case "edit":
                op = kd.bos.ext.hr.form.operate.Edit.class;
                break;
            case "export":
                op = BillExport.class;
                break;
            case "multisheetexport":
                op = kd.bos.ext.hr.form.operate.MultiSheetExportByImpt.class;
                break;
            // Only the three job names above belong to this area; any other answers false so Main
            // goes on to the next area.
            default:
                return false;
        }
        JSONArray cases = input.getJSONArray("cases");
        // Cases run in input order, and the title is printed only after the case has run, so
        // anything printed directly while it runs appears above its heading.
        for (int i = 0; i < cases.size(); i++) {
            List<String> shown = run(op, input, cases.getJSONObject(i));
            System.out.println("== " + cases.getJSONObject(i).getString("title"));
            shown.forEach(line -> System.out.println("  " + line));
        }
        return true;
    }

    static List<String> run(Class<?> opClass, JSONObject input, JSONObject c) throws Exception {
        // The case's list and form objects are merged over the input's before the view is built,
        // so a case only needs the keys it changes.
        FormView view = view(c.getString("view"), over(input, c, "list"), over(input, c, "form"), c);
        // Each case gets a fresh operation instance from the class's no-argument constructor, so
        // no operation object is reused between cases.
        DefaultDynamicFormOperate op = (DefaultDynamicFormOperate) opClass.getDeclaredConstructor().newInstance();
        op.setView(view);
        // A list view carries the bill's form id apart from its own entity, so the operation is
        // pointed at the bill the list shows; bill and form views use their own entity id.
        op.setEntityId(view instanceof ListView ? ((ListView) view).getBillFormId() : view.getEntityId());
        // initialize runs only after setView and setEntityId, with the operation metadata merged
        // the same way as list and form.
        op.initialize(over(input, c, "operation"));
        // shown is the view's own list, so lines added here and lines the view records while the
        // operation runs are kept together in call order.
        List<String> shown = view.shown;
        // View operations skip both the needSelectData line and the rights check and go straight
        // to invocation.
        if (!(op instanceof kd.bos.form.operate.View)) {
            if (op instanceof HRExport) {
                shown.add("needSelectData " + op.needSelectData());
            }
            // On a refused check every error message is recorded with a refused prefix and the
            // case ends before invoking, answering or closing.
            OperationResult right = op.checkRight();
            if (!right.isSuccess()) {
                right.getValidateResult().getValidateErrors()
                        .forEach(e -> e.getAllErrorInfo().forEach(m -> shown.add("refused " + m.getMessage())));
                return shown;
            }
        }
        op.invokeOperation();
        // The answer is sent only after invokeOperation; its text must be the name of a
        // MessageBoxResult constant or valueOf throws.
        if (c.containsKey("answer")) {
            view.answerConfirm(MessageBoxResult.valueOf(c.getString("answer")));
        }
        // A JSON array of ids, e.g. [1,2], is passed as an Object[] holding 1L and 2L; true or any
        // other non-array value closes with null data.
        if (c.containsKey("close")) {
            Object data = c.get("close");
            view.closeForm(data instanceof JSONArray ? ((JSONArray) data).stream()
                    .map(v -> ((Number) v).longValue()).toArray() : null);
        }
        if (Store.data.containsKey("locks")) {
            shown.add("locks " + Store.data.getJSONArray("locks"));
        }
        return shown;
    }

    /**
     * kind list builds a ListView with a bill list of the selected rows and a plug-in proxy; kind
     * bill builds a BillView over a loaded or empty bill with the case's changes set; any other
     * kind, including form or null, gives a plain FormView.
     */
    private static FormView view(String kind, JSONObject list, JSONObject form, JSONObject c) {
        if ("list".equals(kind)) {
            ListShowParameter parameter = new ListShowParameter();
            fill(parameter, list);
            parameter.setBillFormId(list.getString("billFormId"));
            parameter.setBillTypeId(list.get("billTypeId"));
            ListUserOption option = new ListUserOption();
            // A missing exportAll reads as false.
            option.setDefaultExportListAll(c.getBooleanValue("exportAll"));
            parameter.setListUserOption(option);
            ListView view = new ListView(parameter);
            String entity = list.getString("billFormId");
            BillList billList = new BillList("billlistap", new ListModel(entity));
            // A list case must give selected, and each pk must be numeric because it is read as a
            // long.
            for (Object pk : c.getJSONArray("selected")) {
                ListSelectedRow row = new ListSelectedRow(((Number) pk).longValue());
                DynamicObject stored = Store.find(entity, pk);
                // The main org is read from the stored row's field named by list.mainOrg; a pk
                // with no stored row gets a null org.
                row.setMainOrgId(stored == null ? null : (Long) stored.get(list.getString("mainOrg")));
                billList.getSelectedRows().add(row);
            }
            view.controls.put(billList.getKey(), billList);
            List<IFormPlugin> plugins = new ArrayList<>();
            if (list.containsKey("plugins")) {
                // Each plug-in name becomes a lambda IFormPlugin whose only method returns that
                // name, kept in input order.
                list.getJSONArray("plugins").forEach(name -> plugins.add(() -> (String) name));
            }
            view.services.put(FormViewPluginProxy.class, new AbstractListViewPluginProxy(plugins));
            return view;
        }
        FormShowParameter parameter = new FormShowParameter();
        fill(parameter, form);
        if (!"bill".equals(kind)) {
            return new FormView(parameter);
        }
        BillView view = new BillView(parameter);
        // When no bill is found for the case's pk, an empty object of the form's type is built so
        // the model and its changes still have a target.
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(c.get("pk"), parameter.getFormId());
        if (bill == null) {
            bill = Store.toObject(Store.type(parameter.getFormId()), new JSONObject());
        }
        FormDataModel model = new FormDataModel(bill);
        JSONObject changes = c.getJSONObject("changes");
        if (changes != null) {
            // Changes are set through the model one by one, in the JSON object's key order.
            changes.forEach(model::setValue);
        }
        view.setModel(model);
        return view;
    }

    private static void fill(FormShowParameter parameter, JSONObject json) {
        parameter.setFormId(json.getString("formId"));
        // The page id is derived from the form id, e.g. form abc gives page abc-page.
        parameter.setPageId(json.getString("formId") + "-page");
        parameter.setCaption(json.getString("caption"));
        // One serviceAppId fills the service app, app and check-right app ids alike.
        parameter.setServiceAppId(json.getString("serviceAppId"));
        parameter.setAppId(json.getString("serviceAppId"));
        parameter.setCheckRightAppId(json.getString("serviceAppId"));
    }

    /** The file's object under the key with the case's laid over it. */
    private static JSONObject over(JSONObject input, JSONObject c, String key) {
        // Case keys replace the input's at the top level only, since nested objects are not
        // merged; when both sides lack the key the result is an empty object.
        JSONObject result = new JSONObject();
        if (input.getJSONObject(key) != null) {
            result.putAll(input.getJSONObject(key));
        }
        if (c.getJSONObject(key) != null) {
            result.putAll(c.getJSONObject(key));
        }
        return result;
    }
}
