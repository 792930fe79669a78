/*
 * Detail view of a suspect confirm bill that, after data binding, embeds the fcs_suspectconfirm
 * form in the detailflexpanelap panel. The embedded form receives the business bill id, its entity
 * number and the suspect bill ids read from this bill. Warning texts for the parent disclaimer
 * logic depend on bill status: saved bills get the pre-submit warning, submitted bills get the
 * know warning plus a short audit tip, and other statuses get none.
 */
package kd.tmc.fcs.formplugin.suspect;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.tmc.utils.helper.SuspectConfirmHelper;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.formplugin.common.disclaimer.AbstractLoadDisclaimerEdit;

/**
 * <p>支付疑似-我的疑似确认单详情界面插件</p>
 */
public class SuspectConfirmBillShowDetailPlugin extends AbstractLoadDisclaimerEdit {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Long bizBillId = (Long) this.getModel().getValue("bizbillid");
        String supectBillIds = (String) this.getModel().getValue("suspectbillid_tag");
        // bizbillentity must be set here, since its number is read directly.
        DynamicObject bizBillEntity = (DynamicObject) this.getModel().getValue("bizbillentity");
        String bizBillEntityNumber = bizBillEntity.getString("number");

        FormShowParameter parameter = new FormShowParameter();
        // The id is wrapped in a single-element list, and isfrombill marks the embedded form as
        // opened from a bill.
        parameter.getCustomParams().put("billid", Collections.singletonList(bizBillId));
        parameter.getCustomParams().put("billentity", bizBillEntityNumber);
        parameter.getCustomParams().put("isfrombill", "true");
        parameter.getCustomParams().put("supectbillids", supectBillIds);
        parameter.setFormId("fcs_suspectconfirm");
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("detailflexpanelap");
        this.getView().showForm(parameter);
    }

    @Override
    protected String getWarnTips() {
        String billStatus = (String) this.getModel().getValue("billstatus");
        if (BillStatusEnum.SAVE.getValue().equals(billStatus)) {
            return  SuspectConfirmHelper.getBeforSubmitWarnTips();
        } else if (BillStatusEnum.SUBMIT.getValue().equals(billStatus)) {
            return  SuspectConfirmHelper.getKnowWarnTips();
        }
        // Null means no warning is shown for any other status.
        return null;
    }

    @Override
    protected String getShortTips() {
        String billStatus = (String) this.getModel().getValue("billstatus");
        if (BillStatusEnum.SUBMIT.getValue().equals(billStatus)) {
            return  SuspectConfirmHelper.getAuditShortWarnTips();
        }
        return null;
    }
}
