/*
 * Tests the suspect-set edit form: how the destination and check entities fill combo options and
 * clear the fields that depend on them, copying a preset record, how control type sets required
 * fields, picker dialogs and what is stored from their returned data, read-only rules outside the
 * change form, and the landing-conflict confirmation and permission check. Each test reloads the
 * JSON fixture into `DataStore` first. The static helpers and `S1`/`S2` are also imported by
 * `SuspectSetChangeTest`.
 */
package kd.tmc.fcs.formplugin.suspect;

import static org.junit.Assert.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

public class SuspectSetEditTest {
    /**
     * Keys of the two fixture rules. The tests show `S2` is preset, audited (status C) and has no
     * check entity.
     */
    static final long S1 = 2000000000001L, S2 = 2000000000002L;

    @Before
    public void load() throws Exception {
        DataStore.reset();
        DataStore.load("src/test/resources/suspectset.json");
    }

    /**
     * Opens a bill form with the given key in default status; a null key opens a new, empty bill.
     */
    static FormView open(String formId, Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        return FormView.open(parameter);
    }

    /**
     * Joins a field's combo item values in their order, giving "" for an empty list.
     */
    static String combo(FormView view, String key) {
        return view.getState().comboItems.get(key).stream().map(i -> i.getValue()).collect(Collectors.joining(","));
    }

    static Object value(FormView view, String key) {
        return view.getModel().getValue(key);
    }

    /**
     * The most recently shown form. It needs at least one shown form, otherwise `get` fails.
     */
    static FormShowParameter last(FormView view) {
        List<FormShowParameter> shown = view.getState().shownForms;
        return shown.get(shown.size() - 1);
    }

    @Test
    public void destinationEntityFillsTheOptionsAndClearsWhatDependsOnIt() {
        FormView view = open("fcs_suspectset", S1);
        // Multi-select values are stored wrapped in commas. The display name is derived from the
        // value on load without marking the model dirty.
        assertEquals(",save,audit,", value(view, "landingop"));
        assertEquals("保存,审核", value(view, "landingopname"));
        assertFalse(view.getModel().getDataChanged());
        // The combos are built from the destination entity's operations and fields.
        assertEquals("save,submit,audit", combo(view, "landingop"));
        assertEquals("save,submit,check", combo(view, "checkop"));
        assertEquals("org,settleorg", combo(view, "mainorgfield"));
        assertEquals("bizdate", combo(view, "bizdatefield"));
        // Names follow the order in the value, not the combo: ",check,save," gives "检查,保存".
        view.edit("checkop", ",check,save,");
        view.edit("mainorgfield", "settleorg");
        assertEquals("检查,保存", value(view, "checkopname"));
        assertEquals("结算组织", value(view, "mainorgfieldname"));
        // Switching `destentity` empties all six dependent fields, the match entries and the
        // landing combo.
        view.edit("destentity", 1000000000002L);
        for (String key : new String[]{"checkop", "landingop", "landingopname", "mainorgfield", "mainorgfieldname", "bizdatefield"}) {
            assertEquals(key, "", value(view, key));
        }
        assertEquals(0, view.getModel().getEntryRowCount("matchentity"));
        assertEquals("", combo(view, "landingop"));
    }

