/*
 * Drives the schedule task edit form through `FormView` against records loaded from schedule.json,
 * checking how its fields, pickers, dialogs and task rows behave. Each test starts from a freshly
 * reset `DataStore`, opens the form new or by saved id, then edits fields, clicks controls and
 * feeds JSON back through the last child dialog. It asserts on model values, combo items,
 * visibility and the children the form opened. Picking the app fills the type combo. Changing the
 * app or type clears the filter, its config tag and every task row. Row dialogs exchange data
 * through an "initdata" parameter and `returnData`.
 */
package kd.tmc.fcs.formplugin.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

public class ScheduleBussOperEditTest {
    /**
     * Id of the stored task that most tests reopen; it has two task rows and org o1 already added.
     */
    private static final long SAVED = 5000000000001L;

    @Before
    public void load() throws Exception {
        // Reset before loading so rows edited by an earlier test do not leak into the next one.
        DataStore.reset();
        DataStore.load("src/test/resources/schedule.json");
    }

    /**
     * A null pk opens a new, empty task; a Long pk reopens that stored record under the given app.
     */
    private static FormView open(String appId, Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("fcs_schedulebussoper");
        parameter.setAppId(appId);
        parameter.setPkId(pk);
        return FormView.open(parameter);
    }

    /**
     * Sets app before type, because setting the app rebuilds the type combo and clears any type
     * already chosen.
     */
    private static FormView newTask(String app, String bussiness) {
        FormView view = open("fcs", null);
        view.edit("bizapp", app);
        view.edit("bussiness", bussiness);
        return view;
    }

    private static List<String> column(List<DynamicObject> rows, String key) {
        return rows.stream().map(r -> r.getString(key)).collect(Collectors.toList());
    }

    private static Object value(FormView view, String key) {
        return view.getModel().getValue(key);
    }

    /**
     * The newest child view, which is the dialog opened by the latest click.
     */
    private static FormView last(FormView view) {
        return view.getChildren().get(view.getChildren().size() - 1);
    }

    /**
     * Reads the map the form handed to its row dialog, holding "index" (-1 for a new row, else the
     * row number) and the row's current values.
     */
    private static Map<String, Object> initData(FormView view) {
        return last(view).getFormShowParameter().getCustomParam("initdata");
    }

    @Test
    public void newTaskChoosesAppAndTypeAndDependentsAreCleared() {
        FormView view = open("fcs", null);
        assertEquals("operation", value(view, "tasktype"));
        assertFalse(view.isEnabled("tasktype"));
        // Both app and type must be filled before the task can be saved.
        assertTrue(view.getState().mustInput.get("bizapp") && view.getState().mustInput.get("bussiness"));
        view.edit("bizapp", "A2");
        // Under app A2 the type combo offers exactly one entry, cas_paybill.
        assertEquals("cas_paybill", view.getState().comboItems.get("bussiness").get(0).getValue());
        assertEquals(1, view.getState().comboItems.get("bussiness").size());
        view.edit("bussiness", "cas_paybill");
        view.edit("bizfilter", "f");
        view.edit("bizfilterconfig_tag", "{}");
        view.getModel().createNewEntryRow("taskentry");
        // Switching to A1 after a type, filter, tag and row exist must wipe all four.
        view.edit("bizapp", "A1");
        assertEquals("fcs_bill", view.getState().comboItems.get("bussiness").get(0).getValue());
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(value(view, "bussiness"), value(view, "bizfilter"),
                value(view, "bizfilterconfig_tag")));
        assertEquals(0, view.getModel().getEntryRowCount("taskentry"));

