/*
 * Edit form for a scheduled task that runs business operations: the user picks a business
 * application and business type, an optional filter condition, a list of operations to run in the
 * taskentry card entry, and the organizations in orgentry. The add and modify buttons open a modal
 * configuration form, and closedCallBack writes its JSON result into a new or existing taskentry
 * row. While a modify dialog is open, the edited row index sits in the page cache under
 * modifyIndex, and deletion is refused until the callback clears it. Changing the application or
 * business type clears the filter and every task row, because both depend on them.
 */
package kd.tmc.fcs.formplugin.schedule;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.bd.TmcBaseDataEdit;
import kd.tmc.fcs.common.enums.ScheduleTaskTypeEnum;
import kd.tmc.fcs.common.helper.ConditionHelper;
import kd.tmc.fcs.common.helper.ScheduleBussinessOperateHelper;

public class ScheduleBussOperEdit extends TmcBaseDataEdit implements BeforeF7SelectListener {

    private static final String ADD_TASK = "addtask";
    private static final String MODIFY_TASK = "modifytask";
    /**
     * Separator inside operation parameter keys: the part before it is kept in the stored
     * parameter content, the part after it is used as the readable label.
     */
    private static final String SPLIT_STR = ":";

    /**
     * Page cache key holding the taskentry row index between the modify click and its callback; an
     * empty string means no modify dialog is pending.
     */
    private static final String MODIFY_INDEX = "modifyIndex";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Button click listeners are registered only while the status field holds the SAVE value,
        // so in other statuses these buttons get no handling from this plugin.
        if (BillStatusEnum.SAVE.getValue().equals(this.getModel().getValue("status"))) {
            this.addClickListeners("bizfilter", "addcard", "addimg", "addlabel", "deletetlap", "modifilap", "addorg");
        }
        // The F7 listeners are registered in every status.
        BasedataEdit bizApp = (BasedataEdit) this.getControl("bizapp");
        bizApp.addBeforeF7SelectListener(this);
        BasedataEdit org = (BasedataEdit) this.getControl("org");
        org.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propName = evt.getProperty().getName();
        ListShowParameter sp = (ListShowParameter) evt.getFormShowParameter();
        switch (propName) {
            case "bizapp":
                this.initBizAppFilter(evt);
                break;
            case "org":
                // The org picker allows several orgs at once and lists only authorized orgs not
                // yet present in orgentry.
                sp.setMultiSelect(Boolean.TRUE);
                // 设置授权组织的基础资料F7过滤
                sp.getListFilterParameter().getQFilters().add(this.getSelectOrgQFilter());
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Only the first change in the change set is read.
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();

        switch (propName) {
            case "bizapp":

                // The business type combo is reloaded from the new application. When the
                // application is cleared, no reload happens, but the dependent values below are
                // still reset.
                if (EmptyUtil.isNoEmpty(newValue)) {
                    ScheduleBussinessOperateHelper.setBussinessComboItems(((DynamicObject) newValue).getString("id"), this.getView());
                }
                // The business type, the filter and its stored condition all depend on the
                // application, so they are reset together, and the task rows are dropped for the
                // same reason.
                this.getModel().setValue("bussiness", null);
                this.getModel().setValue("bizfilterconfig_tag", null);
                this.getModel().setValue("bizfilter", null);

                //业务应用修改后，清除任务配置分录数据
                clearTaskEntry();
                break;
            case "bizfilter":
                // Clearing the shown filter also drops the stored condition JSON, so the two
                // cannot disagree.
                if (EmptyUtil.isEmpty(newValue)) {
                    this.getModel().setValue("bizfilterconfig_tag", null);
                }
                break;
            case "bussiness":
                // A new business type makes the old filter condition refer to another entity, so
                // it is reset along with the task rows.
                this.getModel().setValue("bizfilterconfig_tag", null);
                this.getModel().setValue("bizfilter", null);
                //业务类型修改后，清除任务配置分录数据
                clearTaskEntry();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // New records always start as an operation-type task.
        this.getModel().setValue("tasktype", ScheduleTaskTypeEnum.OPERATION.getValue());
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The task type set on creation cannot be edited.
        this.getView().setEnable(Boolean.FALSE, "tasktype");
        TmcViewInputHelper.registerMustInput(this.getView(), true, "bizapp", "bussiness");
        DynamicObject bizApp = (DynamicObject) this.getModel().getValue("bizapp");
        if (EmptyUtil.isNoEmpty(bizApp)) {
            // The combo items are rebuilt from the saved application, and then the saved business
            // type is written back after the items exist.
            ScheduleBussinessOperateHelper.setBussinessComboItems(bizApp.getString("id"), this.getView());
            String bussiness = (String) this.getModel().getValue("bussiness");
            this.getModel().setValue("bussiness", bussiness);
        }
        // Runs on every bind so rows without a parameter summary hide their label and field.
        this.showTaskEntryParam();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // The addorg operation opens a modal org tree list. Its selection comes back through
        // closedCallBack with action id addorg and is handled by addOrg.
        if ("addorg".equals(args.getOperateKey())) {
            ListShowParameter para = new ListShowParameter();
            para.setLookUp(true);
            para.setBillFormId("bos_org");
            para.setFormId("bos_orgtreelistf7");
            para.getOpenStyle().setShowType(ShowType.Modal);
            para.setShowTitle(false);
            StyleCss css = new StyleCss();
            css.setWidth("960");
            css.setHeight("580");
            para.getOpenStyle().setInlineStyleCss(css);
            para.setCloseCallBack(new CloseCallBack(this, "addorg"));
            // 设置授权组织的基础资料F7过滤
            para.getListFilterParameter().getQFilters().add(getSelectOrgQFilter());
            this.getView().showForm(para);
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Object source = evt.getSource();
        if (source instanceof Control) {
            Control button = (Control) source;
            String field = button.getKey();
            // The add buttons need both the application and the business type, because
            // getCurrentTask passes them to the configuration form. Without them a tip is shown
            // and the click is cancelled.
            if ("addimg".equals(field) || "addlabel".equals(field) || "addcard".equals(field)) {
                DynamicObject bizApp = (DynamicObject) this.getModel().getValue("bizapp");
                String bussiness = (String) this.getModel().getValue("bussiness");
                if (EmptyUtil.isEmpty(bizApp) || EmptyUtil.isEmpty(bussiness)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择业务应用和业务类型。", "ScheduleBussOperEdit_1", "tmc-fcs-formplugin", new Object[0]));
                    evt.setCancel(true);
                }
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String proKey = source.getKey();
        String bussiness = (String) this.getModel().getValue("bussiness");
        switch (proKey) {
            case "bizfilter":
                // When bussiness is empty, checkMustInput fails and the filter dialog is not
                // opened.
                if (!TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "bussiness")) {
                    break;
                }
                String destJson = (String) this.getModel().getValue("bizfilterconfig_tag");
                // The property tree of the business type's entity is serialized and sent together
                // with the current condition JSON, so the condition form can list the fields and
                // prefill the saved condition. Its result returns under the action id bizfilter.
                MainEntityType mainType = EntityMetadataCache.getDataEntityType(bussiness);
                PropTreeBuildOption option = new PropTreeBuildOption();
                option.setCurrentEntity(bussiness);
                TreeNode billTreeNode = FormTreeBuilder.buildDynamicPropertyTree(mainType, option);
                String fieldNodes = SerializationUtils.toJsonString(billTreeNode);
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("fcs_ctrlcondition");
                showParameter.getCustomParams().put("formula", destJson);
                showParameter.getCustomParams().put("entitynumber", mainType.getName());
                showParameter.getCustomParams().put("treenodes", fieldNodes);
                showParameter.getCustomParams().put("hiddenexpression", "true");
                showParameter.setCloseCallBack(new CloseCallBack(this, proKey));
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                this.getView().showForm(showParameter);
                break;
            case "addcard":
            case "addimg":
            case "addlabel":
                //弹出界面，选择或配置业务操作标签
                Map<String, Object> curOperData = getCurrentTask(-1);
                showTaskConfig(ADD_TASK, curOperData);
                break;
            case "modifilap":
                // The focused row index is stored in the page cache to block deletion while the
                // dialog is open. It is also sent as index in the init data, and the modify
                // callback reads it back from there.
                int index = getModel().getEntryCurrentRowIndex("taskentry");
                this.getPageCache().put(MODIFY_INDEX, String.valueOf(index));
                curOperData = getCurrentTask(index);
                showTaskConfig(MODIFY_TASK, curOperData);
                break;
            case "deletetlap":
                int focusRow = getModel().getEntryCurrentRowIndex("taskentry");
                // Deletion is skipped while a modify dialog is pending, so the row the dialog will
                // write back to still sits at the same index.
                if (EmptyUtil.isEmpty(this.getPageCache().get(MODIFY_INDEX))) {
                    getModel().deleteEntryRow("taskentry", focusRow);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        // A closed dialog with no data counts as cancelled; for a modify it also clears the cache
        // entry so deletion works again.
        if (EmptyUtil.isEmpty(returnData)) {
            if (MODIFY_TASK.equals(actionId)) {
                this.getPageCache().put(MODIFY_INDEX, "");
            }
            return;
        }
        Map<String, Object> returnMap = null;
        switch (actionId) {
            case "bizfilter":
                this.getModel().setValue("bizfilterconfig_tag", returnData);
                ConditionHelper.setFilterDescribe(returnData, this.getModel());
                break;
            case ADD_TASK:
                // The task configuration form returns JSON text, which is parsed into a map before
                // it is written to a row.
                returnMap = (Map<String, Object>) SerializationUtils.fromJsonString(returnData.toString(), Map.class);
                int index = getModel().createNewEntryRow("taskentry");
                setTask(returnMap, index);
                break;
            case MODIFY_TASK:
                returnMap = (Map<String, Object>) SerializationUtils.fromJsonString(returnData.toString(), Map.class);
                // The target row comes from the index echoed back in the returned map, not from
                // the page cache.
                setTask(returnMap, (Integer) returnMap.get("index"));
                this.getPageCache().put(MODIFY_INDEX, "");
                break;
            case "addorg":
                addOrg(event);
                break;
            default:
                break;
        }
    }

    private void showTaskConfig(String closeActionID, Map<String, Object> customParam) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("fcs_schedule_operconfig");
        // initdata is set only for a non-empty map; getCurrentTask always adds index, so both
        // callers send it.
        if (customParam != null && !customParam.isEmpty()) {
            parameter.setCustomParam("initdata", customParam);
        }
        parameter.setCloseCallBack(new CloseCallBack(this, closeActionID));
        this.getView().showForm(parameter);
    }

    /**
     * Builds the init data for the configuration form. It always holds the index, the application
     * id, the business type and the issingle and eachbatchsize values. For an existing row (index
     * 0 or above) it also holds the operation key, the operation name, the parameter summary and
     * the stored parameter content, parsed back into a map.
     */
    private Map<String, Object> getCurrentTask(int rowIndex) {
        Map<String, Object> map = new HashMap<>(16);
        map.put("index", rowIndex);
        DynamicObject bizApp = (DynamicObject) this.getModel().getValue("bizapp");
        String bussiness = (String) this.getModel().getValue("bussiness");
        map.put("bizapp", EmptyUtil.isNoEmpty(bizApp) ? bizApp.getString("id") : null);
        map.put("bussiness", bussiness);
        map.put("issingle", this.getModel().getValue("issingle", rowIndex));
        map.put("eachbatchsize", this.getModel().getValue("eachbatchsize", rowIndex));
        if (rowIndex >= 0) {
            map.put("operatekey", this.getModel().getValue("operatekey", rowIndex));
            map.put("operatename", this.getModel().getValue("operatename", rowIndex));
            map.put("paramsetting", this.getModel().getValue("paramsetting", rowIndex));
            // paramcontent_tag holds the JSON that setTask wrote from convertOperParam, so it
            // parses back into the same key-to-value map.
            Object paramObj = this.getModel().getValue("paramcontent_tag", rowIndex);
            if (!StringUtils.isBlank(paramObj)) {
                map.put("param", JSONObject.parseObject(paramObj.toString(), Map.class));
            }
        }
        return map;
    }


    /**
     * Combines the authorized bank org filter for the current user, app, entity and permission
     * item with an exclusion of org ids already in orgentry. Rows with an empty org are left out
     * of the exclusion list.
     */
    private QFilter getSelectOrgQFilter() {
        DynamicObjectCollection orgInfos = this.getModel().getEntryEntity("orgentry");
        List<Object> list = new ArrayList<>(orgInfos.size());
        for (DynamicObject orgInfo : orgInfos) {
            DynamicObject org = orgInfo.getDynamicObject("org");
            if (EmptyUtil.isNoEmpty(org)) {
                list.add(org.getPkValue());
            }
        }
        String appId = this.getView().getFormShowParameter().getAppId();
        QFilter orgFilter = TmcOrgDataHelper.getAuthorizedBankOrgFilter(RequestContext.get().getCurrUserId(), appId,
                this.getDataEntityName(), this.getPermissionItem());
        return orgFilter.and(new QFilter("id", "not in", list));
    }

    private void addOrg(ClosedCallBackEvent event) {
        ListSelectedRowCollection rowDataCol = (ListSelectedRowCollection) event.getReturnData();
        List<Object> newOrgList = new ArrayList<>(rowDataCol.size());
        for (ListSelectedRow selectrow : rowDataCol) {
            // Selected rows without a primary key are ignored.
            if (EmptyUtil.isNoEmpty(selectrow.getPrimaryKeyValue()))
                newOrgList.add(selectrow.getPrimaryKeyValue());
        }
        if (EmptyUtil.isNoEmpty(newOrgList)) {
            // Rows are created in one batch, and the i-th new row gets the i-th selected org id.
            int[] rowIndexs = this.getModel().batchCreateNewEntryRow("orgentry", newOrgList.size());
            for (int i = 0; i < rowIndexs.length; i++) {
                this.getModel().setValue("org", newOrgList.get(i), rowIndexs[i]);
            }
        }
    }

    private void initBizAppFilter(BeforeF7SelectEvent evt) {
        String appId = this.getView().getFormShowParameter().getAppId();
        String bizCloudProp = "bizcloud.number";
        // For the BEI app or "cbei", only applications named in the schedule filter config records
        // are offered. For other apps, all TMC cloud applications are offered, plus cas from the
        // FI cloud and tr from the ESC cloud.
        if (TmcAppEnum.BEI.getValue().equals(appId) || "cbei".equals(appId)
                ) {
            // 只能选择定时任务过滤配置中的业务应用
            Map<Object, DynamicObject> configs = TmcDataServiceHelper.loadFromCache("fcs_schedulefilterconf", "bizapp.number",
                    new QFilter[0]);
            // Application numbers are collected into a set, so an application named by several
            // configs appears once.
            Set<String> appNumbers = configs.values().stream()
                    .map(s -> s.getDynamicObject("bizapp").getString("number"))
                    .collect(Collectors.toSet());
            QFilter qFilter = new QFilter("number", "in", appNumbers);
            ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter()
                    .setFilter(qFilter);
        } else {
            // 对应用进行过滤，显式指定TMC云下所有应用，FI云指定cas应用，ESC云指定tr应用
            QFilter tmcFilter = new QFilter(bizCloudProp, "=", "TMC");
            QFilter fiFilter = new QFilter(bizCloudProp, "=", "FI");
            fiFilter.and("number", "=", "cas");
            QFilter escFilter = new QFilter(bizCloudProp, "=", "ESC");
            escFilter.and("number", "=", "tr");
            ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter()
                    .setFilter(tmcFilter.or(fiFilter).or(escFilter));
        }

    }

    /**
     * Hides the parameter label and field on every card row whose paramsetting is empty, matching
     * what setTask does for tasks without parameters.
     */
    private void showTaskEntryParam() {
        DynamicObjectCollection taskEntrys = (DynamicObjectCollection) this.getModel().getValue("taskentry");
        CardEntry entry = (CardEntry) this.getControl("taskentry");
        for (int index = 0; index < taskEntrys.size(); index++) {
            DynamicObject taskEntry = taskEntrys.get(index);
            String paramSetting = taskEntry.getString("paramsetting");
            entry.setChildVisible(EmptyUtil.isNoEmpty(paramSetting), index, "labelap1", "paramsetting");
        }
    }

    private void clearTaskEntry() {
        this.getModel().deleteEntryData("taskentry");
    }

    /**
     * Writes one configuration result into the given row; the operation name fills both taskname
     * and operatename. When operParam is absent or empty, the two parameter fields are
     * cleared; the row's parameter label and field are shown only when it has parameters.
     */
    private void setTask(Map<String, Object> returnMap, int index) {
        String operName = (String) returnMap.get("operatename");
        this.getModel().setValue("taskname", operName, index);
        this.getModel().setValue("operatekey", returnMap.get("operatekey"), index);
        this.getModel().setValue("operatename", operName, index);
        this.getModel().setValue("issingle", returnMap.get("issingle"), index);
        this.getModel().setValue("eachbatchsize", returnMap.get("eachbatchsize"), index);
        Map<String, Object> operParam = (Map<String, Object>) returnMap.get("operParam");
        if (operParam != null && operParam.size() > 0) {
            Map<String, Object> operNameParam = (Map<String, Object>) returnMap.get("operParamName");
            // The readable summary is built from operParamName, while the stored content is built
            // from operParam keyed by the part before the separator.
            this.getModel().setValue("paramsetting", getParamSetting(operNameParam), index);
            this.getModel().setValue("paramcontent_tag", JSONObject.toJSONString(convertOperParam(operParam)), index);
        } else {
            this.getModel().setValue("paramsetting", null, index);
            this.getModel().setValue("paramcontent_tag", null, index);
        }
        CardEntry entry = (CardEntry) this.getControl("taskentry");
        entry.setChildVisible(operParam != null && operParam.size() > 0, index, "labelap1", "paramsetting");
    }

    /**
     * Keeps only the part of each key before the separator and turns values into strings; a null
     * value stays null. Example: {"amount:Amount": 100} becomes {"amount": "100"}.
     */
    private Map<String, String> convertOperParam(Map<String, Object> operParam) {
        Map<String, String> map = new HashMap<>(operParam.size());
        for (Map.Entry<String, Object> entry : operParam.entrySet()) {
            map.put(entry.getKey().split(SPLIT_STR)[0], Objects.toString(entry.getValue(), null));
        }
        return map;
    }

    /**
     * Joins "label=value;" pairs, using the part of each key after the separator and skipping null
     * or blank values. Example: {"amt:Amount": "100", "cur:Currency": ""} gives "Amount=100;".
     */
    private String getParamSetting(Map<String, Object> operParam) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : operParam.entrySet()) {
            if (Objects.isNull(entry.getValue()) || StringUtils.isBlank(entry.getValue().toString())) {
                continue;
            }
            String key = entry.getKey();
            sb.append(key.split(SPLIT_STR)[1]);
            sb.append("=");
            sb.append(entry.getValue())
                    .append(";");
        }
        // A summary longer than 50 characters is cut to its first 45 plus "...", so a 60-character
        // summary is shown as 48 characters.
        return sb.length() > 50 ? sb.substring(0, 45) + "..." : sb.toString();
    }
}
