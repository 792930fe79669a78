/*
 * Tests for the risk diagnosis item edit form and the prompt parameter selector, driven headlessly
 * through FormView against rows loaded from risk.json before each test. Each test opens a form,
 * fires edits, clicks, row focus and child returns, then asserts model values, enabled and
 * must-input state, notifications and the child forms opened. The helpers open forms with paired
 * custom params, read an entry column as comma-joined text, and reach the newest child view and
 * its custom params. Tests that save or close rely on the store being reset between them.
 */
package kd.tmc.fcs.formplugin.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.tmc.fcs.formplugin.risk.util.FormShowParameterFactory;

public class RiskDiagItemEditTest {
    /**
     * The four texts are the exact notifications expected from btnok when AI mappings are
     * incomplete: missing inputs, missing output, missing relation inputs and a wrong relation
     * form.
     */
    private static final String NO_INPUTS = "LLM背离主业筛查，必须映射“desc”和“business”特征（参数）的“变量（输入）”字段值。";
    private static final String NO_OUT = "请选择“变量（输出）”字段值。";
    private static final String NO_ORG = "开启AI判定，特征（参数）中“orgCheckLeft”、“orgCheckRight”、“relationShipField”必须映射变量（输入）。";
    private static final String NO_RC = "开启“AI判定”，请将“关联关系”特征值映射为标品表单“企业间关系链接”。";

    @Before
    public void load() throws Exception {
        // Resetting first drops rows saved by an earlier test, so row counts such as the single
        // fcs_riskdiagitem row start fresh.
        DataStore.reset();
        DataStore.load("src/test/resources/risk.json");
    }

