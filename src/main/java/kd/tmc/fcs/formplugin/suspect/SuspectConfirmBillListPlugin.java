/*
 * Binds the list to the disclaimer form fcs_susconfirm_disclaimer, treating submit as the sign
 * operation and audit as the know operation.
 */
package kd.tmc.fcs.formplugin.suspect;

import kd.tmc.fbp.formplugin.common.disclaimer.AbstractDisclaimerShowFormPlugin;

/**
 * <p>支付疑似-疑似确认单列表界面插件</p>
 */
public class SuspectConfirmBillListPlugin extends AbstractDisclaimerShowFormPlugin {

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
