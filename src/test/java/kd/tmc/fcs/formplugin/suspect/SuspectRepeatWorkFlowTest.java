/*
 * Checks how the workflow approval page reacts to its before-submit event for a payment bill. Each
 * task is a wf_approvalpage view whose page cache holds an identify key and the page id of an
 * opened bill. When the key is NEED_FCS_CONFIRM_FORM and the bill has valid landing records,
 * submit is cancelled and a confirm form opens. Confirming raises a second event that resubmits.
 * Closing a pending confirmation only posts a tip.
 */
package kd.tmc.fcs.formplugin.suspect;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeSubmitCustomEventArgs;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeSubmitCustomEventArgsClosedCallBack;

public class SuspectRepeatWorkFlowTest {
    @Before
    public void load() throws Exception {
        DataStore.reset();
        DataStore.load("src/test/resources/confirm.json");
    }

    /** The workflow task page over an open page of the bill. */
    static FormView task(long billId, String key) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId("tst_paybill");
        bill.setPkId(billId);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_approvalpage");
        FormView view = FormView.open(parameter);
        // The before-submit handling reads both cache entries, the identify key and the page id of
        // the bill it checks.
        view.getPageCache().put("bizIdentifyKey", key);
        view.getPageCache().put("billPageId", FormView.open(bill).getFormShowParameter().getPageId());
        return view;
    }

    /** Whether the task's before-submit event gets cancelled. */
    static boolean submit(FormView task) {
        BeforeSubmitCustomEventArgs event = new BeforeSubmitCustomEventArgs(task);
        task.customEvent(event);
        return event.isCancel();
    }

    @Test
    public void holdsTheSubmitUntilConfirmedThenResubmits() {
        FormView task = task(3000000001L, "NEED_FCS_CONFIRM_FORM");
        // Submit is held, and the f7 confirm form opens for this bill in workflow mode.
        assertTrue(submit(task));
        FormShowParameter shown = task.getState().shownForms.get(0);
        assertEquals("fcs_suspectconfirm_f7 [3000000001] tst_paybill workflow", shown.getFormId() + " " + shown.getCustomParam("billid")
                + " " + shown.getCustomParam("billentity") + " " + shown.getCustomParam("executeOperate"));

        FormView confirm = task.getChildren().get(0);
        confirm.edit("select", true, 0);
        confirm.invokeOperation("confirmandcontinue");
        confirm.edit("agree", true);
        confirm.invokeOperation("confirmandaudit");
        // Confirming fires a second custom event, a closed callback that asks to submit the task
        // and is not cancelled.
        BeforeSubmitCustomEventArgsClosedCallBack again = (BeforeSubmitCustomEventArgsClosedCallBack) task.getState().customEvents.get(1);
        assertTrue(again.isDoSubmitTask() && !again.isCancel());
        assertTrue(task.getState().notifications.isEmpty());
    }

    @Test
    public void aPendingConfirmationOnlyTipsAndDetailStyleOpensTheDetailForm() {
        // With org 3000000102, the org on P2's card, the task opens the detail form instead of the
        // f7.
        RequestContext.get().setOrgId(3000000102L);
        FormView task = task(3000000002L, "NEED_FCS_CONFIRM_FORM");
        assertTrue(submit(task));
        assertEquals("fcs_supectconfirm_detail", task.getState().shownForms.get(0).getFormId());
        task.getChildren().get(0).close();
        // Closing it only posts the approval-in-progress tip and raises no resubmit event.
        assertEquals(Arrays.asList("疑似重复确认审批中。"), task.getState().notifications);
        assertEquals(1, task.getState().customEvents.size());
    }

    @Test
    public void submitsUntouchedWithoutKeyOrValidLandingRecords() {
        // A different key, or bill 3000000003 with no valid landing record, lets submit through.
        assertFalse(submit(task(3000000001L, "OTHER")));
        assertFalse(submit(task(3000000003L, "NEED_FCS_CONFIRM_FORM")));
        // Removing the second and third payment bills also lets 3000000001 submit without opening
        // a form. All three suspect records remain.
        DataStore.rows("tst_paybill").subList(1, 3).clear();
        FormView task = task(3000000001L, "NEED_FCS_CONFIRM_FORM");
        assertFalse(submit(task));
        assertTrue(task.getState().shownForms.isEmpty());
        assertEquals(3, DataStore.rows("fcs_suspectbill").size());
    }
}
