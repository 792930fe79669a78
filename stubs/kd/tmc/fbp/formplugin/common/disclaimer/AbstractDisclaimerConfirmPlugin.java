// Stand-in for the maker's shared treasury class kd.tmc.fbp.formplugin.common.disclaimer.AbstractDisclaimerConfirmPlugin: only what this project calls.
package kd.tmc.fbp.formplugin.common.disclaimer;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * The disclaimer dialog: shows the sign or know warning, the short tip and the newest disclaimer
 * configured for the subclass's entity in the user's language; btnok with "agree" ticked returns
 * true to the opener and closes.
 */
public abstract class AbstractDisclaimerConfirmPlugin extends AbstractFormPlugin {

    private static final String BTN_OK = "btnok";
    private static final String WARN_TIPS = "warntips";
    private static final String SHORT_TIPS = "shorttips";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Label warnTips = this.getControl(WARN_TIPS);
        warnTips.setText(isSign() ? getSignWarnTips() : getKnowWarnTips());
        String shortTips = getShortTips();
        Label shortTipsLabel = this.getControl(SHORT_TIPS);
        shortTipsLabel.setText(shortTips == null ? "" : shortTips);
        this.getView().setVisible(EmptyUtil.isNoEmpty(shortTips), SHORT_TIPS);
        DynamicObject config = getNewestDisclaimer();
        if (config != null) {
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "maintext", config.getString("maintext"));
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (BTN_OK.equals(source.getKey())) {
            if (!Boolean.TRUE.equals(this.getModel().getValue("agree"))) {
                this.getView().showTipNotification(ResManager.loadKDString("请先勾选同意免责声明。",
                        "AbstractDisclaimerConfirmPlugin_0", "tmc-fbp-formplugin"));
                return;
            }
            this.getView().returnDataToParent(Boolean.TRUE);
            this.getView().close();
        }
    }

    /**
     * Whether the opener asked for the sign operation: its custom param "isSign", else its custom
     * param "opKey" compared with signOpKey().
     */
    protected boolean isSign() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Object isSign = parameter.getCustomParam("isSign");
        if (isSign != null) {
            return Boolean.parseBoolean(isSign.toString());
        }
        Object opKey = parameter.getCustomParam("opKey");
        return opKey != null && opKey.equals(signOpKey());
    }

    /** bd_disclaimer_config of this entity and the user's language with the highest version, or null. */
    private DynamicObject getNewestDisclaimer() {
        QFilter filter = new QFilter("billentity", "=", getEntityNumber())
                .and("language", "=", String.valueOf(RequestContext.get().getLang()));
        Map<Object, DynamicObject> configs = TmcDataServiceHelper.loadFromCache("bd_disclaimer_config", "id,maintext",
                new QFilter[]{filter}, "version desc");
        return configs.isEmpty() ? null : configs.values().iterator().next();
    }

    /** The entity whose disclaimer is shown. */
    protected abstract String getEntityNumber();

    protected abstract String getSignWarnTips();

    protected abstract String getKnowWarnTips();

    /** The short tip, null for none. */
    protected abstract String getShortTips();

    protected abstract String signOpKey();

    protected abstract String knowOpKey();
}
