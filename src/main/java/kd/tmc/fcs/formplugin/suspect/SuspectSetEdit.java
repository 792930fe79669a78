/*
 * Backs the edit form of a suspect-duplicate configuration, where the user picks a destination
 * entity and a check entity, a control type, operations, org and date fields, a match scheme and
 * filters. Choosing the destination entity rebuilds the combo options through the helpers and
 * clears values that depend on it. Clicks open modal forms, and each form's result comes back
 * through closedCallBack under the clicked control key. A record that is not in save status, or is
 * preset, is read-only unless the form is fcs_suspectset_change. Submit and change on a LANDING
 * config can stop for a confirm and then be re-invoked with an afterconfirm flag.
 */
package kd.tmc.fcs.formplugin.suspect;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fcs.common.enums.SuspectCtrlTypeEnum;
import kd.tmc.fcs.common.helper.BillEntityHelper;
import kd.tmc.fcs.common.helper.BillOperationHelper;
import kd.tmc.fcs.common.property.OpreatTypeProp;

public class SuspectSetEdit extends AbstractBasePlugIn {

    @Override
    public void registerListener(EventObject e) {
        // Each of these keys is also passed as the CloseCallBack action id, so the popup's result
        // is routed back by the same key in closedCallBack.
        addClickListeners("checksignfield", "messagefield", "matchscheme", "destfilter", "checkfilter");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only the first ChangeData entry is read in the cases below.
        String propkey = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        switch (propkey) {
            case "ctrltype": {
                // Every control type except WARNING makes landingop required, and WARNING makes it
                // optional and clears any chosen landing operations.
                if (!changeSet[0].getNewValue().toString().equals(SuspectCtrlTypeEnum.WARNING.getValue())) {
                    TmcViewInputHelper.registerMustInput(getView(), true, "landingop");
                } else {
                    TmcViewInputHelper.registerMustInput(getView(), false, "landingop");
                    getModel().setValue("landingop", null);
                }

                // Only LANDING requires the main org and business date fields, and any other type
                // makes both optional and clears them.
                if (changeSet[0].getNewValue().toString().equals(SuspectCtrlTypeEnum.LANDING.getValue())) {
                    TmcViewInputHelper.registerMustInput(getView(), true, "mainorgfield", "bizdatefield");
                } else {
                    TmcViewInputHelper.registerMustInput(getView(), false, "mainorgfield", "bizdatefield");
                    getModel().setValue("mainorgfield", null);
                    getModel().setValue("bizdatefield", null);
                }
                break;
            }
            case "destentity": {
                // Operation and field options depend on the chosen entity, so they are rebuilt
                // here; when the entity is cleared the options are left as they were, but the
                // values below are still reset.
                DynamicObject destEntity = (DynamicObject) getModel().getValue("destentity");
                if (EmptyUtil.isNoEmpty(destEntity)) {
                    BillOperationHelper.setOperateComboItem(getView(), destEntity.getString("number"), OpreatTypeProp.suspectWhiteList, "landingop");
                    //一键防重白名单
                    BillOperationHelper.setOperateComboItem(getView(), destEntity.getString("number"), OpreatTypeProp.whiteList, "checkop");
                    //主组织字段
                    BillEntityHelper.setOrgFieldComboItem(getView(), destEntity.getString("number"), "mainorgfield");
                    //日期在某一范围内字段
                    BillEntityHelper.setBizDateFieldComboItem(getView(), destEntity.getString("number"), "bizdatefield");
                }

                //清空数据
                getModel().setValue("checkop", null);
                getModel().setValue("landingop", null);
                getModel().setValue("mainorgfield", null);
                getModel().setValue("bizdatefield", null);

                // Match rows pair fields of the destination and check entities, so changing either
                // entity drops every row.
                getModel().deleteEntryData("matchentity");
                break;
            }
            case "checkentity":{
                getModel().deleteEntryData("matchentity");
                break;
            }
            case "checkop": {
                String checkop = (String) getModel().getValue(propkey);
                if (EmptyUtil.isNoEmpty(checkop)) {
                    // Multi-select values are stored wrapped in commas. For ",save,submit," the
                    // replaceFirst call gives "save,submit,", and split drops the trailing empty
                    // piece, leaving [save, submit].
                    List<String> checkOp = Arrays.asList(checkop.replaceFirst(",", "").split(","));
                    getModel().setValue("checkopname", BillOperationHelper.getOpNameBykey(getView(), checkOp, propkey));
                } else {
                    getModel().setValue("checkopname", null);
                }
                break;
            }
            case "landingop": {
                String landingop = (String) getModel().getValue(propkey);
                if (EmptyUtil.isNoEmpty(landingop)) {
                    List<String> landingOpList = Arrays.asList(landingop.replaceFirst(",", "").split(","));
                    // The display-name field is derived from the selected keys and is emptied
                    // together with them.
                    getModel().setValue("landingopname", BillOperationHelper.getOpNameBykey(getView(), landingOpList, propkey));
                } else {
                    getModel().setValue("landingopname", null);
                }
                break;
            }
            case "mainorgfield":{
                String mainorgfield = (String) getModel().getValue(propkey);
                if (EmptyUtil.isNoEmpty(mainorgfield)) {
                    // The readable name is kept in a parallel field so it stays in step with the
                    // stored field key.
                    getModel().setValue("mainorgfieldname", BillEntityHelper.getFieldNameBykey(getView(), mainorgfield, propkey));
                } else {
                    getModel().setValue("mainorgfieldname", null);
                }
                break;
            }
            case "bizdatefield":{
                String bizdatefield = (String) getModel().getValue(propkey);
                if (EmptyUtil.isNoEmpty(bizdatefield)) {
                    getModel().setValue("bizdatefieldname", BillEntityHelper.getFieldNameBykey(getView(), bizdatefield, propkey));
                } else {
                    getModel().setValue("bizdatefieldname", null);
                }
                break;
            }
            case "destfilter":
            case "checkfilter":{
                String describe = (String) getModel().getValue(propkey);
                if (EmptyUtil.isEmpty(describe)) {
                    // Clearing the description also clears the stored condition JSON in the
                    // matching tag (destfilterrecord_tag or checkfilterrecord_tag), so the text
                    // and the condition never disagree.
                    getModel().setValue(propkey+"record_tag",null);
                }
                break;
            }
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        // Combo options are not part of the bound data, so they are rebuilt from the stored
        // destination entity every time data is bound.
        DynamicObject destEntity = (DynamicObject) getModel().getValue("destentity");
        if (EmptyUtil.isNoEmpty(destEntity)) {
            BillOperationHelper.setOperateComboItem(getView(), destEntity.getString("number"), OpreatTypeProp.suspectWhiteList, "landingop");
            //一键防重白名单
            BillOperationHelper.setOperateComboItem(getView(), destEntity.getString("number"), OpreatTypeProp.whiteList, "checkop");
            //主组织字段
            BillEntityHelper.setOrgFieldComboItem(getView(), destEntity.getString("number"), "mainorgfield");
            //日期在某一范围内字段
            BillEntityHelper.setBizDateFieldComboItem(getView(), destEntity.getString("number"), "bizdatefield");
        }
        String ctrlType = (String) getModel().getValue("ctrltype");
        if (EmptyUtil.isNoEmpty(ctrlType)){
            // This applies the same required-field rule as propertyChanged, but it passes false
            // when a rule does not apply, so a flag left from before is turned off.
            TmcViewInputHelper.registerMustInput(getView(), !SuspectCtrlTypeEnum.WARNING.getValue().equals(ctrlType),"landingop");
            TmcViewInputHelper.registerMustInput(getView(), SuspectCtrlTypeEnum.LANDING.getValue().equals(ctrlType),"mainorgfield","bizdatefield");
        }
        //预置的只可以修改
        if ((Boolean)getModel().getValue("ispreset") && !"fcs_suspectset_change".equals(getView().getFormShowParameter().getFormId())){
            // Preset records in any form other than fcs_suspectset_change get the base-info panel
            // disabled and these toolbar items hidden.
            getView().setEnable(false,"fs_baseinfo");
            getView().setVisible(false,"advconbaritemap","advconbaritemap1");
        }
    }

    public void afterLoadData(EventObject e){
        // Stored landing operations are checked against the destination entity both after loading
        // and after copying.
        dealLandingOperation();
    }

    public void afterCopyData(EventObject e){
        dealLandingOperation();
    }

    @Override
    public void click(EventObject evt) {
        // Filter conditions are stored per matchentity row, so the current row index is read
        // before dispatching.
        Control source = (Control) evt.getSource();
        String proKey = source.getKey();
        DynamicObject destEntity = (DynamicObject) getModel().getValue("destentity");
        DynamicObject checkEntity = (DynamicObject) getModel().getValue("checkentity");
        int rowIndex = getModel().getEntryCurrentRowIndex("matchentity");// 重复性校验单据分录行索引
        switch (proKey) {
            case "checksignfield": // 校验标记字段
            case "messagefield": // 消息字段
                showSelectField(proKey, destEntity);
                break;
            case "matchscheme": // 匹配方案
                // The match-scheme form receives both entity numbers, so both must be chosen
                // before it can open.
                boolean destNotNull = TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "destentity");
                boolean checkNotNull = TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "checkentity");
                if (destNotNull && checkNotNull) {
                    String matchRecord = (String) getModel().getValue("matchrecord_tag");
                    FormShowParameter showParameter = new FormShowParameter();
                    showParameter.setFormId("fcs_matchscheme");
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                    // The entity numbers and the previous match JSON are passed so the popup can
                    // show the existing field pairs.
                    showParameter.getCustomParams().put("destentity", destEntity.getString("number"));
                    showParameter.getCustomParams().put("checkentity", checkEntity.getString("number"));
                    showParameter.getCustomParams().put("matchrecord_tag", matchRecord);
                    showParameter.setCloseCallBack(new CloseCallBack(this, proKey));
                    //非暂存状态或预置的配置置为查看态
                    if (!(BillStatusEnum.SAVE.getValue().equals(getModel().getValue("status")) && !(Boolean)getModel().getValue("ispreset")) && !"fcs_suspectset_change".equals(getView().getFormShowParameter().getFormId())) {
                        // The popup is editable only when the record is in save status and not
                        // preset, or when the form is fcs_suspectset_change; otherwise it opens in
                        // view status.
                        showParameter.setStatus(OperationStatus.VIEW);
                    }
                    getView().showForm(showParameter);
                }
                break;
            case "destfilter":
                if (TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "destentity")) {
                    // The current row's stored condition JSON is passed to prefill the condition
                    // form.
                    String destJson = (String) getModel().getValue("destfilterrecord_tag", rowIndex);
                    openFilter(destEntity.getString("number"), destJson, proKey);
                }
                break;
            case "checkfilter":
                if (TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "checkentity")) {
                    String checkJson = (String) getModel().getValue("checkfilterrecord_tag", rowIndex);
                    openFilter(checkEntity.getString("number"), checkJson, proKey);
                }
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {

        // Empty or null return data leaves the model unchanged for every action id.
        Object returnData = e.getReturnData();
        int rowIndex = getModel().getEntryCurrentRowIndex("matchentity");

        if (EmptyUtil.isNoEmpty(returnData)) {
            switch (e.getActionId()) {
                case "checksignfield": // 校验标记字段
                case "messagefield": // 消息字段
                    // The field selector's result is comma-separated, and only its first item is
                    // kept as the field key.
                    getModel().setValue(e.getActionId(), returnData.toString().split(",")[0]);
                    break;
                case "destfilter": // 单据过滤条件
                    getModel().setValue("destfilterrecord_tag", returnData, rowIndex);
                    setFilterDescribe("destfilter", returnData, rowIndex);
                    break;
                case "checkfilter": // 校验过滤条件
                    getModel().setValue("checkfilterrecord_tag", returnData, rowIndex);
                    setFilterDescribe("checkfilter", returnData, rowIndex);
                    break;
                case "matchscheme": // 防重点
                    getModel().setValue("matchrecord_tag", returnData, rowIndex);
                    // The returned JSON list of maps becomes text of the form "destname 等于
                    // checkname" joined by " and ". For pairs A/X and B/Y the result is "A 等于 X
                    // and B 等于 Y". delete(0, 5) strips the leading " and ", and an empty list
                    // leaves an empty string.
                    List<Map<String, Object>> matchList = SerializationUtils.fromJsonStringToList(returnData.toString(), Map.class);
                    StringBuilder sb = new StringBuilder();
                    matchList.forEach(m -> sb.append(" and ").append(m.get("destname")).append(" ").append(ResManager.loadKDString("等于", "SuspectSetEdit_0", "tmc-fcs-formplugin")).append(" ").append(m.get("checkname")));
                    sb.delete(0, 5);
                    String describe = sb.toString();
                    // Text longer than 50 characters is cut to its first 40 plus "......", so 60
                    // characters become 46.
                    if (describe.length() > 50) {
                        describe = describe.substring(0, 40) + "......";
                    }
                    getModel().setValue("matchscheme", describe, rowIndex);
                    break;
            }
        }
    }

    private void setFilterDescribe(String propName, Object returnData, int rowIndex) {
        // Parses the returned JSON as a CRCondition, takes its expression description and shortens
        // it with the same 50/40 rule used for match schemes.
        CRCondition condition = (CRCondition) SerializationUtils.fromJsonString(returnData.toString(), CRCondition.class);
        String desc = condition.getExprDesc();
        if (desc.length() > 50) {
            desc = desc.substring(0, 40) + "......";
        }
        getModel().setValue(propName, desc, rowIndex);
    }

    private void showSelectField(String key, DynamicObject destEntity) {
        if (TmcViewInputHelper.checkMustInput(this.getView(), this.getModel(), false, "destentity")) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("tmc_selectfield");
            // Builds a property tree of the destination entity limited to Boolean properties for
            // checksignfield and to text properties otherwise. Child entities and base-data
            // primary keys are excluded, and entry fields are prefixed with their entry key. The
            // tree is sent as JSON to tmc_selectfield.
            MainEntityType sourceMainType = EntityMetadataCache.getDataEntityType(destEntity.getString("number"));
            PropTreeBuildOption option;
            if (key.equals("checksignfield")) {
                option = new PropTreeBuildOption(null, BooleanProp.class);
            } else {
                option = new PropTreeBuildOption(null, TextProp.class);
            }
            option.setCurrentEntity(destEntity.getString("number"));
            option.setIncludeChildEntity(false);
            option.setIncludeBDPropPK(false);
            option.setIncludeEntryEntityAsKeyPrefix(true);
            TreeNode treeNode = FormTreeBuilder.buildDynamicPropertyTree(sourceMainType, option);
            String toJson = SerializationUtils.toJsonString(treeNode);
            showParameter.getCustomParams().put("treenodes", toJson);
            showParameter.setCloseCallBack(new CloseCallBack(this, key));
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParameter);
        }
    }

    private void openFilter(String billEntity, String conditionJson, String conditionDescCtrlKey) {
        // 构建字段树节点
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(billEntity);
        // Uses the default build options, unlike the field selector, so the condition editor is
        // given the entity's full property tree.
        PropTreeBuildOption option = new PropTreeBuildOption();
        option.setCurrentEntity(billEntity);
        TreeNode billTreeNode = FormTreeBuilder.buildDynamicPropertyTree(mainType, option);
        String fieldNodes = SerializationUtils.toJsonString(billTreeNode);
        // 显示条件界面
        showConditionForm(conditionJson, mainType.getName(), fieldNodes, conditionDescCtrlKey);
    }

    /**
     * The control key becomes the callback action id, so the returned condition lands in the
     * destfilter or checkfilter case. The read-only rule is the same as for the match-scheme
     * popup.
     */
    private void showConditionForm(String conditionJson, String entityNumber, String fieldNodes, String sourceCtrlKey) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("fcs_ctrlcondition");
        showParameter.getCustomParams().put("formula", conditionJson);
        showParameter.getCustomParams().put("entitynumber", entityNumber);
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        showParameter.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        //非暂存状态或预置的配置置为查看态
        if (!(BillStatusEnum.SAVE.getValue().equals(getModel().getValue("status")) && !(Boolean)getModel().getValue("ispreset")) && !"fcs_suspectset_change".equals(getView().getFormShowParameter().getFormId())) {
            showParameter.setStatus(OperationStatus.VIEW);
        }
        this.getView().showForm(showParameter);
    }

    private void dealLandingOperation(){
        // Without destentity there is nothing to filter against; an empty landingop is read as
        // no keys.
        String landingop = Objects.toString(getModel().getValue("landingop"), "");
        //根据选择的实体动态变更可以选择的操作项
        DynamicObject destEntity = (DynamicObject) getModel().getValue("destentity");
        if (destEntity == null) {
            return;
        }
        String entityNumber = destEntity.getString("number");
        List<Map<String, Object>> operateListOfDestEntity = EntityMetadataCache.getDataEntityOperate(entityNumber);
        // Only operations of the destination entity whose type is in suspectWhiteList count, and
        // stored keys not among them are dropped. For example, ",save,audit," with only save
        // allowed becomes ",save,", and none left becomes null.
        Set<String> needOperate = operateListOfDestEntity.stream().filter(operate -> OpreatTypeProp.suspectWhiteList.contains(operate.get("type").toString())).map(operate -> operate.get("key").toString()).collect(Collectors.toSet());
        List<String> landingOpList = Arrays.stream(landingop.replaceFirst(",", "").split(",")).filter(needOperate::contains).collect(Collectors.toList());

        getModel().setValue("landingop",landingOpList.size() > 0 ? ","+String.join(",",landingOpList)+"," : null);
        BillOperationHelper.setOperateComboItem(getView(), destEntity.getString("number"), OpreatTypeProp.suspectWhiteList, "landingop");

        // The name is rebuilt from the filtered list, so it never shows an operation that was
        // dropped.
        getModel().setValue("landingopname", BillOperationHelper.getOpNameBykey(getView(), landingOpList, "landingop"));
        //若操作项影响到数据，则将修改状态改回去
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // 查询最新状态
        DynamicObject dbSuspectSet = QueryServiceHelper.queryOne("fcs_suspectset", "status", new QFilter[]{new QFilter("id", "=", getModel().getValue("id"))});
        // The status is re-read from the database so that the read-only checks use the stored
        // status; the dirty flag is saved and restored so this refresh alone does not mark the
        // form as modified.
        if (EmptyUtil.isNoEmpty(dbSuspectSet)) {
            boolean isDataChange = getModel().getDataChanged();
            getModel().setValue("status", dbSuspectSet.getString("status"));
            getModel().setDataChanged(isDataChange);
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        //预置的只可以修改
        if (!(BillStatusEnum.SAVE.getValue().equals(getModel().getValue("status")) && !(Boolean)getModel().getValue("ispreset")) && !"fcs_suspectset_change".equals(getView().getFormShowParameter().getFormId())) {
            // Field edits are rejected under the same rule as the popups, and updateView restores
            // the displayed values.
            e.setCancel(true);
            getView().updateView();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only submit and change are checked here. Change first needs permission on
        // fcs_suspectset_chgbill for the current user in the fcs app; without it the operation is
        // cancelled with an error.
        FormOperate op = (FormOperate) args.getSource();
        String operateKey = op.getOperateKey();
        if ("submit".equals(operateKey) || "change".equals(operateKey)) {  // 提交、配置变更
            // 配置变更提交需要校验权限
            if ("change".equals(operateKey)) {
                boolean havePerm = PermissionServiceHelper.checkPermission(
                        RequestContext.get().getCurrUserId(),
                        AppMetadataCache.getAppInfo("fcs").getId(),
                        "fcs_suspectset_chgbill",
                        "4715a0df000000ac");
                if (!havePerm) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("无“疑似防重配置变更单”的“修改”权限，请联系管理员。",
                                    "SuspectSetEdit_2", "tmc-fcs-formplugin")
                    );
                    return;
                }
            }
            // 已确认过则不再提示
            if (op.getOption().getVariables().containsKey("afterconfirm")){
                // confirmCallBack sets afterconfirm when it re-invokes the operation, so the
                // permission check still runs again but the conflict query is skipped.
                return;
            }
            // 勾选了组织变更、日期变更是否有其他同样勾选组织变更、日期变更且单据实体一致的单据即防重配置
            String ctrlType = (String)getModel().getValue("ctrltype");
            // For a LANDING config with a destination entity, this looks for other LANDING configs
            // on the same destination entity, excluding this id, whose main org field or business
            // date field differs. Any match cancels the operation and lists their number and name
            // in a confirm.
            if (SuspectCtrlTypeEnum.LANDING.getValue().equals(ctrlType) && getModel().getValue("destentity") != null){
                DynamicObject destentity = (DynamicObject)getModel().getValue("destentity");
                String mainOrgField = (String)getModel().getValue("mainorgfield");
                String bizDateField = (String)getModel().getValue("bizdatefield");
                QFilter qFilter = new QFilter("destentity", "=", destentity.getString("id"));
                qFilter.and("id","!=",getModel().getValue("id"));
                qFilter.and("ctrltype","=",SuspectCtrlTypeEnum.LANDING.getValue());
                QFilter orgDateFieldFilter = new QFilter("mainorgfield","!=",mainOrgField).or("bizdatefield","!=",bizDateField);
                DynamicObjectCollection existsNoSameOrgField = QueryServiceHelper.query("fcs_suspectset", "number,name", new QFilter[]{qFilter,orgDateFieldFilter});
                if (EmptyUtil.isNoEmpty(existsNoSameOrgField)){
                    String sameDetails = existsNoSameOrgField.stream().map(item -> item.getString("number") + "\t" + item.getString("name")).collect(Collectors.joining("\n"));
                    String message = ResManager.loadKDString("当前单据的主业务组织字段变更会同步更新以下疑似防重方案中对应的字段，请知悉。",
                            "SuspectSetEdit_1", "tmc-fcs-formplugin");
                    // The callback id carries the operate key, for example
                    // orgchangeconfirmback_submit, which confirmCallBack recovers by splitting on
                    // the underscore.
                    this.getView().showConfirm(message, sameDetails, MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener("orgchangeconfirmback_" + operateKey, this));
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        String callBackId = event.getCallBackId();
        // Only a Yes answer restarts the operation. Index 1 of the split is the operate key, which
        // holds only while the key itself has no underscore.
        if (callBackId.startsWith("orgchangeconfirmback") && MessageBoxResult.Yes.equals(event.getResult())) {
            String operateKey = callBackId.split("_")[1];
            OperateOption option = OperateOption.create();
            option.setVariableValue("afterconfirm","1");
            this.getView().invokeOperation(operateKey, option);
        }
    }
}
