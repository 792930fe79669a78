/*
 * Fills a combo with the operations of a bill entity whose operation type is one of the given
 * types (the operation key as value, its name as caption), and joins the captions of chosen keys.
 */
package kd.tmc.fcs.common.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;

import org.apache.commons.lang3.StringUtils;

public class BillOperationHelper {

    public static void setOperateComboItem(IFormView view, String entityNumber, Collection<String> opTypes, String comboKey) {
        List<Map<String, Object>> operates = EntityMetadataCache.getDataEntityOperate(entityNumber);
        List<ComboItem> items = new ArrayList<>(operates.size());
        for (Map<String, Object> operate : operates) {
            Object type = operate.get("type");
            if (type == null || !opTypes.contains(type.toString())) {
                continue;
            }
            String key = operate.get("key").toString();
            Object name = operate.get("name");
            items.add(new ComboItem(new LocaleString(name == null ? key : name.toString()), key));
        }
        ComboEdit comboEdit = view.getControl(comboKey);
        comboEdit.setComboItems(items);
    }

    /**
     * Names of the given operation keys, in the order given, joined by ","; keys the combo does
     * not offer are left out.
     */
    public static String getOpNameBykey(IFormView view, List<String> opKeys, String comboKey) {
        ComboEdit comboEdit = view.getControl(comboKey);
        List<ComboItem> items = comboEdit.getComboItems();
        Map<String, String> nameOfKey = new HashMap<>(16);
        if (items != null) {
            for (ComboItem item : items) {
                nameOfKey.put(item.getValue(), item.getCaption() == null ? item.getValue() : item.getCaption().getLocaleValue());
            }
        }
        List<String> names = new ArrayList<>(opKeys.size());
        for (String opKey : opKeys) {
            if (StringUtils.isNotEmpty(opKey) && nameOfKey.containsKey(opKey)) {
                names.add(nameOfKey.get(opKey));
            }
        }
        return String.join(",", names);
    }
}
