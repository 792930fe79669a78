/*
 * Supplies the warning text for the disclaimer on the suspect-duplicate check change request,
 * based on the bill's status field, and forces the form into edit status before data binding. A
 * saved bill gets a three-line warning for the editor, and a submitted bill gets a three-line
 * notice plus a short sentence for the approver. Any other status gets an empty warning and no
 * short tip.
 */
package kd.tmc.fcs.formplugin.suspect;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.formplugin.common.disclaimer.AbstractLoadDisclaimerEdit;

/**
 * 疑似防重校验变更申请页面
 */
public class SuspectSetChangeEdit extends AbstractLoadDisclaimerEdit {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Set after the base class runs, so the form is editable whatever status it was opened
        // with.
        this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
    }

    @Override
    protected String getWarnTips() {
        String billStatus = (String) this.getModel().getValue("billstatus");
        // Stays empty for any status other than saved or submitted, so no warning text is produced
        // then.
        String tipMsg = "";

        if (BillStatusEnum.SAVE.getValue().equals(billStatus)) {
            tipMsg += ResManager.loadKDString("高风险警告：", "SuspectSetChangeEdit_0", "tmc-fcs-formplugin");
            // A carriage return separates the heading from each paragraph of the warning.
            tipMsg += "\r";
            tipMsg += ResManager.loadKDString("您正在变更疑似防重的校验规则，此规则变化将影响支付安全的风险控制。", "SuspectSetChangeEdit_1", "tmc-fcs-formplugin");
            tipMsg += "\r";
            tipMsg += ResManager.loadKDString("错误设置可能导致支付风险上升，造成公司经济损失。请确保您完全理解校验规则变更的影响，谨慎修改。", "SuspectSetChangeEdit_2", "tmc-fcs-formplugin");
        } else if (BillStatusEnum.SUBMIT.getValue().equals(billStatus)) {
            tipMsg += ResManager.loadKDString("高风险提示：", "SuspectSetChangeEdit_3", "tmc-fcs-formplugin");
            tipMsg += "\r";
            tipMsg += ResManager.loadKDString("您正在审批疑似防重变更申请。", "SuspectSetChangeEdit_4", "tmc-fcs-formplugin");
            tipMsg += "\r";
            tipMsg += ResManager.loadKDString("此规则的变更将直接影响支付风险控制，不恰当的设置可能导致支付风险上升，造成公司经济损失。请严格审阅变更内容，确保符合公司安全策略和业务要求。您的审批将承担决策权责。", "SuspectSetChangeEdit_5", "tmc-fcs-formplugin");
        }

        return tipMsg;
    }

    @Override
    protected String getShortTips() {
        String billStatus = (String) this.getModel().getValue("billstatus");
        // The short tip exists only for a submitted bill and is null in every other status.
        return BillStatusEnum.SUBMIT.getValue().equals(billStatus) ?
                ResManager.loadKDString("您的审批将承担决策权责。", "SuspectSetChangeEdit_6", "tmc-fcs-formplugin") : null;
    }
}
