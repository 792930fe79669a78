/*
 * Checks the per-group tab of suspected duplicates, opened either inside the confirm form or on
 * its own from custom parameters. The first test finds the S1 tab among the confirm form's
 * children. It checks the group's description rows, its linked bills and the bill-number link. The
 * second test opens the tab directly and shows that the field section and the title depend on
 * separate parameters.
 */
package kd.tmc.fcs.formplugin.suspect;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

public class IncontaineFromTest {
    /**
     * Renders each entry row as its chosen fields joined by "|", then prints all rows as one list
     * string.
     */
    static String rows(FormView view, String entry, String... fields) {
        return view.getModel().getEntryEntity(entry).stream().map(r -> Arrays.stream(fields).map(r::getString)
                .collect(Collectors.joining("|"))).collect(Collectors.toList()).toString();
    }

    @Test
    public void showsTheGroupsDescriptionAndBillsAndOpensABill() throws Exception {
        DataStore.reset();
        DataStore.load("src/test/resources/confirm.json");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("fcs_suspectconfirm");
        parameter.setCustomParam("billid", Arrays.asList(3000000001L));
        parameter.setCustomParam("billentity", "tst_paybill");
        // Opening the confirm form for bill 3000000001 creates one tab per suspect group; the S1
        // tab is picked by its suspectset value.
        FormView tab = FormView.open(parameter).getChildren().stream()
                .filter(c -> "S1".equals(c.getModel().getValue("suspectset"))).findFirst().get();
        // The description is split over rows of two cells; the second row leaves text2 empty.
        assertEquals("[金额相同|收款人相同, 日期相同|]", rows(tab, "supectfieldentry", "text1", "text2"));
        assertEquals("[3000000002|P2, 3000000003|P3]", rows(tab, "suspectbillentry", "suspectbillid", "susbillno"));
        assertTrue(tab.isVisible("supectfieldentry") && tab.isVisible("titleflexpanelap"));

        // Clicking the bill number on row 1 opens that bill, 3000000003, read-only in a modal
        // window.
        tab.hyperlink("susbillno", 1);
        BillShowParameter bill = (BillShowParameter) tab.getState().shownForms.get(0);
        assertEquals("tst_paybill 3000000003 VIEW Modal",
                bill.getFormId() + " " + bill.getPkId() + " " + bill.getStatus() + " " + bill.getOpenStyle().getShowType());
    }

    @Test
    public void hidesTheFieldsWithoutDescriptionAndTheTitleWithoutSet() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("fcs_incontaine_from");
        parameter.setCustomParam("suspectSetNumber", "S1");
        FormView tab = FormView.open(parameter);
        // With only the group number, the description section is hidden and the title stays
        // visible.
        assertTrue(!tab.isVisible("supectfieldentry") && tab.isVisible("titleflexpanelap"));
        parameter.getCustomParams().clear();
        parameter.setCustomParam("describe", "金额相同");
        tab = FormView.open(parameter);
        // With only a description, the section shows and the title, which needs a group number, is
        // hidden.
        assertTrue(tab.isVisible("supectfieldentry") && !tab.isVisible("titleflexpanelap"));
    }
}
