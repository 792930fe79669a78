/*
 * Drives the change workflow of a suspect-set configuration through `FormView`: starting a change
 * from the list, opening the newest change bill, the change bill's tips, value viewers and
 * disclaimer dialogs, and the history tab of the bill form. `@Before` reloads the JSON fixture
 * into `DataStore` before each test, so rows saved or fields mutated by one test do not reach the
 * next. `S1`, `S2` and `open` come from `SuspectSetEditTest` by static import, and `C1` is the key
 * of the change bill the fixture holds for `S1`.
 */
package kd.tmc.fcs.formplugin.suspect;

import static kd.tmc.fcs.formplugin.suspect.SuspectSetEditTest.*;
import static org.junit.Assert.*;

import java.util.Date;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

public class SuspectSetChangeTest {
    /**
     * Key of the stored change bill: the first change record listed for `S1`, the bill the history
     * link opens, and the bill whose `billstatus` one test rewrites.
     */
    static final long C1 = 3000000000001L;

    @Before
    public void load() throws Exception {
        // Reset comes first so a bill saved by `newestChangeBill` in an earlier test is gone;
        // `changeBillWithoutRowsIsDeleted` counts change bills and expects exactly one.
        DataStore.reset();
        DataStore.load("src/test/resources/suspectset.json");
    }