    @Test
    public void copyOfAnAuditedPresetSetIsANewEditableRecordKeepingOnlyAllowedLandingOperations() {
        FormView view = open("fcs_suspectset", S2);
        // `landingop` gains "unaudit" before copying. The copy keeps only ",audit,", so values
        // outside the allowed landing operations are dropped.
        view.getModel().setValue("landingop", ",unaudit,audit,");
        view.invokeOperation("copy");
        FormView copy = view.getChildren().get(0);
        // The stored `S1` loses its destination entity. Copying it then yields
        // ",save,unaudit,audit," rather than a list filtered down like the one above.
        DataStore.find("fcs_suspectset", S1).set("destentity", null);
        FormView bare = open("fcs_suspectset", S1);
        bare.invokeOperation("copy");
        assertEquals(",save,unaudit,audit,", value(bare.getChildren().get(0), "landingop"));
        // The copy opens as ADDNEW with id 0, status A and not preset. It keeps the number "S2"
        // and starts clean.
        assertEquals(OperationStatus.ADDNEW, copy.getFormShowParameter().getStatus());
        assertEquals(0L, value(copy, "id"));
        assertEquals("A", value(copy, "status"));
        assertEquals(false, value(copy, "ispreset"));
        assertEquals(",audit,", value(copy, "landingop"));
        assertEquals("审核", value(copy, "landingopname"));
        assertEquals("S2", value(copy, "number"));
        assertFalse(copy.getModel().getDataChanged());
        copy.edit("name", "副本");
        assertEquals("副本", value(copy, "name"));
        // Saving appends a third rule and leaves the source's name and status untouched. The match
        // rows get new keys but keep their values.
        copy.invokeOperation("save");
        List<DynamicObject> stored = DataStore.rows("fcs_suspectset");
        assertEquals(3, stored.size());
        DynamicObject source = DataStore.find("fcs_suspectset", S2), saved = stored.get(2);
        assertEquals("结算防重 C", source.get("name") + " " + source.get("status"));
        assertNotEquals(source.getDynamicObjectCollection("matchentity").get(0).getPkValue(),
                saved.getDynamicObjectCollection("matchentity").get(0).getPkValue());
        assertEquals("s", saved.getDynamicObjectCollection("matchentity").get(0).get("matchscheme"));
    }

    @Test
    public void controlTypeDecidesRequiredFieldsAndClearsTheUnused() {
        FormView view = open("fcs_suspectset", S1);
        // `mustInput` prints in insertion order, and every test field starts required.
        assertEquals("{landingop=true, mainorgfield=true, bizdatefield=true}", view.getState().mustInput.toString());
        // "control" drops the requirement on org and date and clears both, while keeping
        // `landingop`.
        view.edit("ctrltype", "control");
        assertEquals("{landingop=true, mainorgfield=false, bizdatefield=false}", view.getState().mustInput.toString());
        assertEquals("", value(view, "mainorgfield"));
        assertEquals("", value(view, "bizdatefield"));
        assertEquals(",save,audit,", value(view, "landingop"));
        // "warning" makes nothing required and also clears `landingop` and its name.
        view.edit("ctrltype", "warning");
        assertEquals("{landingop=false, mainorgfield=false, bizdatefield=false}", view.getState().mustInput.toString());
        assertEquals("", value(view, "landingop"));
        assertEquals("", value(view, "landingopname"));
        // Setting and then clearing `destfilter` clears its stored record tag.
        view.edit("destfilterrecord_tag", "{x}");
        view.edit("destfilter", "x");
        view.edit("destfilter", "");
        assertEquals("", value(view, "destfilterrecord_tag"));
        // Changing `checkentity` empties the match entries.
        view.edit("checkentity", 1000000000001L);
        assertEquals(0, view.getModel().getEntryRowCount("matchentity"));
        // A new bill applies the same required-field rule on its first control-type edit.
        FormView fresh = open("fcs_suspectset", null);
        fresh.edit("ctrltype", "control");
        assertEquals("{landingop=true, mainorgfield=false, bizdatefield=false}", fresh.getState().mustInput.toString());
    }

    @Test
    public void pickersOpenWithTheEntityTreeAndStoreWhatReturns() {
        FormView view = open("fcs_suspectset", S1);
        // The sign-field picker's tree includes "checked" but not "remark". Of the returned
        // "checked,sel", only "checked" is stored.
        view.click("checksignfield");
        assertTrue(last(view).getCustomParam("treenodes").toString().contains("\"checked\""));
        assertFalse(last(view).getCustomParam("treenodes").toString().contains("remark"));
        view.getChildren().get(0).returnData("checked,sel");
        assertEquals("checked", value(view, "checksignfield"));
        // The message-field tree omits "memo", and the returned "remark" is stored as is.
        view.click("messagefield");
        assertFalse(last(view).getCustomParam("treenodes").toString().contains("memo"));
        view.getChildren().get(1).returnData("remark");
        assertEquals("remark", value(view, "messagefield"));

        // The match-scheme picker receives the check entity. Three returned pairs display as the
        // first two joined by " and ", followed by " and ......", while the full JSON goes into
        // `matchrecord_tag`.
        view.click("matchscheme");
        assertEquals("ap_pay", last(view).getCustomParam("checkentity"));
        String pair = "{\"destname\":\"付款组织编码\",\"checkname\":\"收款人名称\"}";
        String pairs = "[" + pair + "," + pair + "," + pair + "]";
        view.getChildren().get(2).returnData(pairs);
        assertEquals("付款组织编码 等于 收款人名称 and 付款组织编码 等于 收款人名称 and ......", value(view, "matchscheme"));
        assertEquals(pairs, value(view, "matchrecord_tag"));

        // The check-filter picker opens in EDIT for `ap_pay` and the returned JSON is stored
        // whole. The display keeps the first 40 characters of `exprDesc`: 7 for "收款人 等于 " plus 33
        // digits of the 44, then "......".
        view.click("checkfilter");
        assertEquals("ap_pay", last(view).getCustomParam("entitynumber"));
        assertEquals(OperationStatus.EDIT, last(view).getStatus());
        String condition = "{\"exprDesc\":\"收款人 等于 01234567890123456789012345678901234567890123\"}";
        view.getChildren().get(3).returnData(condition);
        assertEquals(condition, value(view, "checkfilterrecord_tag"));
        assertEquals("收款人 等于 012345678901234567890123456789012......", value(view, "checkfilter"));
    }

