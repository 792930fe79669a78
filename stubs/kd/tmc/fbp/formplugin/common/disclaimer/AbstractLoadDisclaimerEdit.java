// Stand-in for the maker's shared treasury class kd.tmc.fbp.formplugin.common.disclaimer.AbstractLoadDisclaimerEdit: only what this project calls.
package kd.tmc.fbp.formplugin.common.disclaimer;

import java.util.EventObject;

import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.util.EmptyUtil;

/** A bill form showing the subclass's warning and short tips in Labels warntips and shorttips once bound. */
public abstract class AbstractLoadDisclaimerEdit extends AbstractFormPlugin {

    private static final String WARN_TIPS = "warntips";
    private static final String SHORT_TIPS = "shorttips";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        showTips(WARN_TIPS, getWarnTips());
        showTips(SHORT_TIPS, getShortTips());
    }

    /** A label without text is hidden. */
    private void showTips(String labelKey, String tips) {
        Label label = this.getControl(labelKey);
        label.setText(tips == null ? "" : tips);
        this.getView().setVisible(EmptyUtil.isNoEmpty(tips), labelKey);
    }

    /** The warning, null or "" for none. */
    protected abstract String getWarnTips();

    /** The short tip, null or "" for none. */
    protected abstract String getShortTips();
}
