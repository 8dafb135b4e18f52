/*
 * Tests the Edit list operation through the FormHost harness. Each test opens an hr_bill list with
 * one selected key, runs Edit, may answer the confirm box, and checks the list's shown log and the
 * mutex lock state. In form-edit.json, key 1 triggers the reentrant confirm, key 2 is locked by
 * another user and key 3 lacks the modify right.
 */
package kd.bos.ext.hr.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.ext.hr.form.operate.Edit;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.mvc.list.ListView;

class EditTest {

    @BeforeEach
    void load() {
        FormHost.load("form-edit.json");
    }

    /**
     * Runs Edit once on a list selecting pk; a non-null answer replies to the confirm it raised
     * and null leaves it unanswered, while parameter values go to the operation as given.
     */
    private static ListView edit(long pk, MessageBoxResult answer, Object... parameter) {
        ListView view = FormHost.list("hr_bill", false, pk);
        FormHost.op(new Edit(), view, parameter).invokeOperation();
        if (answer != null) {
            view.answerConfirm(answer);
        }
        return view;
    }

    @Test
    void reentrantLockConfirmedIsClearedAndTheOperationRunsAgain() {
        // Yes on the reentrant confirm clears the lock and reruns modify; the confirm's custom
        // value carries the operate key, entity and pk as strings.
        ListView view = edit(1, MessageBoxResult.Yes);
        assertTrue(view.shown.get(0).startsWith("confirm OKCancel reentrantConfirm "), view.shown.toString());
        assertTrue(view.shown.get(0).endsWith("customValue={\"operateKey\":\"modify\",\"entityId\":\"hr_bill\",\"pkvalue\":\"1\"}"));
        assertEquals("invokeOperation modify", view.shown.get(1));
        assertNull(MutexHelper.getLock("hr_bill", 1));
        // With the lock cleared, a second Edit opens the bill in EDIT status in a new main tab
        // without a confirm.
        view = edit(1, null);
        assertEquals(List.of("showForm hr_bill MainNewTabPage {} pkId=1 status=EDIT"), view.shown);
    }

    @Test
    void lockedByAnotherUserConfirmsAndOnYesOpensTheView() {
        // Yes on the lock confirm opens the bill for viewing; Cancel adds nothing after the
        // confirm.
        ListView view = edit(2, MessageBoxResult.Yes);
        assertEquals(List.of("confirm OKCancel lockedConfirm 2 is locked by bob. ", "invokeOperation view"), view.shown);
        assertEquals(1, edit(2, MessageBoxResult.Cancel).shown.size());
    }

    @Test
    void errorsWithoutLockOrFromAMessageCallBackAreShownAsError() {
        // A missing right has no lock to offer and shows as an error; from a message callback
        // source even the lock conflict shows as an error, not a confirm.
        assertEquals(List.of("error no right \"修改\" on hr_bill in org 200. "), edit(3, null).shown);
        assertEquals(List.of("error 2 is locked by bob. "), edit(2, null, "sourceName", "MessageCallBackType").shown);
    }

    @Test
    void reentrantConfirmWithoutCustomValueFallsBackToView() {
        ListView view = FormHost.list("hr_bill", false, 1);
        // With no custom value, a Yes answer invokes view instead of modify.
        FormHost.op(new Edit(), view).confirmCallBack(new MessageBoxClosedEvent(view, "reentrantConfirm", MessageBoxResult.Yes, null));
        assertEquals(List.of("invokeOperation view"), view.shown);
    }
}
