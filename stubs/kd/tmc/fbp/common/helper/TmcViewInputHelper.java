// Stand-in for the maker's shared treasury class kd.tmc.fbp.common.helper.TmcViewInputHelper: only what this project calls.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.tmc.fbp.common.util.EmptyUtil;

public class TmcViewInputHelper {

    /** Sets or clears the required flag of each field's control on the view. */
    public static void registerMustInput(IFormView view, boolean must, String... keys) {
        for (String key : keys) {
            Control control = view.getControl(key);
            if (control != null) {
                control.setMustInput(must);
            }
        }
    }

    /**
     * True when every field has a value. Otherwise false, with a tip naming the empty fields by
     * their display names, e.g. 请填写“目标单据”。. With firstOnly the check stops at the first
     * empty field and the tip names only that one; without it every empty field is named.
     */
    public static boolean checkMustInput(IFormView view, IDataModel model, boolean firstOnly, String... keys) {
        List<String> emptyNames = new ArrayList<>(keys.length);
        for (String key : keys) {
            if (EmptyUtil.isEmpty(model.getValue(key))) {
                emptyNames.add("“" + getDisplayName(view, key) + "”");
                if (firstOnly) {
                    break;
                }
            }
        }
        if (emptyNames.isEmpty()) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("请填写%s。", "TmcViewInputHelper_0", "tmc-fbp-common",
                String.join("、", emptyNames)));
        return false;
    }

    /** Sets the value and leaves the model's data-changed flag as it was. */
    public static void setValWithoutDataChanged(IDataModel model, String key, Object value) {
        boolean dataChanged = model.getDataChanged();
        model.setValue(key, value);
        model.setDataChanged(dataChanged);
    }

    private static String getDisplayName(IFormView view, String key) {
        IDataEntityProperty property = EntityMetadataCache.getDataEntityType(view.getFormShowParameter().getFormId())
                .findProperty(key);
        if (property instanceof DynamicProperty && ((DynamicProperty) property).getDisplayName() != null) {
            return ((DynamicProperty) property).getDisplayName().getLocaleValue();
        }
        return key;
    }
}
