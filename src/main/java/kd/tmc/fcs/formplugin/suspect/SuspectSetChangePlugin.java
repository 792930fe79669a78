/*
 * Handles the rule list's change actions once an operation succeeds. It takes the first successful
 * primary key, then routes on the operation key. "startchange" opens that rule in the change form
 * in edit status on a new main tab. "viewchgrecord" opens a list of change bills whose source is
 * that rule. Other operation keys do nothing.
 */
package kd.tmc.fcs.formplugin.suspect;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * 防重风控规则列表-变更规则
 * */
public class SuspectSetChangePlugin extends AbstractFormPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();

        if (operationResult != null && operationResult.isSuccess()) {
            // A successful operation can still report no primary keys, and then there is no rule
            // to open.
            if (operationResult.getSuccessPkIds().isEmpty()) {
                return;
            }

            String operateKey = args.getOperateKey();
            // Only the first successful key is used, so with several rules selected, only one is
            // opened.
            long successId = (Long) operationResult.getSuccessPkIds().get(0);
            switch (operateKey) {
                case "startchange":
                    openChangeBill(successId);
                    break;
                case "viewchgrecord":
                    openChgList(successId);
                    break;
            }
        }
    }

    private void openChangeBill(Long selectedId) {
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId("fcs_suspectset_change");
        bsp.setPkId(selectedId);
        bsp.setBillStatus(BillOperationStatus.EDIT);
        bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Marks the change form as opened from this list action, for that form to read.
        bsp.setCustomParam("source", "billchange");
        getView().showForm(bsp);
    }

    private void openChgList(Long selectedId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("fcs_suspectset_chgbill");
        parameter.setFormId("bos_list");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The source key is compared as text, the same way SuspectSetChgEdit looks up change bills
        // for a rule.
        QFilter qFilter = new QFilter("srcbillpk", "=", String.valueOf(selectedId));
        qFilter.and("srcbilltype", "=", "fcs_suspectset");
        parameter.getListFilterParameter().setFilter(qFilter);
        // Tells the opened list which data source to use.
        parameter.getCustomParams().put("dataSource", "bizBill");
        this.getView().showForm(parameter);
    }
}