    /**
     * Saves a change bill for `S1` stamped with the current time, so it is newer than the
     * fixture's bill, with `entryRows` rows that each name the field "name". Passing 0 builds a
     * bill with no modified fields, which the change operation is expected to discard.
     */
    static Object newestChangeBill(int entryRows) {
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("fcs_suspectset_chgbill"));
        bill.set("srcbillpk", String.valueOf(S1));
        bill.set("srcbilltype", "fcs_suspectset");
        bill.set("createtime", new Date());
        for (int i = 0; i < entryRows; i++) {
            bill.getDynamicObjectCollection("entryentity").addNew().set("fieldname", "name");
        }
        // The result of `save` is kept as the key that the opened change bill's `pkId` must equal.
        return DataStore.save(bill);
    }

    @Test
    public void listStartsAChangeAndShowsTheChangeRecords() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId("fcs_suspectset");
        FormView list = FormView.open(parameter);
        // With no row selected, `startchange` opens nothing.
        list.invokeOperation("startchange");
        assertTrue(list.getChildren().isEmpty());
        // Two rows are selected, but the assertions below show the change form opening only for
        // the first one, `S1`, in edit status on a new main tab.
        list.selectList(S1, S2);
        list.invokeOperation("startchange");
        BillShowParameter change = (BillShowParameter) list.getState().shownForms.get(0);
        assertEquals("fcs_suspectset_change", change.getFormId());
        assertEquals(S1, change.getPkId());
        assertEquals(BillOperationStatus.EDIT, change.getBillStatus());
        assertEquals(ShowType.MainNewTabPage, change.getOpenStyle().getShowType());
        assertEquals("billchange", change.getCustomParam("source"));
        // The child view must have loaded `S1`'s data, which proves the key reached the change
        // form.
        assertEquals("付款防重", list.getChildren().get(0).getModel().getValue("name"));
        // The change-record list opens as the second child with `dataSource` "bizBill" and lists
        // `C1` first for `S1`.
        list.invokeOperation("viewchgrecord");
        FormView records = list.getChildren().get(1);
        assertEquals("bizBill", records.getFormShowParameter().getCustomParam("dataSource"));
        assertEquals(C1, records.getListRows().get(0).getPkValue());
        // `S2` has no change bill, so its record list (the third child) is empty.
        list.selectList(S2);
        list.invokeOperation("viewchgrecord");
        assertTrue(list.getChildren().get(2).getListRows().isEmpty());
    }

    @Test
    public void changeOpensTheNewestChangeBillAndMarksTheRule() {
        FormView view = open("fcs_suspectset_change", S1);
        // The bill is saved before "change" runs, so the operation finds it as the newest change
        // bill and opens it instead of the fixture's `C1`.
        Object billId = newestChangeBill(1);
        // "change" first asks for confirmation; nothing opens until Yes is answered.
        view.invokeOperation("change");
        assertTrue(view.getChildren().isEmpty());
        view.confirm(MessageBoxResult.Yes);
        BillShowParameter bill = (BillShowParameter) view.getState().shownForms.get(0);
        assertEquals(billId, bill.getPkId());
        assertEquals(BillOperationStatus.EDIT, bill.getBillStatus());
        assertEquals(ShowType.MainNewTabPage, bill.getOpenStyle().getShowType());
        // Confirming marks the source rule's `usestatus` as "change" in the store, then closes the
        // change form without leaving its model dirty.
        assertEquals("change", DataStore.find("fcs_suspectset", S1).getString("usestatus"));
        assertTrue(view.getState().closed);
        assertFalse(view.getModel().getDataChanged());
    }

    @Test
    public void changeBillWithoutRowsIsDeleted() {
        FormView view = open("fcs_suspectset_change", S1);
        // A change bill with zero rows: after Yes, the form notifies that there are no modified
        // items. The bill count falls back to one, `usestatus` stays "", and the form stays open.
        newestChangeBill(0);
        view.invokeOperation("change");
        view.confirm(MessageBoxResult.Yes);
        assertEquals("[没有修改项，无法生成变更单。]", view.getState().notifications.toString());
        assertEquals(1, DataStore.rows("fcs_suspectset_chgbill").size());
        assertEquals("", DataStore.find("fcs_suspectset", S1).getString("usestatus"));
        assertFalse(view.getState().closed);
    }

    /**
     * Returns a label's text with each carriage return turned into "|", so the regexes below can
     * match one line with `[^|]+`. Returns null when the control is hidden, which is how the tests
     * assert that a tip is not shown.
     */
    static String label(FormView view, String key) {
        return view.isVisible(key) ? view.getState().labels.get(key).replace("\r", "|") : null;
    }

    @Test
    public void changeBillShowsRowsAndOpensHiddenValuesAndDisclaimers() {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("fcs_suspectset_chgbill");
        parameter.setPkId(C1);
        // The bill is requested in VIEW status; the assertion shows the form switches the same
        // parameter object to EDIT while opening.
        parameter.setStatus(OperationStatus.VIEW);
        FormView bill = FormView.open(parameter);
        assertEquals(OperationStatus.EDIT, parameter.getStatus());
        // An unaudited change bill opened for approval shows the multi-line approval warning plus
        // the short responsibility tip.
        assertTrue(label(bill, "warntips").matches("高风险提示：\\|您正在审批[^|]+\\|[^|]+您的审批将承担决策权责。"));
        assertEquals("您的审批将承担决策权责。", label(bill, "shorttips"));
        // Entry rows must come in this order, one per changed field. Row 0 is `matchscheme`, row 1
        // `destfilter`, row 2 `checkfilter`, so the clicks below land on those rows.
        assertEquals("matchscheme,destfilter,checkfilter,name,matchrecord_tag,destfilterrecord_tag,checkfilterrecord_tag",
                bill.getModel().getEntryEntity("entryentity").stream().map(r -> r.getString("fieldname")).collect(Collectors.joining(",")));
        assertFalse(bill.getModel().getDataChanged());

        // Clicking `oldvalue` on row 0 opens the match-scheme viewer with the old record tag.
        // Clicking `newvalue` on rows 1 and 2 opens the condition viewer with the new formula and
        // that row's entity. All three open in VIEW. Each string is formId, status, then the tag
        // and formula concatenated (the missing one prints as null), then entitynumber.
        bill.click("oldvalue");
        bill.focusRow("entryentity", 1);
        bill.click("newvalue");
        bill.focusRow("entryentity", 2);
        bill.click("newvalue");
        String[] opened = bill.getState().shownForms.stream().map(f -> f.getFormId() + " " + f.getStatus() + " "
                + f.getCustomParams().get("matchrecord_tag") + f.getCustomParams().get("formula") + " "
                + f.getCustomParams().get("entitynumber")).toArray(String[]::new);
        assertArrayEquals(new String[]{"fcs_matchscheme VIEW [old]null null", "fcs_ctrlcondition VIEW null{d} ap_bill",
                "fcs_ctrlcondition VIEW null{c} ap_pay"}, opened);
        // Typing into `newvalue` is rejected: row 2 still holds "c".
        bill.edit("newvalue", "x");
        assertEquals("c", bill.getModel().getValue("newvalue"));

        // Submit opens the disclaimer as child 3, after the three viewers. Ticking agree and
        // pressing OK re-runs submit with `disclaimeragreed=true` as its only option.
        bill.invokeOperation("submit");
        FormView disclaimer = bill.getChildren().get(3);
        assertEquals("fcs_suspectchg_disclaimer", disclaimer.getFormShowParameter().getFormId());
        assertTrue(label(disclaimer, "warntips").matches("高风险提示-请再次确认：\\|您即将提交[^|]+\\|[^|]+"));
        assertNull(label(disclaimer, "shorttips"));
        disclaimer.edit("agree", true);
        disclaimer.click("btnok");
        assertEquals("{disclaimeragreed=true}", bill.getState().operationOptions.get("submit").toString());
        // Audit opens a second disclaimer (child 4) with the approval wording and the short tip,
        // unlike the submit disclaimer, which has no short tip.
        bill.invokeOperation("audit");
        disclaimer = bill.getChildren().get(4);
        assertTrue(label(disclaimer, "warntips").matches("高风险提示：\\|您正在审批[^|]+\\|[^|]+\\|请严格审阅[^|]+"));
        assertEquals("您的审批将承担决策权责。", label(disclaimer, "shorttips"));
    }

    @Test
    public void changeBillWarnsBySavedOrNoStatus() {
        // `find` returns the stored object itself, so setting `billstatus` here changes what the
        // next `open` reads without saving. Status A gives the change warning with no short tip,
        // and status C shows neither label.
        DynamicObject stored = DataStore.find("fcs_suspectset_chgbill", C1);
        stored.set("billstatus", "A");
        FormView saved = open("fcs_suspectset_chgbill", C1);
        assertTrue(label(saved, "warntips").matches("高风险警告：\\|您正在变更[^|]+\\|错误设置[^|]+"));
        assertNull(label(saved, "shorttips"));
        stored.set("billstatus", "C");
        FormView audited = open("fcs_suspectset_chgbill", C1);
        assertNull(label(audited, "warntips"));
        assertNull(label(audited, "shorttips"));
    }

    @Test
    public void historyTabListsVersionsAndOpensThem() {
        FormView view = open("fcs_suspectset", S1);
        // History rows are listed newest first. Their presence sets the `changelable` text, which
        // `S2`, with no history, leaves null.
        assertEquals("V2,V1", view.getModel().getEntryEntity("historyentry").stream().map(r -> r.getString("h_version"))
                .collect(Collectors.joining(",")));
        assertEquals("(有修改)", view.getState().labels.get("changelable"));
        assertFalse(view.getModel().getDataChanged());
        // Selecting the history tab hides the submit bar, and returning to base info shows it
        // again.
        view.selectTab("tabap", "historyversion");
        assertFalse(view.isVisible("bar_submit"));
        view.selectTab("tabap", "fs_baseinfo");
        assertTrue(view.isVisible("bar_submit"));
        // The `h_version` link on row 1 (V1) opens the version bill by key. It passes the current
        // bill Java-serialized in Base64 as `bizBillInfo`; the bill decodes back with number "S1".
        view.hyperlink("h_version", 1);
        FormShowParameter version = view.getState().shownForms.get(0);
        assertEquals("疑似防重历史版本", version.getCaption());
        assertEquals(4000000000001L, ((BillShowParameter) version).getPkId());
        DynamicObject current = (DynamicObject) SerializationUtils.deSerializeFromBase64(version.getCustomParam("bizBillInfo"));
        assertEquals("S1", current.getString("number"));
        // The `h_applybillno` link on row 0 opens the change bill `C1` as the second child.
        view.hyperlink("h_applybillno", 0);
        assertEquals(C1, view.getChildren().get(1).getModel().getDataEntity().getPkValue());
        assertEquals("fcs_suspectset_chgbill", view.getChildren().get(1).getFormShowParameter().getFormId());

        FormView none = open("fcs_suspectset", S2);
        assertEquals(0, none.getModel().getEntryRowCount("historyentry"));
        assertNull(none.getState().labels.get("changelable"));
    }
}