        view.edit("bussiness", "fcs_bill");
        view.edit("bizfilter", "f");
        view.edit("bizfilterconfig_tag", "{}");
        view.getModel().createNewEntryRow("taskentry");
        // Clearing the filter text also drops its stored config tag.
        view.edit("bizfilter", "");
        assertEquals("", value(view, "bizfilterconfig_tag"));
        view.edit("bizfilterconfig_tag", "{}");
        // Changing only the type clears the filter, its tag and the rows, as an app change does.
        view.edit("bussiness", "x");
        assertEquals(Arrays.asList("", ""), Arrays.asList(value(view, "bizfilter"), value(view, "bizfilterconfig_tag")));
        assertEquals(0, view.getModel().getEntryRowCount("taskentry"));
    }

    @Test
    public void reopenedTaskKeepsTypeFilterAndRows() {
        FormView view = open("fcs", SAVED);
        // A reopened task rebuilds the type combo from its stored app, so it keeps one entry and
        // its saved type.
        assertEquals(1, view.getState().comboItems.get("bussiness").size());
        assertEquals("cas_paybill", value(view, "bussiness"));
        assertEquals("单据编号 = 1", value(view, "bizfilter"));
        assertEquals(2, view.getModel().getEntryRowCount("taskentry"));
        // Row 0 carries parameters, so its summary is shown; row 1 has none, so both its label and
        // summary are hidden.
        assertTrue(view.isVisible("paramsetting", 0));
        assertFalse(view.isVisible("labelap1", 1) || view.isVisible("paramsetting", 1));
    }

    @Test
    public void bizAppPickerOffersTmcCloudAppsPlusCasAndTr() {
        FormView list = open("fcs", null).f7("bizapp");
        // Under the fcs app the picker lists the fcs app itself, then cas and tr.
        assertEquals(Arrays.asList("fcs", "cas", "tr"), column(list.getListRows(), "number"));
    }

    @Test
    public void bizAppPickerUnderBeiOffersConfiguredApps() {
        for (String app : new String[]{"bei", "cbei"}) {
            // Both bei and cbei get the same configured pair, cas and tr, without an app of their
            // own.
            FormView list = open(app, null).f7("bizapp");
            assertEquals(Arrays.asList("cas", "tr"), column(list.getListRows(), "number"));
        }
    }

    @Test
    public void orgPickerIsMultiSelectOfAuthorizedOrgsNotYetAdded() {
        FormView list = open("fcs", SAVED).f7("org");
        assertTrue(((ListShowParameter) list.getFormShowParameter()).isMultiSelect());
        // o1 is already on the saved task, so the picker shows only the remaining authorized orgs,
        // o2 and o3.
        assertEquals(Arrays.asList("o2", "o3"), column(list.getListRows(), "number"));
    }

    @Test
    public void bizFilterNeedsTheTypeThenStoresAndDescribesTheCondition() {
        FormView view = open("fcs", null);
        view.click("bizfilter");
        // With no type chosen, the filter click opens nothing.
        assertTrue(view.getChildren().isEmpty());
        view = open("fcs", SAVED);
        view.click("bizfilter");
        FormView dialog = last(view);
        assertEquals("fcs_ctrlcondition", dialog.getFormShowParameter().getFormId());
        Map<String, Object> params = dialog.getFormShowParameter().getCustomParams();
        // The dialog receives only the saved description wrapped as JSON, and a field tree that
        // includes billno.
        assertEquals("{\"exprDesc\":\"单据编号 = 1\"}", params.get("formula"));
        assertTrue(params.get("treenodes").toString().contains("billno"));
        // The returned JSON is kept whole in the tag, while its exprDesc becomes the visible
        // filter text.
        dialog.returnData("{\"expression\":\"billno = '2'\",\"exprDesc\":\"单据编号 = 2\"}");
        assertTrue(value(view, "bizfilterconfig_tag").toString().contains("billno = '2'"));
        assertEquals("单据编号 = 2", value(view, "bizfilter"));
    }

    @Test
    public void addNeedsAppAndType() {
        FormView view = open("fcs", null);
        view.click("addcard");
        // A single notification asks the user to choose app and type first, and no dialog opens.
        assertEquals(Arrays.asList("请先选择业务应用和业务类型。"), view.getState().notifications);
        assertTrue(view.getChildren().isEmpty());
    }

    @Test
    public void addedTaskFillsARowWithItsParameters() {
        FormView view = newTask("A2", "cas_paybill");
        // The add image, the add label and the add card all open the same row dialog.
        view.click("addimg");
        assertEquals("fcs_schedule_operconfig", last(view).getFormShowParameter().getFormId());
        assertEquals(Arrays.asList(-1, "A2", "cas_paybill"), Arrays.asList(initData(view).get("index"),
                initData(view).get("bizapp"), initData(view).get("bussiness")));
        // Each operParam key has the form "key:name". A name that is blank or null is left out of
        // the summary, so only "金额=100;" remains. The stored content keeps each non-null value as
        // a string and drops opt.
        last(view).returnData("{\"operatename\":\"审核\",\"operatekey\":\"audit\",\"issingle\":true,\"eachbatchsize\":10,"
                + "\"operParam\":{\"amt:金额\":100,\"cur:币种\":\"\",\"opt:选项\":null},"
                + "\"operParamName\":{\"amt:金额\":\"100\",\"cur:币种\":\" \",\"opt:选项\":null}}");
        DynamicObject row = view.getModel().getEntryEntity("taskentry").get(0);
        // The task name is copied from the operation name when the row is created.
        assertEquals(Arrays.asList("审核", "审核", "audit", "true", "10", "金额=100;"), Arrays.asList("taskname",
                "operatename", "operatekey", "issingle", "eachbatchsize", "paramsetting").stream().map(row::getString)
                .collect(Collectors.toList()));
        assertEquals("{\"amt\":\"100\",\"cur\":\"\"}", row.getString("paramcontent_tag"));
        assertTrue(view.isVisible("paramsetting", 0));
    }

    @Test
    public void longParameterSummaryIsCutAndNoParametersHideTheRowsParamField() {
        FormView view = newTask("A2", "cas_paybill");
        view.click("addlabel");
        // The summary "L=" plus the 49-digit name plus ";" runs to 52 characters. It is cut to its
        // first 45 characters and "..." is appended.
        last(view).returnData("{\"operatename\":\"a\",\"operParam\":{\"k:L\":\"1\"},"
                + "\"operParamName\":{\"k:L\":\"1234567890123456789012345678901234567890123456789\"}}");
        view.click("addcard");
        // A row returned with no parameters hides both the label and the summary on that row.
        last(view).returnData("{\"operatename\":\"b\"}");
        assertEquals("L=" + "1234567890123456789012345678901234567890123" + "...", view.getModel().getValue("paramsetting", 0));
        assertFalse(view.isVisible("labelap1", 1) || view.isVisible("paramsetting", 1));
    }

    @Test
    public void modifySendsFocusedRowAndWritesBackWhileDeletionWaits() {
        FormView view = open("fcs", SAVED);
        view.focusRow("taskentry", 0);
        view.click("modifilap");
        Map<String, Object> init = initData(view);
        // Row 0 is sent with its index, operation key, summary, and its stored content parsed back
        // into a map, where amt is "1".
        assertEquals(Arrays.asList(0, "audit", "金额=1;", "1"), Arrays.asList(init.get("index"), init.get("operatekey"),
                init.get("paramsetting"), ((Map<?, ?>) init.get("param")).get("amt")));
        // While the row dialog is open, delete leaves both rows in place.
        view.click("deletetlap");
        assertEquals(2, view.getModel().getEntryRowCount("taskentry"));
        // Returning no parameters for an existing row clears its summary and content and hides the
        // summary field.
        last(view).returnData("{\"index\":0,\"operatename\":\"反审核\",\"operatekey\":\"unaudit\"}");
        assertEquals(Arrays.asList("unaudit", "", ""), Arrays.asList(view.getModel().getValue("operatekey", 0),
                view.getModel().getValue("paramsetting", 0), view.getModel().getValue("paramcontent_tag", 0)));
        assertFalse(view.isVisible("paramsetting", 0));
        view.click("modifilap");
        last(view).returnData("{\"index\":0,\"operatename\":\"审核\",\"operParam\":{\"k:L\":\"1\"},\"operParamName\":{\"k:L\":\"1\"}}");
        assertTrue(view.isVisible("labelap1", 0) && view.isVisible("paramsetting", 0));
        // Once the dialog has returned, delete removes row 0, and the old row 1, whose key is
        // submit, moves up.
        view.click("deletetlap");
        assertEquals("submit", view.getModel().getValue("operatekey", 0));
    }

    @Test
    public void cancelledDialogsChangeNothingAndReleaseDeletion() {
        FormView view = open("fcs", SAVED);
        view.click("addcard");
        // Closing without returnData leaves row 0 as it was and no longer blocks deletion.
        last(view).close();
        view.click("modifilap");
        last(view).close();
        assertEquals("audit", view.getModel().getValue("operatekey", 0));
        view.click("deletetlap");
        // The delete that runs after both dialogs are closed removes one of the two rows.
        assertEquals(1, view.getModel().getEntryRowCount("taskentry"));
    }

    @Test
    public void buttonsDoNothingUnlessSaved() {
        // For this second stored record, add and filter clicks open no dialog and post no
        // notification.
        FormView view = open("fcs", 5000000000002L);
        view.click("addcard");
        view.click("bizfilter");
        assertTrue(view.getChildren().isEmpty() && view.getState().notifications.isEmpty());
    }

    @Test
    public void addOrgAddsARowPerChosenOrg() {
        FormView view = open("fcs", SAVED);
        // The addorg operation opens the org tree picker, already narrowed to o2 and o3.
        view.invokeOperation("addorg");
        FormView list = last(view);
        assertEquals("bos_orgtreelistf7", list.getFormShowParameter().getFormId());
        assertEquals(Arrays.asList("o2", "o3"), column(list.getListRows(), "number"));
        // Each selected id gets its own row, appended after the existing org 1.
        list.returnSelection(2L, 3L);
        assertEquals(Arrays.asList("1", "2", "3"), view.getModel().getEntryEntity("orgentry").stream()
                .map(r -> r.getDynamicObject("org").getPkValue().toString()).collect(Collectors.toList()));
    }
}
