/*
 * List of suspect bills limited to landing and control types. An entry hyperlink opens the linked
 * business bill, the bill number hyperlink is redirected to showDestBill, and confirm or
 * cancel-confirm refreshes the list.
 */
package kd.tmc.fcs.formplugin.suspect;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.EntryHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fcs.common.enums.SuspectCtrlTypeEnum;

/**
 * <p>支付疑似-疑似单据列表插件</p>
 */
public class SuspectBillListPlugin extends AbstractSuspectListPlugin{

    @Override
    public void setFilter(SetFilterEvent e) {
        // Added to the filters already on the event, so records of any other control type never
        // appear.
        QFilter qFilter = new QFilter("ctrltype","in",
                Arrays.asList(SuspectCtrlTypeEnum.LANDING.getValue(), SuspectCtrlTypeEnum.CONTROL.getValue()));
        e.getQFilters().add(qFilter);
    }

    @Override
    public void entryHyperLinkClick(EntryHyperLinkClickEvent evt) {
        super.entryHyperLinkClick(evt);
        long billPK = Long.parseLong(evt.getPk().toString());
        Object entryPk = evt.getEntryPk();

        // The query returns one flat row per suspectentry row of this bill, so the clicked row is
        // found by comparing each row's suspectentry key with the event's entry key.
        QFilter qFilter = new QFilter("id", "=", billPK);
        DynamicObjectCollection suspectBills = QueryServiceHelper.query(
                "fcs_suspectbill",
                "id,suspectentry,suspectentry.suspectbillno,suspectentry.suspectbillid,suspectentry.suspectbillentity",
                new QFilter[] {qFilter});

        if (!EmptyUtil.isEmpty(suspectBills)) {
            List<DynamicObject> selectedEntry = suspectBills.stream().
                    filter(e -> entryPk.equals(e.get("suspectentry"))).collect(Collectors.toList());
            if (!EmptyUtil.isEmpty(selectedEntry)) {
                BillShowParameter parameter = new BillShowParameter();
                parameter.setStatus(OperationStatus.VIEW);
                // Only the first matching row is used; its stored bill id and entity number decide
                // which form opens, read-only in a new main tab.
                parameter.setPkId(selectedEntry.get(0).getLong("suspectentry.suspectbillid"));
                parameter.setFormId(selectedEntry.get(0).getString("suspectentry.suspectbillentity"));
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(parameter);
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink action is always cancelled; for billno the destination bill is
        // shown instead, and other fields do nothing.
        args.setCancel(true);
        if("billno".equals(args.getFieldName())){
            showDestBill();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "confirm" :
            case "cancelconfirm" :
                // Reloads the list so the changed confirm state is shown; other operation keys are
                // ignored.
                this.getView().invokeOperation("refresh");
                break;
        }
    }
}
