// Stand-in for the maker's shared treasury class kd.tmc.fbp.formplugin.bd.TmcBaseDataEdit: only what this project calls.
package kd.tmc.fbp.formplugin.bd;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Edit plug-in base of treasury base data. */
public class TmcBaseDataEdit extends AbstractFormPlugin {

    /** The view permission item, the one org authorization is asked for. */
    private static final String VIEW_PERMISSION_ITEM = "47150e89000000ac";

    /** The entity of the form, i.e. its form id. */
    protected String getDataEntityName() {
        return this.getView().getFormShowParameter().getFormId();
    }

    protected String getPermissionItem() {
        return VIEW_PERMISSION_ITEM;
    }
}
