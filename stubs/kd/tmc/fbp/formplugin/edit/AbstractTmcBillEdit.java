// Stand-in for the maker's shared treasury class kd.tmc.fbp.formplugin.edit.AbstractTmcBillEdit: only what this project calls.
package kd.tmc.fbp.formplugin.edit;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Edit plug-in base of treasury bills; the project's subclass uses only the host's hooks. */
public abstract class AbstractTmcBillEdit extends AbstractFormPlugin {
}
