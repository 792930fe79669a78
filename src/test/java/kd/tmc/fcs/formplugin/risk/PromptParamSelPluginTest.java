package kd.tmc.fcs.formplugin.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;

public class PromptParamSelPluginTest {
    @Before
    public void load() throws Exception {
        DataStore.reset();
        DataStore.load("example/data.json");
    }

    private static FormView open(Object promptId, String paramType, String... used) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("fcs_promptparamsel");
        parameter.getCustomParams().put("promptId", promptId);
        parameter.getCustomParams().put("paramType", paramType);
        parameter.getCustomParams().put("usedParams", Arrays.asList(used));
        return FormView.open(parameter);
    }

    private static String vars(FormView view) {
        return view.getModel().getEntryEntity("entryentity").stream().map(r -> r.getString("var"))
                .collect(Collectors.joining(","));
    }

    @Test
    public void listsThePromptsUnusedVariables() {
        assertEquals("desc", vars(open(3000000000001L, "input", "business")));
        assertEquals("score", vars(open(3000000000001L, "output")));
        assertEquals("", vars(open(42L, "input")));
    }

    @Test
    public void okNeedsASelectedRowAndReturnsTheFirst() {
        FormView view = open(3000000000001L, "input");
        view.click("btnok");
        assertEquals(Arrays.asList("请选择参数。"), view.getState().messages);
        view.selectRows("entryentity", 1, 0);
        view.click("btnok");
        assertTrue(view.getState().closed);
        assertTrue(view.getState().returnData.toString().contains("business"));
    }
}
