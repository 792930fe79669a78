/*
 * Drives the suspected-duplicate confirm form and its f7 and detail variants for one or more
 * payment bills, always opened with executeOperate=workflow. The form shows one card per bill and
 * one tab per suspect group. A selected card lets the user continue to the disclaimer step, and
 * confirm-and-submit or confirm-and-audit ends the form. The form hands back JSON that splits the
 * bill ids into all, auditing and unconfirmed lists. Closing without confirming also hands back
 * the lists, minus the operate key.
 */
package kd.tmc.fcs.formplugin.suspect;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.tmc.utils.helper.SuspectConfirmHelper;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

public class SuspectConfirmFormTest {
    @Before
    public void load() throws Exception {
        DataStore.reset();
        DataStore.load("src/test/resources/confirm.json");
    }

    /**
     * Bill ids are passed as a list even for one bill.
     */
    static FormView open(String formId, Long... billIds) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("billid", Arrays.asList(billIds));
        parameter.setCustomParam("billentity", "tst_paybill");
        parameter.setCustomParam("executeOperate", "workflow");
        return FormView.open(parameter);
    }

    /**
     * Prints each card's number, org name, org id, date and the two flags in entry order.
     */
    static String cards(FormView view) {
        return view.getModel().getEntryEntity("bizcardentry").stream().map(c -> c.getString("bizbillno") + " " + c.getString("orgname")
                + " " + c.getLong("orgid") + " " + c.getString("date") + " " + c.getBoolean("needaudit") + " "
                + c.getBoolean("existauditingbill")).collect(Collectors.toList()).toString();
    }

    /**
     * Lists the group tabs shown from index `from` onward, sorted, then the total-count label. It
     * ends with whether the first of them is the active tab.
     */
    static String tabs(FormView view, int from) {
        List<FormShowParameter> shown = view.getState().shownForms.subList(from, view.getState().shownForms.size());
        return shown.stream().map(p -> p.getCustomParam("suspectSetNumber") + p.getCaption()).sorted().collect(Collectors.toList())
                + " " + view.getModel().getValue("suscountlabel") + " "
                + shown.get(0).getPageId().equals(view.getState().activeTabs.get("suspect_tabap"));
    }

    /**
     * Parses the JSON the form hands back into a sorted map, so keys print in a fixed order.
     */
    static String split(FormView view) {
        return new TreeMap<>(JSON.parseObject((String) view.getState().returnData)).toString();
    }

    @Test
    public void showsCardsTabsAndDisclaimerThenConfirms() {
        FormView view = open("fcs_suspectconfirm", 3000000001L, 3000000002L);
        assertEquals(SuspectConfirmHelper.getConfirmWarnTips(), view.getModel().getValue("warntips"));
        // P2 needs audit and already has an auditing bill, which P1 has neither of.
        assertEquals("[P1 华东公司 3000000101 2024-03-05 false false, P2 华南公司 3000000102 2024-03-06 true true]", cards(view));
        assertEquals("新声明", view.getModel().getValue("maintext"));
        assertEquals(3000000602L, ((DynamicObject) view.getModel().getValue("disclaimer")).getPkValue());
        // Two group tabs, S1 with two rows and S2 with one, and a total label of two.
        assertEquals("[S1（2条）付款单, S2（1条）付款单] （共2条） true", tabs(view, 0));
        assertFalse(view.isEnabled("btnconfirmandcontinue"));
        assertTrue(view.isEnabled("agree"));

        // Selecting any card enables the continue button.
        view.edit("select", true, 0);
        assertTrue(view.isEnabled("btnconfirmandcontinue"));
        view.invokeOperation("confirmandcontinue");
        assertEquals("disclaimertap", view.getState().activeTabs.get("tabap"));
        // Continuing moves to the disclaimer tab and wizard step 1, and submit is offered rather
        // than audit here.
        assertEquals(1, view.getState().wizardSteps.get("wizardap").get("currentStep"));
        assertEquals(SuspectConfirmHelper.getSignWarnTips(), view.getModel().getValue("warntips"));
        assertTrue(view.isVisible("btnconfirmandsubmit") && !view.isVisible("btnconfirmandaudit"));
        assertFalse(view.isEnabled("btnconfirmandsubmit"));
        view.edit("agree", true);
        assertTrue(view.isEnabled("btnconfirmandsubmit"));

        view.invokeOperation("confirmandsubmit");
        // The operation receives the bill entity and both suspect record ids joined by a comma.
        assertEquals("{bizbillentity=tst_paybill, suspectbillid=3000000301,3000000302}",
                view.getState().operationOptions.get("confirmandsubmit").toString());
        // After confirming, no bill is left unconfirmed, and 3000000002 is listed as auditing,
        // matching its card flag.
        assertEquals("{allSuspectBilllIds=[3000000001,3000000002], auditingBillIds=[3000000002], executeOperate=workflow, "
                + "notConfirmBilllIds=[], operate=confirm}", split(view));
        assertTrue(view.getState().closed);
    }

    @Test
    public void aCardClickReplacesTheTabsAndItsBillNumberOpensTheBill() {
        FormView view = open("fcs_suspectconfirm_f7", 3000000001L, 3000000002L);
        view.rowClick("bizcardentry", 1);
        // The clicked card turns blue and the other resets to white.
        assertEquals("{bc=#FFFFFF} {bc=#276FF5}", view.getState().cardProperties.get("bizcardentry#0").get("clicklabel") + " "
                + view.getState().cardProperties.get("bizcardentry#1").get("clicklabel"));
        // The two tabs from the first load are closed; one closeWindow action carries both pages
        // and is the only client action sent.
        assertTrue(view.getChildren().get(0).getState().closed && view.getChildren().get(1).getState().closed);
        Object[] action = view.getState().clientActions.get(view.getState().clientActions.size() - 1);
        assertEquals("closeWindow 2 1", action[0] + " " + ((List<?>) action[1]).size() + " " + view.getState().clientActions.size());
        // The rebuilt tabs start at shown-form index 2, after the two closed ones.
        assertEquals("[S1（2条）付款单, S2（1条）付款单] （共2条） true", tabs(view, 2));

        view.hyperlink("bizbillno", 1);
        // Index 4 follows the two original and two rebuilt tabs.
        BillShowParameter bill = (BillShowParameter) view.getState().shownForms.get(4);
        assertEquals("tst_paybill 3000000002 VIEW Modal",
                bill.getFormId() + " " + bill.getPkId() + " " + bill.getStatus() + " " + bill.getOpenStyle().getShowType());
    }

    @Test
    public void historyCardsAndTheAuditPath() {
        FormView view = open("fcs_supectconfirm_detail", 3000000003L);
        // A bill without a landing record gives a card with empty org name and date, org id 0 and
        // both flags false.
        assertEquals("[P3  0  false false]", cards(view));
        view.invokeOperation("confirmandcontinue");
        // For this bill, continuing offers audit instead of submit.
        assertTrue(!view.isVisible("btnconfirmandsubmit") && view.isVisible("btnconfirmandaudit"));
        view.invokeOperation("confirmandaudit");
        // After confirm-and-audit, 3000000003 is still listed as not confirmed.
        assertEquals("{allSuspectBilllIds=[3000000003], auditingBillIds=[], executeOperate=workflow, "
                + "notConfirmBilllIds=[3000000003], operate=confirm}", split(view));
    }

    @Test
    public void closingUnconfirmedSplitsByPendingConfirmBills() {
        FormView view = open("fcs_suspectconfirm", 3000000001L, 3000000002L);
        view.edit("select", true, 1);
        // Only card 1 is selected and nothing is confirmed, so closing reports 3000000001 as not
        // confirmed and adds no operate key.
        view.close();
        assertEquals("{allSuspectBilllIds=[3000000001,3000000002], auditingBillIds=[3000000002], executeOperate=workflow, "
                + "notConfirmBilllIds=[3000000001]}", split(view));
    }

    @Test
    public void aBillWithoutDescribedRowsStillOpensAndCountsTheBillsItLinksTo() {
        // Blanks the description on suspect record 303 so the bill has no described rows.
        DataStore.rows("fcs_suspectbill").stream().filter(r -> r.getLong("id") == 3000000303L).forEach(r -> r.set("destdescribe", ""));
        FormView view = open("fcs_suspectconfirm", 3000000003L);
        assertEquals("[P3  0  false false]", cards(view));
        assertEquals("（共1条）", view.getModel().getValue("suscountlabel"));
    }

    @Test
    public void withoutADisclaimerAgreeStaysDisabled() {
        // With no disclaimer configured, the text stays empty and agreement cannot be ticked.
        DataStore.rows("bd_disclaimer_config").clear();
        FormView view = open("fcs_suspectconfirm", 3000000001L);
        assertEquals("", view.getModel().getValue("maintext"));
        assertFalse(view.isEnabled("agree"));
    }
}
