/*
 * Drives the HR export operation through list, bill and form views built by FormHost, with
 * form-export.json reloaded before every test. Export fixes the two abstract hooks to known
 * strings so the tests can see them arrive among the export page's parameters. Each run goes
 * through checkRight, then invokeOperation, then reads the form shown last. Closing that form runs
 * the operation's callback, and its effect appears as the last entry in the view's shown log.
 */
package kd.bos.ext.hr.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.ext.hr.form.operate.HRExport;
import kd.bos.list.BillList;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.stub.Store;

class HRExportTest {

    /**
     * Fixed values that reappear as the exportModle and OprCategory parameters of the export page.
     */
    public static class Export extends HRExport {
        @Override
        protected String getExportModule() {
            return "module";
        }

        @Override
        protected String getOprCategory() {
            return "category";
        }
    }

    @BeforeEach
    void load() {
        FormHost.load("form-export.json");
    }

    private static Export export(FormView view) {
        Export op = FormHost.op(new Export(), view);
        // The right check must pass before invoking, so each test using this helper works on rows
        // and orgs that hold the export right.
        assertTrue(op.checkRight().isSuccess());
        op.invokeOperation();
        return op;
    }

    private static Map<String, Object> page(FormView view) {
        // The export page is hies_exportplugin; the assertion fails when the operation stopped
        // with a tip instead of opening it.
        assertEquals("hies_exportplugin", view.lastShown.getFormId());
        return view.lastShown.getCustomParams();
    }

    @Test
    void listExportOfSelectedRowsOpensTheExportPageAndRefreshesTheListWhenItCloses() throws Exception {
        ListView view = FormHost.list("hr_bill", false, 1, 2);
        export(view);
        Map<String, Object> page = page(view);
        assertEquals("当前操作将导出2张%1$s，确认要继续吗？", page.get("content"));
        assertEquals("Select", page.get("exportType"));
        assertEquals("hr_bill", page.get("formId"));
        assertEquals("p.ListPlugin", page.get("listPlugins"));
        assertEquals("kd.hr.demo.ExportPlugin,", page.get("opPlugins"));
        assertEquals("module", page.get("exportModle"));
        assertEquals("category", page.get("OprCategory"));
        // Both selected rows belong to org 100, so the cached org list keeps the duplicate, one
        // entry per row.
        assertEquals("[100,100]", view.getPageCache().get("MainOrgIds"));
        assertEquals("export_item", view.getPageCache().get("PermissionItemId"));
        // Closing with no returned data still triggers the list refresh.
        view.closeForm(null);
        assertEquals("refresh", view.shown.get(view.shown.size() - 1));
    }

    @Test
    void billExportNeedsASavedBillAndMentionsUnsavedChanges() {
        // Key 9 has no stored bill, so the view holds an empty object and only the save-first tip
        // is shown, with no export page.
        BillView view = FormHost.bill("hr_bill", 9);
        export(view);
        assertEquals(List.of("tip 请保存后再导出。"), view.shown);
        view = FormHost.bill("hr_bill", 1);
        export(view);
        assertEquals("当前操作将导出1张%1$s，确认要继续吗？", page(view).get("content"));
        assertEquals(true, page(view).get("isBillViewExport"));
        view = FormHost.bill("hr_bill", 2);
        // Changing a field after loading switches the confirmation text to the unsaved-changes
        // message.
        view.getModel().setValue("billno", "B002x");
        export(view);
        assertEquals("当前HR单据修改后未保存，确认是否导出?", page(view).get("content"));
        assertEquals("hr_bill", view.getPageCache().get("EntityNumber"));
    }

    @Test
    void listWithoutSelectionExportsAllRowsOnlyWhenTheUserOptionSaysSo() {
        ListView view = FormHost.list("hr_bill", true);
        Export op = export(view);
        // Exporting all with nothing selected counts the whole list (3 bills) and sets the export
        // type to Filter instead of Select.
        assertFalse(op.needSelectData());
        assertEquals("当前操作将导出3张%1$s，确认要继续吗？", page(view).get("content"));
        assertEquals("Filter", page(view).get("exportType"));
        view = FormHost.list("hr_bill", false);
        export(view);
        // Without the export-all option and with no selection, only the no-data tip is shown.
        assertEquals(List.of("tip 暂无数据可以导出。"), view.shown);
        ((BillList) view.getControl("billlistap")).getEntryState().setSelectAllRows(true);
        // Selecting all rows in the entry state counts as a selection even though no selected-row
        // entries exist.
        assertTrue(FormHost.op(new Export(), view).needSelectData());
    }

    @Test
    void listRightIsCheckedInTheSelectedRowsOrgs() {
        // Row 3 lies in org 200, which lacks the right, so exactly one error names that org; row 1
        // adds none.
        Export op = FormHost.op(new Export(), FormHost.list("hr_bill", false, 1, 3));
        assertEquals(List.of("no right \"导出\" on hr_bill in org 200. "),
                op.checkRight().getValidateResult().getValidateErrors().stream()
                        .map(e -> e.getAllErrorInfo().get(0).getMessage()).toList());
    }

    @Test
    void formExportUpdatesTheFormWhenThePageClosesAndStopsWhenTheFormLacksTheOperation() throws Exception {
        FormView view = FormHost.form("hr_report");
        export(view);
        assertEquals("form", page(view).get("displayName"));
        view.closeForm(null);
        assertEquals("updateView", view.shown.get(view.shown.size() - 1));
        // With hr_report offering only save, the export stops without showing anything.
        Store.data.put("operations", JSON.parseObject("{\"hr_report\": [\"save\"]}"));
        view = FormHost.form("hr_report");
        export(view);
        assertEquals(List.of(), view.shown);
    }
}