    /**
     * params alternate name and value, so an odd count would index past the end.
     */
    private static FormView open(String form, Object pk, Object... params) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(form);
        parameter.setPkId(pk);
        for (int i = 0; i < params.length; i += 2) {
            parameter.getCustomParams().put((String) params[i], params[i + 1]);
        }
        return FormView.open(parameter);
    }

    private static FormView item(String screenItem) {
        // A new item (null pk) with app bill BPAY and the given screen item, as the edit form
        // expects from its opener.
        return open("fcs_riskdiagitem", null, "appbill", "BPAY", "screenitem", screenItem);
    }

    private static String col(FormView view, String entry, String field) {
        // Values of one field over every row of an entry, joined by commas in row order, so empty
        // cells show as adjacent commas.
        return view.getModel().getEntryEntity(entry).stream().map(r -> r.getString(field)).collect(Collectors.joining(","));
    }

    private static FormView last(FormView view) {
        return view.getChildren().get(view.getChildren().size() - 1);
    }

    private static Map<String, Object> params(FormView view) {
        return last(view).getFormShowParameter().getCustomParams();
    }

    @Test
    public void newItemSeedsCheckWayAndLogicParameters() {
        // Each case reads "screenitem checkway paramCount firstParam"; "unknown  0 " expects an
        // empty check way, no parameters and an empty first parameter.
        String[] cases = {"tradeinterchange other 6 forwardpayaccount", "tradeoneself content 4 desc",
                "groupbusiness other 8 company", "tradeamount other 7 srcAmount", "tradefrequency other 7 srcDate",
                "tradetime other 7 srcDate", "recpayrelation content 4 orgCheckLeft", "unitrelation other 7 orgCheckLeft",
                "businessrelation other 7 orgCheckLeft", "unknown  0 "};
        for (String c : cases) {
            // The -1 limit keeps the trailing empty field, so "unknown  0 " splits into four parts
            // rather than three.
            String[] e = c.split(" ", -1);
            FormView view = item(e[0]);
            // Parameters are counted on the first filter row's nested paramentry, while col reads
            // the current paramentry.
            DynamicObject row = view.getModel().getEntryEntity("filterentry").get(0);
            String params = col(view, "paramentry", "param");
            assertEquals(c, String.join(" ", e[0], view.getModel().getValue("checkway").toString(),
                    "" + row.getDynamicObjectCollection("paramentry").size(), params.split(",")[0]));
            // Only a content check way seeds the first filter row's object with the item's own app
            // bill.
            assertEquals(e[1].equals("content") ? "BPAY" : null, row.get("flobject") == null ? null : row.getDynamicObject("flobject").getPkValue());
            assertEquals("BPAY", view.getModel().getDataEntity().getDynamicObject("appbill").getPkValue());
            // Seeding on open must not mark the data as changed.
            assertFalse(view.getModel().getDataChanged());
        }
        assertEquals("本单据对方公司", item("groupbusiness").getModel().getValue("paraminfo", 0));
    }

    @Test
    public void openRequiresSimilarityAndLocksRiskCompanyRelation() {
        assertTrue(item("groupbusiness").getState().mustInput.get("similarity"));
        assertTrue(item("tradeoneself").getState().mustInput.get("similarity"));
        assertFalse(item("tradeamount").getState().mustInput.containsKey("similarity"));
        // For the stored item, row 1's field is locked and row 0's is open; after moving to filter
        // row 1, row 0 is locked, so the lock follows the parameter rows of the current filter
        // row.
        FormView view = open("fcs_riskdiagitem", 1000000000002L);
        assertFalse(view.isEnabled("paramfield", 1));
        assertTrue(view.isEnabled("paramfield", 0));
        view.rowClick("filterentry", 1);
        assertFalse(view.isEnabled("paramfield", 0));
    }

    @Test
    public void conditionPickersStoreConditionAndDescription() {
        FormView view = item("tradeoneself");
        view.click("flconditionname");
        assertEquals("fcs_ctrlcondition", last(view).getFormShowParameter().getFormId());
        // The first open passes an empty formula and the bill's entity number, with its fields as
        // tree nodes.
        assertEquals("", params(view).get("formula"));
        assertEquals("cas_paybill", params(view).get("entitynumber"));
        assertTrue(params(view).get("treenodes").toString().contains("\"id\":\"billno\""));
        // exprTran is 60 copies of a 10-character text, 600 characters, which the stored name must
        // cut to 500.
        String json = "{\"expression\":\"billno='1'\",\"exprDesc\":\"d\",\"exprTran\":\"" + String.join("", Collections.nCopies(60, "单据编号等于1234")) + "\"}";
        last(view).returnData(json);
        assertEquals(json, view.getModel().getValue("flcondition_tag", 0));
        assertEquals(500, view.getModel().getValue("flconditionname", 0).toString().length());
        view.click("flconditionname");
        // Reopening passes the stored condition JSON back as the formula.
        assertEquals(json, params(view).get("formula"));
        view.click("flobjscopname");
        assertEquals("cas_paybill", params(view).get("entitynumber"));
        last(view).returnData("{\"expression\":\"a\",\"exprTran\":\"付款人\"}");
        assertEquals("付款人", view.getModel().getValue("flobjscopname", 0));
        assertEquals("{\"expression\":\"a\",\"exprTran\":\"付款人\"}", view.getModel().getValue("flobjscope_tag", 0));

        // With check way other and no screening object set, the scope picker only notifies and
        // opens nothing.
        FormView other = item("tradeamount");
        other.click("flobjscopname");
        assertEquals(Arrays.asList("请填写“筛查对象”。"), other.getState().notifications);
        assertTrue(other.getChildren().isEmpty());
    }

    @Test
    public void fieldPickerNeedsABillWithFieldsAndStoresTheFirstKey() {
        FormView view = item("tradeamount");
        // Row 1 is focused so the picked field lands there. The first click fails for want of a
        // bill; BBL then fails for having no fields.
        view.focusRow("paramentry", 1);
        view.click("paramfield");
        view.edit("parambill", "BBL");
        view.click("paramfield");
        assertEquals(Arrays.asList("请先选择应用单据。", "当前单据无可选择字段。"), view.getState().notifications);
        assertTrue(view.getChildren().isEmpty());
        view.edit("parambill", "BPAY");
        view.click("paramfield");
        assertEquals("botp_selectfield", last(view).getFormShowParameter().getFormId());
        // Entry fields appear in the tree as entry-qualified keys such as entry.amount.
        assertTrue(params(view).get("treenodes").toString().contains("\"id\":\"entry.amount\""));
        // Of the comma-separated keys returned, only the first, payee, is stored.
        last(view).returnData("payee,entry.amount");
        assertEquals("payee", view.getModel().getValue("paramfield", 1));
    }

    @Test
    public void promptVariablePickersWriteTheChosenVariable() {
        FormView view = item("tradeoneself");
        view.click("inparam");
        assertEquals(Arrays.asList("请先选择提示词。"), view.getState().notifications);
        view.edit("prompt", 3000000000001L);
        view.click("inparam");
        assertEquals("input", params(view).get("paramType"));
        assertEquals(3000000000001L, params(view).get("promptId"));
        // Selecting a variable and confirming writes its name into inparam and its caption into
        // inparamname on row 0.
        last(view).selectRows("entryentity", 0);
        last(view).click("btnok");
        assertEquals("desc", view.getModel().getValue("inparam", 0));
        assertEquals("事由", view.getModel().getValue("inparamname", 0));
        view.focusRow("paramentry", 3);
        view.click("inparam");
        // Variables already mapped in other rows are passed as usedParams and left out of the
        // list, so only business remains.
        assertEquals(Arrays.asList("desc"), params(view).get("usedParams"));
        assertEquals("business", col(last(view), "entryentity", "var"));

        view.edit("aitype", "B");
        view.focusRow("promptoutentry", 0);
        view.click("outparam");
        assertEquals("output", params(view).get("paramType"));
        last(view).selectRows("entryentity", 0);
        last(view).click("btnok");
        // The output picker writes only to the focused output row, leaving the other two empty.
        assertEquals("score,,", col(view, "promptoutentry", "outparam"));
        assertEquals("评分", view.getModel().getValue("outparamname", 0));
    }

    @Test
    public void storedItemPicksAndMapsOnTheCurrentFilterRow() {
        FormView view = open("fcs_riskdiagitem", 1000000000002L);
        view.rowClick("filterentry", 1);
        view.edit("prompt", 3000000000001L);
        view.click("inparam");
        // For the stored item, usedParams come from the parameters of the current filter row, row
        // 1 here.
        assertEquals(Arrays.asList("business"), params(view).get("usedParams"));
        view.rowClick("filterentry", 0);
        view.edit("aicheck", true);
        // Switching AI check on for filter row 0 yields the two error output rows while keeping
        // the already mapped x.
        assertEquals("errordesc,errordescdetail", col(view, "promptoutentry", "errorfield"));
        assertEquals("x,", col(view, "promptoutentry", "outparam"));
    }

    @Test
    public void promptParamSelListsUnusedVariablesAndReturnsTheFirstSelected() {
        // business is already used, so only desc remains, shown with its name and type.
        FormView in = open("fcs_promptparamsel", null, "promptId", 3000000000001L, "paramType", "input",
                "usedParams", Arrays.asList("business"));
        assertEquals("desc|事由|string", in.getModel().getEntryEntity("entryentity").stream()
                .map(r -> r.getString("var") + "|" + r.getString("var_name") + "|" + r.getString("var_type")).findFirst().get());
        assertEquals(1, in.getModel().getEntryEntity("entryentity").size());
        assertEquals("score", col(open("fcs_promptparamsel", null, "promptId", 3000000000001L, "paramType", "output"), "entryentity", "var"));
        // An unknown prompt and a missing promptId both give an empty list.
        assertEquals("", col(open("fcs_promptparamsel", null, "promptId", 42L), "entryentity", "var"));
        assertEquals("", col(open("fcs_promptparamsel", null), "entryentity", "var"));

        FormView view = open("fcs_promptparamsel", null, "promptId", 3000000000001L);
        view.click("btnok");
        // Confirming with nothing selected shows a message and leaves the selector open.
        assertEquals(Arrays.asList("请选择参数。"), view.getState().messages);
        assertFalse(view.getState().closed);
        // Rows are selected in the order 1 then 0, and the variable of row 1, business, is
        // returned, so selection order decides.
        view.selectRows("entryentity", 1, 0);
        view.click("btnok");
        assertTrue(view.getState().closed);
        assertEquals("business", ((DynamicObject) view.getState().returnData).getString("var"));
    }

    @Test
    public void showParameterFactoryFallsBackForMissingViewOrParameter() {
        // A proxy that answers null to every method stands for a view with no show parameter,
        // checked alongside a null view.
        IFormView noParameter = (IFormView) Proxy.newProxyInstance(IFormView.class.getClassLoader(),
                new Class<?>[]{IFormView.class}, (proxy, method, args) -> null);
        for (IFormView view : new IFormView[]{null, noParameter}) {
            assertEquals("", FormShowParameterFactory.getFormShowParamValue(view, "promptId"));
            assertEquals(Long.valueOf(0L), FormShowParameterFactory.getFormShowParamValueLong(view, "promptId"));
            assertTrue(FormShowParameterFactory.getFormShowParamValueList(view, "usedParams").isEmpty());
        }
    }

    @Test
    public void aiSettingsGenerateOutputRowsAndCustomFacts() {
        FormView view = item("tradeoneself");
        view.edit("aitype", "B");
        // With AI type B, the bill of parameter rows 4 and 5 is not editable.
        assertFalse(view.isEnabled("parambill", 4) || view.isEnabled("parambill", 5));
        view.edit("aicheck", true);
        // Type B adds a score output row before the two error rows.
        assertEquals("score,errordesc,errordescdetail", col(view, "promptoutentry", "errorfield"));
        // Two custom fact rows are appended, each seeded with the item's app bill, as the next
        // assertion checks.
        assertEquals("desc,company,companyname,business,customfact1,customfact2", col(view, "paramentry", "param"));
        assertEquals("BPAY,BPAY", view.getModel().getEntryEntity("paramentry").subList(4, 6).stream()
                .map(r -> r.getDynamicObject("parambill").getPkValue().toString()).collect(Collectors.joining(",")));
        assertTrue(view.getState().mustInput.get("prompt") && view.getState().mustInput.get("outparam"));
        // Turning AI check off removes the custom fact rows and drops the prompt and output
        // requirements again.
        view.edit("aicheck", false);
        assertEquals("desc,company,companyname,business", col(view, "paramentry", "param"));
        assertFalse(view.getState().mustInput.get("prompt") || view.getState().mustInput.get("outparam"));

        FormView other = item("businessrelation");
        other.edit("aicheck", true);
        // Without type B, only the two error output rows are generated.
        assertEquals("errordesc,errordescdetail", col(other, "promptoutentry", "errorfield"));
        // A filter row added by newentryfilter becomes current and gets the same output rows.
        other.invokeOperation("newentryfilter");
        assertEquals(1, other.getModel().getEntryCurrentRowIndex("filterentry"));
        assertEquals("errordesc,errordescdetail", col(other, "promptoutentry", "errorfield"));
    }

    @Test
    public void checkWayAndParamBillChangesResetRows() {
        FormView view = item("businessrelation");
        // Choosing BRC on row 6 fills the relation path field and locks it; the two-argument edit
        // below changes row 6 back, as the assertions on row 6 show.
        view.edit("parambill", "BRC", 6);
        assertEquals("relationlink.relationpath", view.getModel().getValue("paramfield", 6));
        assertFalse(view.isEnabled("paramfield", 6));
        view.edit("parambill", "BPAY");
        assertEquals(null, view.getModel().getValue("paramfield", 6));
        assertTrue(view.isEnabled("paramfield", 6));
        // BRC on row 0 does not fill that row's field.
        view.edit("parambill", "BRC", 0);
        assertEquals(null, view.getModel().getValue("paramfield", 0));

        // Switching to content keeps one filter row, clears its parameters and sets its object to
        // the app bill; switching back to other clears the object.
        view.edit("checkway", "content");
        assertEquals(1, view.getModel().getEntryRowCount("filterentry"));
        assertEquals("", col(view, "paramentry", "param"));
        assertEquals("BPAY", ((DynamicObject) view.getModel().getValue("flobject", 0)).getPkValue());
        view.edit("checkway", "other");
        assertEquals(null, view.getModel().getValue("flobject", 0));
    }

    @Test
    public void okChecksAiMappingsThenSavesReturnsTheIdAndCloses() {
        FormView view = item("tradeoneself");
        view.edit("aitype", "B");
        // The first click reports missing inputs; after desc and business are mapped, the second
        // reports only the missing output.
        view.click("btnok");
        view.edit("inparam", "desc", 0);
        view.edit("inparam", "business", 3);
        view.click("btnok");
        assertEquals(Arrays.asList(NO_INPUTS, NO_OUT), view.getState().notifications);
        for (int i = 0; i < 3; i++) {
            view.edit("outparam", "score", i);
        }
        assertFalse(view.getState().closed);
        // Nothing has been saved yet; only the row loaded from risk.json exists.
        assertEquals(1, DataStore.rows("fcs_riskdiagitem").size());
        view.click("btnok");
        // The third click adds no notification, saves a second row, returns its pk and closes.
        assertEquals(2, view.getState().notifications.size());
        Object id = view.getModel().getDataEntity().getPkValue();
        assertEquals(id, view.getState().returnData);
        assertTrue(view.getState().closed);
        assertEquals(id, DataStore.rows("fcs_riskdiagitem").get(1).getPkValue());
    }

    @Test
    public void aiCheckNeedsRelationInputsMappedToRiskCompany() {
        FormView view = item("recpayrelation");
        view.edit("aicheck", true);
        view.click("btnok");
        // Initially both the relation inputs and the relation form are reported.
        assertEquals(Arrays.asList(NO_ORG, NO_RC), view.getState().notifications);
        for (int i : new int[]{0, 1, 3}) {
            view.edit("inparam", "v" + i, i);
        }
        view.edit("outparam", "x", 0);
        view.edit("outparam", "y", 1);
        view.click("btnok");
        // Mapping inputs 0, 1 and 3 and the outputs clears the input notice, but row 3 is still
        // not on BRC.
        assertEquals(Arrays.asList(NO_ORG, NO_RC, NO_RC), view.getState().notifications);
        view.focusRow("paramentry", 3);
        view.edit("parambill", "BRC");
        view.click("btnok");
        // Setting row 3's bill to BRC passes, and no fourth notification appears.
        assertEquals(3, view.getState().notifications.size());
        view.edit("inparam", "", 1);
        view.click("btnok");
        // Clearing row 1's input brings back the relation-input notification.
        assertEquals(NO_ORG, view.getState().notifications.get(3));
    }
}
