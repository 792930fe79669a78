/*
 * Fills combos with fields of a bill entity's header: its org reference fields (base data on
 * bos_org) or its date fields, the field key as value and its display name as caption, and reads
 * a caption back by key.
 */
package kd.tmc.fcs.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;

public class BillEntityHelper {

    private static final String ORG_ENTITY = "bos_org";

    /**
     * 主组织字段：单据头上引用组织的基础资料字段
     */
    public static void setOrgFieldComboItem(IFormView view, String entityNumber, String comboKey) {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        List<ComboItem> items = new ArrayList<>(10);
        for (IDataEntityProperty property : mainType.getFields().values()) {
            if (property instanceof BasedataProp && ORG_ENTITY.equals(((BasedataProp) property).getBaseEntityId())) {
                items.add(toComboItem(property));
            }
        }
        ComboEdit comboEdit = view.getControl(comboKey);
        comboEdit.setComboItems(items);
    }

    /**
     * 业务日期字段：单据头上的日期字段
     */
    public static void setBizDateFieldComboItem(IFormView view, String entityNumber, String comboKey) {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        List<ComboItem> items = new ArrayList<>(10);
        for (IDataEntityProperty property : mainType.getFields().values()) {
            if (property instanceof DateProp) {
                items.add(toComboItem(property));
            }
        }
        ComboEdit comboEdit = view.getControl(comboKey);
        comboEdit.setComboItems(items);
    }

    /**
     * Caption of the combo item whose value is fieldKey, or null when the combo has no such item.
     */
    public static String getFieldNameBykey(IFormView view, String fieldKey, String comboKey) {
        ComboEdit comboEdit = view.getControl(comboKey);
        List<ComboItem> items = comboEdit.getComboItems();
        if (items == null) {
            return null;
        }
        for (ComboItem item : items) {
            if (item.getValue().equals(fieldKey)) {
                return item.getCaption() == null ? fieldKey : item.getCaption().getLocaleValue();
            }
        }
        return null;
    }

    private static ComboItem toComboItem(IDataEntityProperty property) {
        LocaleString displayName = ((DynamicProperty) property).getDisplayName();
        String caption = displayName == null ? property.getName() : displayName.getLocaleValue();
        return new ComboItem(new LocaleString(caption), property.getName());
    }
}
