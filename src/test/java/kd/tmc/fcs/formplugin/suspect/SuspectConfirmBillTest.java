/*
 * Checks the duplicate confirmation bill 3000000501 from its list and its form. The disclaimer
 * dialog holds back submit or audit until "agree" is ticked. It then passes
 * disclaimeragreed="true" to the pending operation. On the form, the warning and short tip follow
 * the bill status, and the confirm form is embedded in a panel.
 */
package kd.tmc.fcs.formplugin.suspect;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.ext.tmc.utils.helper.SuspectConfirmHelper;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

public class SuspectConfirmBillTest {
    /**
     * Expected tips while the bill awaits audit: the "know" warning plus the visible short audit
     * tip.
     */
    static final String KNOW = SuspectConfirmHelper.getKnowWarnTips() + "|" + SuspectConfirmHelper.getAuditShortWarnTips();

    @Before
    public void load() throws Exception {
        DataStore.reset();
        DataStore.load("src/test/resources/confirm.json");
    }

    static FormView bill() {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("fcs_suspectconfirmbill");
        parameter.setPkId(3000000501L);
        return FormView.open(parameter);
    }

    /** The warning label and the short tip label ("-" when hidden). */
    static String tips(FormView view) {
        return view.getState().labels.get("warntips") + "|" + (view.isVisible("shorttips") ? view.getState().labels.get("shorttips") : "-");
    }

    /**
     * Submitting from the list opens the disclaimer in its sign mode, with the short tip hidden
     * and the configured text shown.
     */
    @Test
    public void submitOnTheListGoesOnOnlyOnceTheDisclaimerIsSigned() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("fcs_suspectconfirmbill");
        FormView list = FormView.open(parameter);
        list.selectList(3000000501L);
        list.invokeOperation("submit");
        FormView dialog = list.getChildren().get(0);
        assertEquals("fcs_susconfirm_disclaimer", dialog.getFormShowParameter().getFormId());
        assertEquals(SuspectConfirmHelper.getSignWarnTips() + "|-", tips(dialog));
        assertEquals("新声明", dialog.getModel().getValue("maintext"));

        dialog.click("btnok");
        // Without agreement, OK keeps the dialog open and the submit operation receives no flag.
        assertFalse(dialog.getState().closed);
        assertNull(list.getState().operationOptions.get("submit").get("disclaimeragreed"));
        dialog.edit("agree", true);
        dialog.click("btnok");
        // The flag reaches the operation as the string "true", and no further child view appears.
        assertEquals("true", list.getState().operationOptions.get("submit").get("disclaimeragreed"));
        assertEquals(1, list.getChildren().size());
    }

    @Test
    public void auditOnTheFormAsksToKnowWithTheShortTip() {
        FormView bill = bill();
        bill.invokeOperation("audit");
        // Child 0 is the embedded confirm form, so the disclaimer opened by audit is child 1.
        FormView dialog = bill.getChildren().get(1);
        assertEquals(KNOW, tips(dialog));
        dialog.edit("agree", true);
        dialog.click("btnok");
        assertEquals("true", bill.getState().operationOptions.get("audit").get("disclaimeragreed"));
        assertEquals(2, bill.getChildren().size());
    }

    @Test
    public void detailEmbedsTheConfirmFormAndWarnsByStatus() {
        FormView bill = bill();
        FormShowParameter embedded = bill.getState().shownForms.get(0);
        // Sorting the custom parameters with a `TreeMap` makes the printed string independent of
        // the map's order.
        assertEquals("fcs_suspectconfirm detailflexpanelap {billentity=tst_paybill, billid=[3000000002], isfrombill=true, "
                + "supectbillids=3000000302}", embedded.getFormId() + " " + embedded.getOpenStyle().getTargetKey() + " "
                + new java.util.TreeMap<>(embedded.getCustomParams()));
        assertEquals("P2", bill.getChildren().get(0).getModel().getEntryEntity("bizcardentry").get(0).getString("bizbillno"));
        assertEquals(KNOW, tips(bill));

        // Status A switches to the before-submit warning and hides the short tip.
        DataStore.find("fcs_suspectconfirmbill", 3000000501L).set("billstatus", "A");
        assertEquals(SuspectConfirmHelper.getBeforSubmitWarnTips() + "|-", tips(bill()));
        DataStore.find("fcs_suspectconfirmbill", 3000000501L).set("billstatus", "C");
        DataStore.find("fcs_suspectbill", 3000000302L).set("confirm", true);
        FormView audited = bill();
        // With status C and the suspect record confirmed, the warning is empty and the short tip
        // hidden. The embedded form still lists bill P2.
        assertEquals("|-", tips(audited));
        assertEquals("P2", audited.getChildren().get(0).getModel().getEntryEntity("bizcardentry").get(0).getString("bizbillno"));
    }
}
