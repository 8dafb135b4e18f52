/*
 * Covers the multi-sheet export that goes through import templates on list views, with
 * form-multisheetexport.json reloaded before each test. The flow is invokeOperation, then a yes/no
 * confirm when all rows are exported, then a template choice when more than one template fits,
 * then the progress page that runs the export. Each step is read from the view's shown log and
 * lastShown parameters. closeForm and answerConfirm feed the user's answer back into the
 * operation, which resumes from the step where it stopped.
 */
package kd.bos.ext.hr.form;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.ext.hr.form.operate.MultiSheetExportByImpt;
import kd.bos.ext.hr.form.operate.helper.MultiSheetOperateHelper;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.orm.query.QFilter;

class MultiSheetExportByImptTest {

    @BeforeEach
    void load() {
        FormHost.load("form-multisheetexport.json");
    }

    /**
     * Runs the operation without calling checkRight first, unlike the plain export tests.
     */
    private static ListView export(String entity, boolean exportAll, long... pks) {
        ListView view = FormHost.list(entity, exportAll, pks);
        FormHost.op(new MultiSheetExportByImpt(), view).invokeOperation();
        return view;
    }

    private static Map<String, Object> shown(ListView view, String formId) {
        // The shown log is the failure message, so a tip or error that appeared instead of the
        // form is visible.
        assertEquals(formId, view.lastShown.getFormId(), view.shown.toString());
        return view.lastShown.getCustomParams();
    }

    @Test
    void selectedRowsWithTwoTemplatesChooseOneAndExportWithIt() throws Exception {
        ListView view = export("hr_d", false, 1, 2);
        Map<String, Object> select = shown(view, "hrcs_selectexporttemplate");
        assertEquals("hr_d", select.get("BillFormId"));
        assertEquals("export_item", select.get("PermissionItemId"));
        assertEquals("[100,100]", select.get("MainOrgIds"));
        // Returning template 105 from the choice page goes straight to the progress page with that
        // template id.
        view.closeForm(new Object[]{105L});
        Map<String, Object> progress = shown(view, "hrcs_exportdataprogress");
        assertEquals(105L, progress.get("templateId"));
        assertEquals("hr_d", progress.get("entitynumber"));
        assertEquals("IMPT", progress.get("EXPORT_LIST_TYPE"));
    }

    @Test
    void noSelectedRowsAsksFirstWhenExportingAll() {
        ListView view = export("hr_d", true);
        assertEquals("confirm YesNo MultiSheetExportListConfirmCallBack 当前操作将导出2张单据，确认是否导出？", view.shown.get(0));
        // No leaves only the confirm entry; Yes then continues to the template choice.
        view.answerConfirm(MessageBoxResult.No);
        assertEquals(1, view.shown.size());
        view.answerConfirm(MessageBoxResult.Yes);
        shown(view, "hrcs_selectexporttemplate");
        // Without the export-all option and with no selection, only the no-data tip appears.
        assertEquals(List.of("tip 暂无数据可以导出。"), export("hr_d", false).shown);
    }

    @Test
    void changedRightsOrNoRightStopTheConfirmedExport() {
        ListView view = export("hr_d", true);
        // Each Yes re-checks rights: a cancelled data right, then a changed function right, then a
        // permission item the user lacks each show an error at the next log index; the flags are
        // reset between steps so that only one cause applies each time.
        view.getFormShowParameter().setCancelDataRight(true);
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("error 对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。", view.shown.get(1));
        view.getFormShowParameter().setCancelDataRight(false);
        view.getFormShowParameter().setCancelRight(1);
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("error 对不起，您的\"列表\"功能权限已发生变更，无法继续操作，请重新打开页面。", view.shown.get(2));
        view.getFormShowParameter().setCancelRight(0);
        view.getPageCache().put("PermissionItemId", "other_item");
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("error no right \"按引入模板导出\" on hr_d in org 0. ", view.shown.get(3));
    }

    @Test
    void templatesAreCheckedBeforeTheExport() {
        // hr_a has no matching template, hr_b goes straight to the progress page with template
        // 101, and hr_c's template lacks the link condition for its entry.
        assertEquals(List.of("tip 找不到适配的模板,请先配置相应模板!"), export("hr_a", false, 1).shown);
        assertEquals(101L, shown(export("hr_b", false, 1), "hrcs_exportdataprogress").get("templateId"));
        assertEquals(List.of("error 当[C template]作为模板导出时,请设置分录与其他实体关联条件"), export("hr_c", false, 1).shown);
        ListView view = FormHost.list("hr_d", false, 1);
        // With byList=true the export goes by the list itself, so the progress page gets template
        // id 0 and no choice is offered.
        FormHost.op(new MultiSheetExportByImpt(), view, "byList", true).invokeOperation();
        assertEquals(0L, shown(view, "hrcs_exportdataprogress").get("templateId"));
    }

    @Test
    void templateFilterTakesTheTypeTheEntityAndSharedTemplates() {
        // Among the stored hrcs_multientityimptmpl rows, only template 100 passes the filter for
        // type EXPT and entity hr_a.
        QFilter filter = MultiSheetOperateHelper.constructTemplateQfilter("EXPT", "hr_a");
        assertEquals(List.of(100L), QueryServiceHelper.queryPrimaryKeys("t", "hrcs_multientityimptmpl", new QFilter[]{filter}, "", -1));
    }
}
