/*
 * Disclaimer dialog settings for the suspect confirm bill: submit signs, audit acknowledges, and
 * the warning texts come from SuspectConfirmHelper. The short audit tip is returned only when
 * isSign is false.
 */
package kd.tmc.fcs.formplugin.suspect;

import kd.bos.ext.tmc.utils.helper.SuspectConfirmHelper;
import kd.tmc.fbp.formplugin.common.disclaimer.AbstractDisclaimerConfirmPlugin;

/**
 * <p>支付疑似-疑似确认单免责界面插件</p>
 */
public class SuspectConfirmDisclaimerPlugin extends AbstractDisclaimerConfirmPlugin {

    @Override
    protected String getEntityNumber() {
        return "fcs_suspectconfirmbill";
    }

    @Override
    protected String getSignWarnTips() {
        return SuspectConfirmHelper.getSignWarnTips();
    }

    @Override
    protected String getKnowWarnTips() {
        return SuspectConfirmHelper.getKnowWarnTips();
    }

    @Override
    protected String getShortTips() {
        if (!super.isSign()) {
            return  SuspectConfirmHelper.getAuditShortWarnTips();
        }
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