    @Test
    public void presetOrUnsavedConfigIsReadOnlyOutsideTheChangeForm() {
        // Preset `S2` in the normal form: base info is disabled and the advanced bar is hidden.
        // Filters open in VIEW and the name edit is ignored.
        FormView view = open("fcs_suspectset", S2);
        assertFalse(view.isEnabled("fs_baseinfo"));
        assertFalse(view.isVisible("advconbaritemap1"));
        view.click("destfilter");
        assertEquals(OperationStatus.VIEW, last(view).getStatus());
        view.edit("name", "x");
        assertEquals("结算防重", value(view, "name"));
        // With no check entity, the match-scheme click only notifies; no picker opens, so one form
        // stays shown.
        view.click("matchscheme");
        assertEquals("[请填写“校验单据”。]", view.getState().notifications.toString());
        assertEquals(1, view.getState().shownForms.size());

        // The same preset record in the change form is editable and opens filters in EDIT.
        FormView change = open("fcs_suspectset_change", S2);
        assertTrue(change.isEnabled("fs_baseinfo"));
        change.click("destfilter");
        assertEquals(OperationStatus.EDIT, last(change).getStatus());
        change.edit("name", "x");
        assertEquals("x", value(change, "name"));
    }

    @Test
    public void landingConflictIsConfirmedBeforeSubmitAndChange() {
        FormView view = open("fcs_suspectset", S1);
        // Submitting `S1` stops at a confirm that lists `S2` as sharing the main-org field. The
        // callback id is "orgchangeconfirmback_submit".
        assertFalse(view.invokeOperation("submit").isSuccess());
        assertArrayEquals(new String[]{"当前单据的主业务组织字段变更会同步更新以下疑似防重方案中对应的字段，请知悉。", "S2\t结算防重",
                "orgchangeconfirmback_submit"}, view.getState().confirms.get(0));
        // Answering No leaves submit's options empty.
        view.confirm(MessageBoxResult.No);
        assertEquals("{submit={}}", view.getState().operationOptions.toString());
        // "change" asks too; Yes re-runs it with `afterconfirm=1`, leaving two confirms in total.
        view.invokeOperation("change");
        view.confirm(MessageBoxResult.Yes);
        assertEquals("{afterconfirm=1}", view.getState().operationOptions.get("change").toString());
        assertEquals(2, view.getState().confirms.size());
    }

    @Test
    public void landingCheckSkipsThisConfigAndSameFieldsAndChangeNeedsPermission() {
        FormView view = open("fcs_suspectset", S1);
        // With `mainorgfield` set to "settleorg", submit succeeds without a confirm, as does a new
        // landing rule, since neither has a conflict.
        view.edit("mainorgfield", "settleorg");
        assertTrue(view.invokeOperation("submit").isSuccess());
        FormView fresh = open("fcs_suspectset", null);
        fresh.edit("ctrltype", "landing");
        assertTrue(fresh.invokeOperation("submit").isSuccess());
        // User 2 lacks edit permission on the change bill, so "change" fails with a notification
        // before any confirm is raised.
        RequestContext.get().setCurrUserId(2L);
        assertFalse(view.invokeOperation("change").isSuccess());
        assertEquals("[无“疑似防重配置变更单”的“修改”权限，请联系管理员。]", view.getState().notifications.toString());
        assertTrue(view.getState().confirms.isEmpty());
    }
}
