/*
 * Binds the change disclaimer to its form, with submit as the operation to sign and audit as the
 * operation to acknowledge.
 */
package kd.tmc.fcs.formplugin.suspect;

import kd.tmc.fbp.formplugin.common.disclaimer.AbstractDisclaimerShowFormPlugin;

/**
 * 疑似防重校验设置免责声明控制器
 */
public class SuspectSetChangeShowFormPlugin extends AbstractDisclaimerShowFormPlugin {

    @Override
    protected String getShowFormId() {
        return "fcs_suspectchg_disclaimer";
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
