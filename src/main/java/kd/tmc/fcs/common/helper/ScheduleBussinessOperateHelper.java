/*
 * Fills the business type combo of a scheduled business operation with the bill entities of an
 * application, read from the form catalogue.
 */
package kd.tmc.fcs.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ScheduleBussinessOperateHelper {

    private static final String BUSSINESS = "bussiness";

    public static void setBussinessComboItems(String bizAppId, IFormView view) {
        // Only forms of the given business app whose model type is BillFormModel are listed.
        QFilter filter = new QFilter("bizappid", "=", bizAppId);
        filter.and("modeltype", "=", "BillFormModel");
        DynamicObjectCollection forms = QueryServiceHelper.query("bos_formmeta", "number,name", new QFilter[]{filter});
        List<ComboItem> items = new ArrayList<>(forms.size());
        for (DynamicObject form : forms) {
            // Each bill contributes its display name as caption and its number as the combo value.
            items.add(new ComboItem(new LocaleString(form.getString("name")), form.getString("number")));
        }
        // The items replace any existing ones in the combo with key bussiness.
        ComboEdit comboEdit = view.getControl(BUSSINESS);
        comboEdit.setComboItems(items);
    }
}
