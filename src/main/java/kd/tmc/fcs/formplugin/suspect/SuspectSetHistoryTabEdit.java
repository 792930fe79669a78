/*
 * Supplies the settings that the shared bill-version tab base class needs for suspect-duplicate
 * configurations. These are the change bill entity, the history entity, the tab and entry names,
 * the shown fields, the hidden buttons, the title and the serialized current record. The base
 * class calls these hooks and drives the behavior.
 */
package kd.tmc.fcs.formplugin.suspect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Label;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.formplugin.common.billversion.AbstractBillVersionTabEdit;

public class SuspectSetHistoryTabEdit extends AbstractBillVersionTabEdit {
    @Override
    protected String getApplyBillEntity() {
        return "fcs_suspectset_chgbill";
    }

    @Override
    protected Map<String,String> getEntryNameAndEntryKey() {
        // Pairs the matchentity entry with its matchscheme field; the base class uses this map.
        Map<String,String> map = new HashMap<>(16);
        map.put("matchentity","matchscheme");
        return map;
    }


    @Override
    protected String getModifyTabName() {
        return "historyversion";
    }

    @Override
    protected String getModifyEntryName() {
        return "historyentry";
    }

    @Override
    protected List<String> getShowFieldProp() {
        List<String> show=new ArrayList<>(10);
        show.add("h_version");
        show.add("h_id");
        show.add("h_applyid");
        show.add("h_applybillno");
        show.add("a_creator.id");
        show.add("a_modifier.id");
        show.add("a_modifytime");
        return show;
    }

    @Override
    protected String getClickVersion() {
        return "h_version";
    }

    @Override
    protected String getClickApplyNo() {
        return "h_applybillno";
    }

    @Override
    protected List<String> getHiddenButton() {
        // All these toolbar items are hidden while the history tab is shown.
        return Arrays.asList("bar_new","bar_saveandnew","bar_del","bar_save","bar_modify","bar_submit",
                "bar_audit","baritemap","baritemap2","baritemap3","bar_more","bar_disable");
    }

    @Override
    protected void showTabMessage(String entryName) {
        Label label= this.getControl("changelable");
        // The changelable text is set to the modified marker whatever entryName is passed.
        label.setText(ResManager.loadKDString("(有修改)","AbstractBillVersionTabEdit_0","tmc-fbp-formplugin"));
    }

    @Override
    protected LocaleString getFormTitle() {
        return new LocaleString(ResManager.loadKDString("疑似防重历史版本","SuspectSetHistoryTabEdit_0","tmc-fcs-formplugin"));
    }

    @Override
    protected String getBizBillInfo() {
        // Loads the current record from fcs_suspectset by the model's id and returns it serialized
        // as a Base64 string.
        return SerializationUtils.serializeToBase64(TmcDataServiceHelper.loadSingle(getModel().getValue("id"),"fcs_suspectset"));
    }

    @Override
    protected String getHistoryEntity() {
        return "fcs_changehistory";
    }

}
