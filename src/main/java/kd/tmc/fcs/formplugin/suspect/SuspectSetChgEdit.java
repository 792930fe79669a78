/*
 * Runs after a successful "change" operation on the rule's change-generation page. It looks up the
 * newest change bill whose source is this rule. If that bill has no entry rows, it is deleted and
 * the user is told there is nothing to change. Otherwise the rule's use status is set to the
 * change value, the change bill opens in edit status on a new tab, and this page closes.
 */
package kd.tmc.fcs.formplugin.suspect;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fcs.common.enums.SuspectUseStatusEnum;

/**
 * 疑似防重校验设置-变更生成页面
 * */
public class SuspectSetChgEdit extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(SuspectSetChgEdit.class);

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
            String operateKey = args.getOperateKey();
            if ("change".equals(operateKey)) {//生成变更单
                Long pk = (Long) this.getModel().getDataEntity().getPkValue();
                // The source key is stored as text, so the Long key is converted before comparing.
                QFilter filter = new QFilter("srcbillpk", "=", pk.toString());
                filter.and("srcbilltype", "=", "fcs_suspectset");
                DynamicObjectCollection fillChgBills = QueryServiceHelper.query("fcs_suspectset_chgbill",
                        "id", new QFilter[]{filter}, "createtime desc", 1);

                if (EmptyUtil.isEmpty(fillChgBills)) {
                    return;
                }

                DynamicObject fillChgBill = fillChgBills.get(0);
                openChangePage(fillChgBill);
            }
        }
    }

    private void openChangePage(DynamicObject fillChgBill) {
        long fillChgId = fillChgBill.getLong("id");
        long pk = (Long) this.getModel().getDataEntity().getPkValue();

        // Selecting the entry field returns an entry id from the bill's entry rows, which is how
        // the code detects whether any changes were recorded.
        DynamicObject fillChgNew = QueryServiceHelper.queryOne("fcs_suspectset_chgbill", "id,entryentity",
                new QFilter("id", "=", fillChgId).toArray());

        Long entryentity = fillChgNew.getLong("entryentity");
        // No entry id means nothing differed, so the empty bill is removed rather than left
        // behind.
        if (EmptyUtil.isEmpty(entryentity)) {
            DeleteServiceHelper.delete("fcs_suspectset_chgbill", new QFilter[]{new QFilter("id", "=", fillChgId)});
            this.getView().showTipNotification(ResManager.loadKDString("没有修改项，无法生成变更单。", "SuspectSetChgEdit_0", "tmc-fcs-formplugin"));
            return;
        }

        // The rule is marked as changing before the change bill opens.
        updateSuspectSet(pk);
        openChgPage(fillChgId);

        // The page's dirty flag is cleared before closing.
        this.getModel().setDataChanged(false);
        getView().close();
    }

    private void updateSuspectSet(long pk) {
        DynamicObject suspectSet = TmcDataServiceHelper.loadSingle(pk, "fcs_suspectset");
        suspectSet.set("usestatus", SuspectUseStatusEnum.CHANGE.getValue());
        SaveServiceHelper.update(suspectSet);
    }

    private void openChgPage(long fillChgId) {
        BillShowParameter bsp = new BillShowParameter();
        bsp.setFormId("fcs_suspectset_chgbill");
        bsp.setPkId(fillChgId);
        bsp.setBillStatus(BillOperationStatus.EDIT);
        bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(bsp);
    }
}
