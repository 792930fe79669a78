/*
 * Checks the suspect record list over confirm.json: the rows it lists and which of its links open
 * bills. The entry link and the bill-number link each open a read-only bill in a new main tab. The
 * destdescribe link and the cancel-confirm operation open no bill.
 */
package kd.tmc.fcs.formplugin.suspect;

import static org.junit.Assert.*;

import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

public class SuspectBillListTest {
    /**
     * Formats the shown form at the given index as form id, pk, status and show type for a single
     * comparison.
     */
    static String bill(FormView view, int index) {
        BillShowParameter bill = (BillShowParameter) view.getState().shownForms.get(index);
        return bill.getFormId() + " " + bill.getPkId() + " " + bill.getStatus() + " " + bill.getOpenStyle().getShowType();
    }

    @Test
    public void listsLandingAndControlRecordsAndOpensTheirBills() throws Exception {
        DataStore.reset();
        DataStore.load("src/test/resources/confirm.json");
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("fcs_suspectbill");
        FormView list = FormView.open(parameter);
        assertEquals("[P1, P2, P3]", list.getListRows().stream().map(r -> r.getString("billno")).collect(Collectors.toList()).toString());

        // The entry link on record 301, entry 404, opens bill 3000000002.
        list.entryHyperlink(3000000301L, 3000000404L);
        assertEquals("tst_paybill 3000000002 VIEW MainNewTabPage", bill(list, 0));
        list.listHyperlink("billno", 3000000301L);
        // The destdescribe link opens nothing, so only two forms have been shown.
        list.listHyperlink("destdescribe", 3000000301L);
        assertEquals(2, list.getState().shownForms.size());
        assertEquals("tst_paybill 3000000001 VIEW MainNewTabPage", bill(list, 1));

        list.invokeOperation("cancelconfirm");
        // Cancelling a confirmation asks the list to refresh.
        assertTrue(list.getState().operationOptions.containsKey("refresh"));
    }
}
