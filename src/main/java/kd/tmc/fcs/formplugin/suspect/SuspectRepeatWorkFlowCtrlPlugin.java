/*
 * Stops a workflow task from being submitted while its business bill still has unconfirmed
 * landing-type suspect bills. On the before-submit custom event it loads those suspect records,
 * removes invalid ones through SuspectRepeatHelper, cancels the submit and opens a modal confirm
 * form. When that form closes with a confirm result, the plugin writes a page-cache flag and fires
 * a fresh before-submit event. The flag makes customEvent skip the check on that second pass, so
 * the submit goes through instead of reopening the form.
 */
package kd.tmc.fcs.formplugin.suspect;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.tmc.utils.helper.SuspectRepeatHelper;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeSubmitCustomEventArgs;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeSubmitCustomEventArgsClosedCallBack;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fcs.common.helper.FcsParameterHelper;

public class SuspectRepeatWorkFlowCtrlPlugin extends AbstractFormPlugin {

    private static final Log logger = LogFactory.getLog(SuspectRepeatWorkFlowCtrlPlugin.class);

    /**
     * Page-cache key whose value "true" means the user already confirmed and the check must be
     * skipped.
     */
    private final  String PAGECACHEKEY_CALLBACK = "SuspectRepeatWorkFlowCtrlPlugin_PageKey";

    /**
     * Action id tying the close of the confirm form back to closedCallBack.
     */
    private final String CALLBACKID = "SuspectRepeatWorkFlowCtrlPlugin_Callback";
    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);
        // 判断当前事件是否是工作流提交事件，若是则查询并拦截有单据引用的疑似单据
        if(e instanceof BeforeSubmitCustomEventArgs){
            String result = this.getPageCache().get(PAGECACHEKEY_CALLBACK);
            // parseBoolean of a missing value gives false, so the check runs until closedCallBack
            // stores "true".
            if(!Boolean.parseBoolean(result)){
                // 业务标识,当前工作流所操作页面所需确认的表单标识
                BeforeSubmitCustomEventArgs be = (BeforeSubmitCustomEventArgs)e;
                String bizIdentifyKey = this.getPageCache().get("bizIdentifyKey");
                logger.info("业务标识-bizIdentifyKey:"+bizIdentifyKey);
                // Only pages that cached this marker under bizIdentifyKey are checked; for any
                // other value the submit proceeds untouched.
                if("NEED_FCS_CONFIRM_FORM".equals(bizIdentifyKey)){
                    // 当前操作单据页面
                    String pageId = this.getPageCache().get("billPageId");
                    // The business bill is reached through the page id cached as billPageId,
                    // taking its view without plugins and reading its primary key.
                    IFormView billPageView = this.getView().getViewNoPlugin(pageId);
                    IDataModel billPageModel = billPageView.getModel();
                    Long pkValue = (Long)billPageModel.getDataEntity().getPkValue();
                    // Matches suspect records for this bill that are not confirmed yet and whose
                    // control type is landing.
                    QFilter qFilter = new QFilter("billid","=",pkValue);
                    qFilter.and("confirm","=",false);
                    qFilter.and("ctrltype","=","landing");
                    DynamicObject[] suspectBills = BusinessDataServiceHelper.load(
                            "fcs_suspectbill",
                            "id,suspectset.landingop,billid,"
                                    + "billentity,"
                                    +"suspectentry.suspectbillid,"
                                    +"suspectentry.suspectbillentity",
                            qFilter.toArray());
                    if(EmptyUtil.isNoEmpty(suspectBills)){
                        // Invalid records are dropped from the loaded array, and the helper is
                        // given the same filter.
                        suspectBills=SuspectRepeatHelper.deleteInValidSuspectbill(qFilter,suspectBills);
                    }
                    // The remaining records' billid values are collected into a set; an empty set
                    // means nothing is left to confirm and the submit goes on.
                    Set<Long> dealids=Arrays.stream(suspectBills).map(s->s.getLong("billid")).collect(Collectors.toSet());
                    if(!dealids.isEmpty()){
                        logger.info("dealids"+dealids);
                        // Cancelling stops this submit; it is redone from closedCallBack after the
                        // user confirms.
                        be.setCancel(true);
                        FormShowParameter parameter = new FormShowParameter();
                        // The app parameter suspectconfirmstyle for the current org picks the
                        // form: detail gives fcs_supectconfirm_detail, any other value keeps the
                        // F7 form.
                        String style = FcsParameterHelper.getAppStringParameter(TmcAppEnum.FCS.getId(), RequestContext.get().getOrgId(), "suspectconfirmstyle");
                        parameter.setFormId("fcs_suspectconfirm_f7");
                        parameter.getOpenStyle().setShowType(ShowType.Modal);
                        if("detail".equals(style)){
                            parameter.setFormId("fcs_supectconfirm_detail");
                        }
                        parameter.setCustomParam("billid",dealids);
                        // executeOperate tells the opened form that it was started from a workflow
                        // submit.
                        parameter.setCustomParam("executeOperate","workflow");
                        // The entity number comes from the first remaining record; the array is
                        // non-empty here because dealids is not empty.
                        parameter.getCustomParams().put("billentity",suspectBills[0].getString("billentity"));
                        parameter.setCloseCallBack(new CloseCallBack(this,CALLBACKID));
                        this.getView().showForm(parameter);
                    }
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if(null == e){
            return;
        }
        String callBackId = e.getActionId();
        if (CALLBACKID.equals(callBackId)) {
            // Closing without return data does nothing, leaving the submit cancelled.
            Object returnDataObject = e.getReturnData();
            if (null != returnDataObject) {
                Map<String, Object> returnData = (Map<String, Object>) SerializationUtils
                        .fromJsonString(returnDataObject.toString(), Map.class);
                List<Long> auditingBillIds= (List<Long>)returnData.get("auditingBillIds");
                // If any bills are still under approval, only a tip is shown and the submit is not
                // retried.
                if(EmptyUtil.isNoEmpty(auditingBillIds)){
                    this.getView().showTipNotification(ResManager.loadKDString("疑似重复确认审批中。","SuspectRepeatWorkFlowCtrlPlugin_0","tmc-fcs-formplugin",new Object[0]));
                    return;
                }
                // Any operate value other than confirm leaves the submit cancelled.
                if("confirm".equals(returnData.get("operate"))){
                    BeforeSubmitCustomEventArgsClosedCallBack args = new BeforeSubmitCustomEventArgsClosedCallBack(this.getView(),
                             null, null,null);
                    // The refired event is built on this view, with the other arguments null, and
                    // marked to carry out the task submit.
                    args.setDoSubmitTask(true);
                    // The flag is written before firing so that when customEvent sees the refired
                    // event it skips the check instead of opening the confirm form again.
                    this.getPageCache().put(PAGECACHEKEY_CALLBACK,"true");
                    FormViewPluginProxy proxy = (FormViewPluginProxy) this.getView().getService(FormViewPluginProxy.class);
                    proxy.fireCustomEvent(args);
                }

            }
        }
    }
}
