/*
 * Disclaimer dialog settings for the suspect rule change bill fcs_suspectset_chgbill, with submit
 * as the sign operation and audit as the know operation. The sign and know warnings are built from
 * localized resource strings joined by carriage returns. A short tip about approval responsibility
 * is returned only when isSign is false.
 */
package kd.tmc.fcs.formplugin.suspect;

import kd.bos.dataentity.resource.ResManager;
import kd.tmc.fbp.formplugin.common.disclaimer.AbstractDisclaimerConfirmPlugin;

public class SuspectSetChangeDisclaimerPlugin extends AbstractDisclaimerConfirmPlugin {

    @Override
    protected String getEntityNumber() {
        return "fcs_suspectset_chgbill";
    }

    @Override
    protected String getSignWarnTips() {
        // Each part is loaded by its own resource key under tmc-fcs-formplugin, and the "\r"
        // between parts puts each sentence on its own line in the dialog.
        String warnTips = "";
        warnTips += ResManager.loadKDString("高风险提示-请再次确认：", "SuspectSetChangeDisclaimerPlugin_0", "tmc-fcs-formplugin");
        warnTips += "\r";
        warnTips += ResManager.loadKDString("您即将提交疑似防重规则的变更，请确保所填写的信息准确无误。", "SuspectSetChangeDisclaimerPlugin_1", "tmc-fcs-formplugin");
        warnTips += "\r";
        warnTips += ResManager.loadKDString("请注意，规则变更可能导致支付风险上升，造成公司经济损失，请再次核对修改内容！", "SuspectSetChangeDisclaimerPlugin_2", "tmc-fcs-formplugin");
        return warnTips;
    }

    @Override
    protected String getKnowWarnTips() {
        // Built the same way as the sign warning: a heading followed by three sentences, each
        // separated by "\r".
        String warnTips = "";
        warnTips += ResManager.loadKDString("高风险提示：", "SuspectSetChangeDisclaimerPlugin_3", "tmc-fcs-formplugin");
        warnTips += "\r";
        warnTips += ResManager.loadKDString("您正在审批疑似防重变更申请。", "SuspectSetChangeDisclaimerPlugin_4", "tmc-fcs-formplugin");
        warnTips += "\r";
        warnTips += ResManager.loadKDString("此规则的变更将直接影响支付风险控制，不恰当的设置可能导致支付风险上升，造成公司经济损失。", "SuspectSetChangeDisclaimerPlugin_5", "tmc-fcs-formplugin");
        warnTips += "\r";
        warnTips += ResManager.loadKDString("请严格审阅变更内容，确保符合公司安全策略和业务要求。", "SuspectSetChangeDisclaimerPlugin_6", "tmc-fcs-formplugin");
        return warnTips;
    }

    @Override
    protected String getShortTips() {
        if (!super.isSign()) {
            return  ResManager.loadKDString("您的审批将承担决策权责。", "SuspectSetChangeDisclaimerPlugin_7", "tmc-fcs-formplugin");
        }
        // Null means no short tip is shown in sign mode.
        return null;
    }

    @Override
    protected String signOpKey() {
        return "submit";
    }

    @Override
    protected String knowOpKey() {
        return "audit";
    }
}
