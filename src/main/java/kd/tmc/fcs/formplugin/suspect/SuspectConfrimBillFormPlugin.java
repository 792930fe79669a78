/*
 * Disclaimer binding for the confirm bill form: it shows fcs_susconfirm_disclaimer, signs on
 * submit and acknowledges on audit.
 */
package kd.tmc.fcs.formplugin.suspect;

import kd.tmc.fbp.formplugin.common.disclaimer.AbstractDisclaimerShowFormPlugin;

/**
 * <p>支付疑似-疑似确认单表单界面插件</p>
 */
public class SuspectConfrimBillFormPlugin extends AbstractDisclaimerShowFormPlugin {

    @Override
    protected String getShowFormId() {
        return "fcs_susconfirm_disclaimer";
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
