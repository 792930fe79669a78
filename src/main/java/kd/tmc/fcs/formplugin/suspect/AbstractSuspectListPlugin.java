/*
 * Base of the suspect record lists. showDestBill opens the business bill that the focused
 * fcs_suspectbill record was raised for (its billentity and billid), read-only in a new main tab.
 */
package kd.tmc.fcs.formplugin.suspect;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractSuspectListPlugin extends AbstractListPlugin {

    protected void showDestBill() {
        Object pk = ((IListView) this.getView()).getFocusRowPkId();
        if (pk == null) {
            return;
        }
        DynamicObject suspectBill = QueryServiceHelper.queryOne("fcs_suspectbill", "billid,billentity",
                new QFilter[]{new QFilter("id", "=", pk)});
        if (suspectBill == null || StringUtils.isEmpty(suspectBill.getString("billentity"))) {
            return;
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setStatus(OperationStatus.VIEW);
        parameter.setPkId(suspectBill.getLong("billid"));
        parameter.setFormId(suspectBill.getString("billentity"));
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(parameter);
    }
}
