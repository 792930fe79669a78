/*
 * Backs the edit form for one risk diagnosis item. For a new record it copies appbill and
 * screenitem from the caller's custom parameters, then pre-fills the paramentry subentry of the
 * current filterentry row with parameter keys chosen by the screen item. Clicks on the condition,
 * scope, field and prompt-parameter controls open modal pickers. Each picker's close callback
 * carries the control key as its action id, so closedCallBack can write the result into the
 * current filterentry, paramentry or promptoutentry row. Changes to aitype or aicheck toggle the
 * prompt required fields, generate promptoutentry mapping rows from fcs_errordata fields, and add
 * or remove the customfact parameter rows. The OK button is cancelled unless checkParamAll passes,
 * and a successful save returns the record id to the parent view and closes this one.
 */
package kd.tmc.fcs.formplugin.risk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.designer.botp.EntityParseHelper;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fcs.common.enums.RiskCheckScopeEnum;
import kd.tmc.fcs.common.enums.ScreenItemEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds no state of its own beyond visitField; everything else is read from and written to the
 * data model and the view, so each handler re-reads the current filterentry and paramentry row
 * indexes rather than caching them.
 */
public class RiskDiagItemEdit extends AbstractBasePlugIn implements RowClickEventListener {

    /**
     * Upper bound on the stored length of a translated filter description;
     * setFilterEntryExpression truncates longer text, so a 620-character translation keeps its
     * first 500 characters.
     */
    private static final int MAX_FILTER_DESC = 500;

    /**
     * Candidate output field names that setFieldMapPolicy may add as promptoutentry rows; a name
     * is skipped once it already appears in the errorfield column of the chosen filter row, so
     * repeated calls do not map the same field twice.
     */
    private final Set<String> visitField = new HashSet<>(Arrays.asList("errordesc", "errordescdetail"));

    @Override
    public void registerListener(EventObject e) {
        // These keys are the ones dispatched in click and beforeClick, and they are reused as
        // close-callback action ids; a control whose key is not registered here never reaches
        // click.
        addClickListeners("flconditionname", "flobjscopname", "paramfield","inparam","outparam","btnok");
        EntryGrid entryGrid = this.getView().getControl("filterentry");
        // Row clicks re-apply the paramfield lock for the clicked filterentry row, because the
        // enabled state is view state that is not stored with the data.
        entryGrid.addRowClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        BillShowParameter parameter = (BillShowParameter) this.getView().getFormShowParameter();
        // Defaults are seeded only for a new record, one with no primary key; an existing record
        // keeps its stored appbill, screenitem, checkway and parameter rows.
        if (EmptyUtil.isEmpty(parameter.getPkId())) {
            // 设置默认数据
            Object appBill = parameter.getCustomParam("appbill");
            Object screenItem = parameter.getCustomParam("screenitem");
            IDataModel model = this.getModel();
            // Values are written through the helper, and setDataChanged(false) below clears the
            // dirty flag after the seeded parameter rows have been added, so a freshly opened form
            // is not reported as modified.
            TmcViewInputHelper.setValWithoutDataChanged(model, "appbill", appBill);
            TmcViewInputHelper.setValWithoutDataChanged(model, "screenitem", screenItem);
            // 体现在逻辑参数
            addParamEntryByScreenItem(screenItem);
            getModel().setDataChanged(false);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();
        String screenItem = model.getDataEntity().getString("screenitem");
        // For GROUP_BUSINESS and TRADE_ONESELF the similarity field becomes required; for other
        // screen items its required state is left as the form defines it.
        if (StringUtils.equalsAny(screenItem, ScreenItemEnum.GROUP_BUSINESS.getValue(), ScreenItemEnum.TRADE_ONESELF.getValue())) {
            TmcViewInputHelper.registerMustInput(this.getView(), true, "similarity");
        }
        // Only BUSINESS_RELATION re-applies the relationShipField lock on open, and only for the
        // current filterentry row; other rows are locked when they are clicked.
        if (StringUtils.equals(screenItem,ScreenItemEnum.BUSINESS_RELATION.getValue())) {
            int rowIdx = this.getModel().getEntryCurrentRowIndex("filterentry");
            setRelShipParamFieldEnable(rowIdx);
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Runs the default listener behaviour first; clicks on any grid other than filterentry are
        // ignored.
        RowClickEventListener.super.entryRowClick(evt);
        EntryGrid entryGrid = (EntryGrid) evt.getSource();
        if (StringUtils.equals("filterentry",entryGrid.getKey())) {
            int rowIdx = evt.getRow();
            setRelShipParamFieldEnable(rowIdx);
        }
    }

    /**
     * 默认配置逻辑参数
     * @param screenItem
     */
    private void addParamEntryByScreenItem(Object screenItem) {
        // Each branch sets checkway to OTHER or CONTENT according to the screen item, then appends
        // a fixed list of param/paraminfo rows to the paramentry of the current filterentry row. A
        // screen item matching no branch, including null, changes nothing. Rows are appended
        // rather than merged, so the method is meant to run once per new record, as beforeBindData
        // does.
        if (ScreenItemEnum.TRADE_INTERCHANGE.getValue().equals(screenItem)) {
            // 交易走反规则
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "checkway", RiskCheckScopeEnum.OTHER.getValue());
            int row = this.getModel().getEntryCurrentRowIndex("filterentry");
            // The row at the current filterentry index receives the parameters; the emptiness
            // check below skips seeding when that row object is empty.
            DynamicObject paramObj = this.getModel().getEntryEntity("filterentry").get(row);
            if (EmptyUtil.isNoEmpty(paramObj)) {
                DynamicObjectCollection paramEntry = paramObj.getDynamicObjectCollection("paramentry");
                addParamEntry(paramEntry,"forwardpayaccount",ResManager.loadKDString("正向-付款账号","RiskDiagItemEdit_2","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"payamount",ResManager.loadKDString("付款金额","RiskDiagItemEdit_3","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"forwardrecaccount",ResManager.loadKDString("正向-收款账号","RiskDiagItemEdit_4","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"reversepayaccount",ResManager.loadKDString("逆向-付款账号","RiskDiagItemEdit_5","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"recamount",ResManager.loadKDString("收款金额","RiskDiagItemEdit_6","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"reverserecaccount",ResManager.loadKDString("逆向-收款账号","RiskDiagItemEdit_7","tmc-fcs-formplugin",new Object[0]));
            }
        } else if (ScreenItemEnum.TRADE_ONESELF.getValue().equals(screenItem)) {
            // 交易走内规则
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "checkway", RiskCheckScopeEnum.CONTENT.getValue());
            int row = this.getModel().getEntryCurrentRowIndex("filterentry");
            DynamicObject paramObj = this.getModel().getEntryEntity("filterentry").get(row);
            if (EmptyUtil.isNoEmpty(paramObj)) {
                DynamicObjectCollection paramEntry = paramObj.getDynamicObjectCollection("paramentry");
                addParamEntry(paramEntry,"desc",ResManager.loadKDString("事由","RiskDiagItemEdit_30","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"company",ResManager.loadKDString("本单据对方公司","RiskDiagItemEdit_25","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"companyname",ResManager.loadKDString("工商信息公司","RiskDiagItemEdit_14","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"business",ResManager.loadKDString("工商信息经营范围","RiskDiagItemEdit_15","tmc-fcs-formplugin",new Object[0]));
            }
        } else if (ScreenItemEnum.GROUP_BUSINESS.getValue().equals(screenItem)) {
            // 集团业务(交易走反规则)
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "checkway", RiskCheckScopeEnum.OTHER.getValue());
            int row = this.getModel().getEntryCurrentRowIndex("filterentry");
            DynamicObject paramObj = this.getModel().getEntryEntity("filterentry").get(row);
            if (EmptyUtil.isNoEmpty(paramObj)) {
                DynamicObjectCollection paramEntry = paramObj.getDynamicObjectCollection("paramentry");
                addParamEntry(paramEntry,"company",ResManager.loadKDString("本单据对方公司","RiskDiagItemEdit_25","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"checkcompany",ResManager.loadKDString("筛查对象单据对方公司","RiskDiagItemEdit_26","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"companyname",ResManager.loadKDString("工商信息公司","RiskDiagItemEdit_14","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"business",ResManager.loadKDString("工商信息经营范围","RiskDiagItemEdit_15","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"accountbank",ResManager.loadKDString("本单据公司","RiskDiagItemEdit_12","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"checkaccount",ResManager.loadKDString("筛查对象单据公司","RiskDiagItemEdit_13","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"opbanknum",ResManager.loadKDString("本单据对方账号","RiskDiagItemEdit_28","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"checkopbanknum",ResManager.loadKDString("筛查对象单据对方账号","RiskDiagItemEdit_29","tmc-fcs-formplugin",new Object[0]));
            }
        } else if (ScreenItemEnum.TRADE_AMOUNT.getValue().equals(screenItem)) {
            // 交易集中筛查_交易金额相关
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "checkway", RiskCheckScopeEnum.OTHER.getValue());
            int row = this.getModel().getEntryCurrentRowIndex("filterentry");
            DynamicObject paramObj = this.getModel().getEntryEntity("filterentry").get(row);
            if (EmptyUtil.isNoEmpty(paramObj)) {
                DynamicObjectCollection paramEntry = paramObj.getDynamicObjectCollection("paramentry");
                addParamEntry(paramEntry,"srcAmount",ResManager.loadKDString("本单金额","RiskDiagItemEdit_8","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"srcOrg",ResManager.loadKDString("本单组织","RiskDiagItemEdit_9","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"srcAcctBank",ResManager.loadKDString("本单账户","RiskDiagItemEdit_10","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"colAmount",ResManager.loadKDString("筛查对象金额","RiskDiagItemEdit_16","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"filterOrg",ResManager.loadKDString("筛查对象组织","RiskDiagItemEdit_17","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"filterAcctBank",ResManager.loadKDString("筛查对象账户","RiskDiagItemEdit_18","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"rejectAcctBank",ResManager.loadKDString("本单账号剔除","RiskDiagItemEdit_23","tmc-fcs-formplugin",new Object[0]));
            }
        } else if (ScreenItemEnum.TRADE_FREQUENCY.getValue().equals(screenItem) || ScreenItemEnum.TRADE_TIME.getValue().equals(screenItem)) {
            // 交易时间、交易频率
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "checkway", RiskCheckScopeEnum.OTHER.getValue());
            int row = this.getModel().getEntryCurrentRowIndex("filterentry");
            DynamicObject paramObj = this.getModel().getEntryEntity("filterentry").get(row);
            if (EmptyUtil.isNoEmpty(paramObj)) {
                DynamicObjectCollection paramEntry = paramObj.getDynamicObjectCollection("paramentry");
                addParamEntry(paramEntry,"srcDate",ResManager.loadKDString("本单交易日期","RiskDiagItemEdit_19","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"srcOrg",ResManager.loadKDString("本单组织","RiskDiagItemEdit_9","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"srcAcctBank",ResManager.loadKDString("本单账户","RiskDiagItemEdit_10","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"colDate",ResManager.loadKDString("筛查对象交易日期","RiskDiagItemEdit_20","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"filterOrg",ResManager.loadKDString("筛查对象组织","RiskDiagItemEdit_17","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"filterAcctBank",ResManager.loadKDString("筛查对象账户","RiskDiagItemEdit_18","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"rejectAcctBank",ResManager.loadKDString("本单账号剔除","RiskDiagItemEdit_23","tmc-fcs-formplugin",new Object[0]));
            }
        } else if (ScreenItemEnum.RECPAY_RELATION.getValue().equals(screenItem)) {
            // 收付关联(交易走内规则)
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "checkway", RiskCheckScopeEnum.CONTENT.getValue());
            int row = this.getModel().getEntryCurrentRowIndex("filterentry");
            DynamicObject paramObj = this.getModel().getEntryEntity("filterentry").get(row);
            if (EmptyUtil.isNoEmpty(paramObj)) {
                DynamicObjectCollection paramEntry = paramObj.getDynamicObjectCollection("paramentry");
                addParamEntry(paramEntry,"orgCheckLeft",ResManager.loadKDString("本单组织","RiskDiagItemEdit_9","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"orgCheckRight",ResManager.loadKDString("筛查对象交易对手","RiskDiagItemEdit_21","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"acctBankSelfReject",ResManager.loadKDString("本单账号剔除","RiskDiagItemEdit_23","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"relationShipField",ResManager.loadKDString("关联关系","RiskDiagItemEdit_27","tmc-fcs-formplugin",new Object[0]));
            }
        } else if (ScreenItemEnum.UNIT_RELATION.getValue().equals(screenItem) || ScreenItemEnum.BUSINESS_RELATION.getValue().equals(screenItem)) {
            // 单位关联、经营关联(交易走反规则)
            TmcViewInputHelper.setValWithoutDataChanged(this.getModel(), "checkway", RiskCheckScopeEnum.OTHER.getValue());
            int row = this.getModel().getEntryCurrentRowIndex("filterentry");
            DynamicObject paramObj = this.getModel().getEntryEntity("filterentry").get(row);
            if (EmptyUtil.isNoEmpty(paramObj)) {
                DynamicObjectCollection paramEntry = paramObj.getDynamicObjectCollection("paramentry");
                addParamEntry(paramEntry,"orgCheckLeft",ResManager.loadKDString("本单组织","RiskDiagItemEdit_9","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"orgCheckRight",ResManager.loadKDString("筛查对象交易对手","RiskDiagItemEdit_21","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"srcOrg",ResManager.loadKDString("本单组织","RiskDiagItemEdit_9","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"filterOrg",ResManager.loadKDString("筛查对象组织","RiskDiagItemEdit_17","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"acctBankSelfReject",ResManager.loadKDString("本单账号剔除","RiskDiagItemEdit_23","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"acctBankObjReject",ResManager.loadKDString("筛查对象账号剔除","RiskDiagItemEdit_24","tmc-fcs-formplugin",new Object[0]));
                addParamEntry(paramEntry,"relationShipField",ResManager.loadKDString("关联关系","RiskDiagItemEdit_27","tmc-fcs-formplugin",new Object[0]));
            }
        }
    }

    /**
     * 添加逻辑参数
     * @param paramEntry
     * @param param
     * @param paramInfo
     */
    private void addParamEntry(DynamicObjectCollection paramEntry, String param,String paramInfo) {
        // addNew appends a row to the collection and returns it; only param and paraminfo are
        // filled, so parambill, paramfield, inparam and the other columns start at their defaults.
        DynamicObject addNew = paramEntry.addNew();
        addNew.set("param",param);
        addNew.set("paraminfo",paramInfo);
    }

    /**
     * Same as the three-argument version, but also presets and locks parambill; used only for the
     * customfact rows so that they point at the application bill loaded in handleCustomfactVisible.
     */
    private void addParamEntry(DynamicObjectCollection paramEntry, String param,String paramInfo,DynamicObject appbill) {
        DynamicObject addNew = paramEntry.addNew();
        addNew.set("param",param);
        addNew.set("paraminfo",paramInfo);
        addNew.set("parambill",appbill);
        this.getView().setEnable(false, paramEntry.size() - 1, "parambill");
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        if (evt.getSource() instanceof Control){
            String key = ((Control)evt.getSource()).getKey();
            // Only btnok is validated. When checkParamAll fails the event is cancelled, so the
            // button's click handling does not go on; the btnok case falls through into default,
            // which only breaks.
            switch (key) {
                case "btnok":
                    if (!checkParamAll()){
                        evt.setCancel(true);
                    }
                default: break;
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof Control){
            String key = ((Control)evt.getSource()).getKey();
            // Each case opens a modal form whose CloseCallBack carries this same key, so
            // closedCallBack routes the returned value by comparing the action id against these
            // keys.
            switch (key) {
                case "flconditionname":
                    showAppBillForm();
                    break;
                case "flobjscopname":
                    showObjectScopeForm();
                    break;
                case "paramfield":
                    showRowSelectFieldForm(key);
                    break;
                case "inparam":
                    showPromptParamSelectForm(key,true);
                    break;
                case "outparam":
                    showPromptParamSelectForm(key,false);
                    break;
                default: break;
            }
        }
    }

    /**
     * 显示应用表单筛选页面
     */
    private void showAppBillForm() {
        IDataModel model = this.getModel();
        // The picker is built from the appbill's entity number and receives the current row's
        // stored flcondition_tag JSON, so it reopens with the condition already saved; appbill
        // must be filled before this is clicked.
        int row = model.getEntryCurrentRowIndex("filterentry");
        DynamicObject dataEntity = model.getDataEntity();
        String value = (String) model.getValue("flcondition_tag",row);
        openFilter("flconditionname", dataEntity.getDynamicObject("appbill").getString("number"), value);
    }

    /**
     * 显示筛查对象筛选页面
     */
    private void showObjectScopeForm() {
        // Opens only when the must-input check on flobject succeeds; the scope filter is then
        // built over the entity of the flobject bill selected in the current filterentry row, and
        // seeded with that row's flobjscope_tag JSON.
        if (TmcViewInputHelper.checkMustInput(this.getView(),this.getModel(),false,"flobject")){
            IDataModel model = this.getModel();
            int row = model.getEntryCurrentRowIndex("filterentry");
            String value = (String) model.getValue("flobjscope_tag",row);
            DynamicObject objBill = (DynamicObject) model.getValue("flobject", row);
            openFilter("flobjscopname", objBill.getString("number"), value);
        }
    }

    /**
     * Loads the metadata of billEntity and builds its property tree, serialises the tree to JSON,
     * and passes it to the fcs_ctrlcondition modal together with the existing condition JSON and
     * the entity name. The picker's result comes back in closedCallBack as condition JSON under
     * the action id given in key.
     */
    private void openFilter(String key, String billEntity, String conditionJson) {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(billEntity);
        PropTreeBuildOption option = new PropTreeBuildOption();
        option.setCurrentEntity(billEntity);
        // 构建实体属性树
        TreeNode billTreeNode = FormTreeBuilder.buildDynamicPropertyTree(mainType, option);
        // The tree travels as a JSON string because it is handed over through the custom parameter
        // map.
        String fieldNodes = SerializationUtils.toJsonString(billTreeNode);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("fcs_ctrlcondition");
        showParameter.getCustomParams().put("formula", conditionJson);
        showParameter.getCustomParams().put("entitynumber", mainType.getName());
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        showParameter.setCloseCallBack(new CloseCallBack(this, key));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(showParameter);
    }

    /**
     * 提示词-逻辑参数-用于报警-单据字段选择
     * @param key
     */
    private void showRowSelectFieldForm(String key) {
        // 字段选择
        IDataModel model = this.getModel();
        int row = this.getModel().getEntryCurrentRowIndex("filterentry");
        int subRow = this.getModel().getEntryCurrentRowIndex("paramentry");
        // Field selection needs parambill on the current paramentry row, because the tree offered
        // is built from that bill's entity; without it a tip is shown and nothing opens.
        if (EmptyUtil.isEmpty(model.getValue("parambill",subRow,row))) {
            getView().showTipNotification(ResManager.loadKDString("请先选择应用单据。","RiskDiagItemEdit_0","tmc-fcs-formplugin",new Object[0]));
            return;
        }
        DynamicObject paramObj = model.getEntryEntity("filterentry").get(row).getDynamicObjectCollection("paramentry").get(subRow);
        String entityType = paramObj.getDynamicObject("parambill").getString("number");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_selectfield");
        MainEntityType sourceMainType = EntityMetadataCache.getDataEntityType(entityType);
        PropTreeBuildOption option = new PropTreeBuildOption();
        option.setCurrentEntity(entityType);
        // Child entities are included, primary keys of base-data properties are left out, only
        // physical fields are offered, and entry fields are keyed with their entry entity as
        // prefix.
        option.setIncludeChildEntity(true);
        option.setIncludeBDPropPK(false);
        option.setOnlyPhysicsField(true);
        option.setIncludeEntryEntityAsKeyPrefix(true);
        TreeNode treeNode = FormTreeBuilder.buildDynamicPropertyTree(sourceMainType, option);
        // An entity whose tree has no child nodes offers nothing to choose, so the user is warned
        // and the picker is not opened.
        if (CollectionUtils.isEmpty(treeNode.getChildren())) {
            getView().showTipNotification(ResManager.loadKDString("当前单据无可选择字段。","RiskDiagItemEdit_1","tmc-fcs-formplugin",new Object[0]));
            return;
        }
        // 设置数据
        String toJson = SerializationUtils.toJsonString(treeNode);
        showParameter.getCustomParams().put("treenodes", toJson);
        showParameter.setCloseCallBack(new CloseCallBack(this,key));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(showParameter);
    }

    /**
     * 提示词参数选择
     * @param key
     */
    private void showPromptParamSelectForm(String key, boolean isInput) {
        IDataModel model = this.getModel();
        DynamicObject prompt = (DynamicObject) this.getModel().getValue("prompt");
        // A prompt must be chosen first, because its id tells the picker which prompt's variables
        // to list.
        if (EmptyUtil.isEmpty(prompt)) {
            getView().showTipNotification(ResManager.loadKDString("请先选择提示词。","FCS-D-382742","tmc-fcs-formplugin",new Object[0]));
            return;
        }
        // Values already in use are read from the current filterentry row: non-empty inparam
        // values from paramentry for input, or non-empty outparam values from promptoutentry for
        // output; the list is passed as usedParams, and the variable name inparams holds either
        // kind.
        DynamicObject currentFilterRow = this.getModel().getEntryEntity("filterentry").get(model.getEntryCurrentRowIndex("filterentry"));
        List<String> inparams = new ArrayList<>(0);
        if (isInput) {
            DynamicObjectCollection collection = currentFilterRow.getDynamicObjectCollection("paramentry");
            inparams = collection.stream().filter(o-> EmptyUtil.isNoEmpty(o.getString("inparam"))).map(o->o.getString("inparam")).collect(Collectors.toList());
        } else {
            DynamicObjectCollection collection = currentFilterRow.getDynamicObjectCollection("promptoutentry");
            inparams = collection.stream().filter(o-> EmptyUtil.isNoEmpty(o.getString("outparam"))).map(o->o.getString("outparam")).collect(Collectors.toList());

        }
        Long promptId = prompt.getLong("id");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("fcs_promptparamsel");
        if (isInput) {
            // paramType tells the picker whether to list the prompt's input or output variables;
            // the close key stays inparam or outparam, so closedCallBack writes the result into
            // the matching subentry.
            showParameter.getCustomParams().put("paramType", "input");
        } else {
            showParameter.getCustomParams().put("paramType", "output");
        }
        showParameter.getCustomParams().put("promptId", promptId);
        showParameter.getCustomParams().put("usedParams", inparams);
        showParameter.setCloseCallBack(new CloseCallBack(this,key));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(showParameter);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the first change in the change set is read, which gives the new value for
        // single-field edits.
        ChangeData changeData = e.getChangeSet()[0];
        String name = e.getProperty().getName();
        IDataModel model = this.getModel();
        if ("checkway".equals(name)) {
            // Changing checkway discards every filterentry row, together with its subentries, and
            // creates one fresh row; for CONTENT the new row's flobject is set to the appbill, so
            // the screened object is the application bill itself.
            model.deleteEntryData("filterentry");
            Object newValue = changeData.getNewValue();
            model.batchCreateNewEntryRow("filterentry", 1);
            if(RiskCheckScopeEnum.CONTENT.getValue().equals(newValue)){
                model.setValue("flobject",model.getValue("appbill"), 0);
            }
        } else if ("parambill".equals(name)) {
            // A parambill change recomputes the paramfield value and lock for the current
            // paramentry row.
            setParamFieldValue4ParamBillChange();
        } else if ("aitype".equals(name)) {
            // When aitype is "B", output mapping rows are generated. For any aitype value the
            // prompt fields become required only when it is "B", and the customfact rows are added
            // when it is "B" and removed otherwise.
            String newValue = changeData.getNewValue().toString();
            if ("B".equals(newValue)) {
                setFieldMapPolicy();
            }
            boolean newValBol = "B".equals(newValue);
            setPromptFieldMustInput(newValBol);
            handleCustomfactVisible(newValBol);
        } else if ("aicheck".equals(name)) {
            // aicheck follows the same pattern as aitype: turning it on generates mapping rows and
            // adds the customfact rows, and turning it off makes the prompt fields optional again
            // and deletes those rows.
            boolean newValue = Boolean.parseBoolean(changeData.getNewValue().toString());
            if (newValue) {
                setFieldMapPolicy();
            }
            setPromptFieldMustInput(newValue);
            handleCustomfactVisible(newValue);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        Object returnData = e.getReturnData();
        // A null return value, as when a picker is closed without a choice, leaves the model
        // unchanged.
        if(Objects.nonNull(returnData)){
            String actionId = e.getActionId();
            IDataModel model = this.getModel();
            if ("paramfield".equals(actionId)) {
                // 逻辑参数-字段值
                int row = model.getEntryCurrentRowIndex("filterentry");
                int subRow = this.getModel().getEntryCurrentRowIndex("paramentry");
                if (EmptyUtil.isNotBlank(returnData.toString())) {
                    // The field picker returns comma-separated keys and only the first is stored;
                    // for a return of "billno,entry.amount" the paramfield becomes "billno".
                    String[] split = StringUtils.split(returnData.toString(),",");
                    model.setValue("paramfield",split[0],subRow,row);
                }
            } else if ("flconditionname".equals(actionId)) {
                // 应用单据筛选
                setFilterEntryExpression("flconditionname","flcondition_tag",e);
            } else if ("flobjscopname".equals(actionId)) {
                // 筛查对象筛选
                setFilterEntryExpression("flobjscopname","flobjscope_tag",e);
            } else if ("inparam".equals(actionId)) {
                // The prompt parameter picker returns a DynamicObject carrying var and var_name,
                // which the setters below copy into the current subentry row.
                setPromptInParamEntry((DynamicObject)returnData);
            } else if ("outparam".equals(actionId)) {
                setPromptOutParamEntry((DynamicObject)returnData);
            }
        }
    }

    private void setFilterEntryExpression(String descKey, String tagKey, ClosedCallBackEvent evt) {
        IDataModel model = this.getModel();
        int row = model.getEntryCurrentRowIndex("filterentry");
        // Parses the returned JSON into a CRCondition, stores the raw JSON in the tag field of the
        // current filterentry row, and stores its translated expression in the description field.
        // A blank return leaves both fields unchanged.
        String condition = (String) Optional.ofNullable(evt.getReturnData()).map(Objects::toString).orElse(null);
        if (StringUtils.isNotBlank(condition)) {
            CRCondition filterObj = (CRCondition)SerializationUtils.fromJsonString(condition, CRCondition.class);
            model.setValue(tagKey, condition, row);
            String desp = "";
            // When the translated expression is blank after trimming, the description is stored as
            // an empty string; otherwise it is cut to MAX_FILTER_DESC characters.
            if (StringUtils.isNotEmpty(filterObj.getExprTran().trim())) {
                desp = filterObj.getExprTran();
            }
            if (desp.length() > MAX_FILTER_DESC) {
                desp = desp.substring(0, MAX_FILTER_DESC);
            }
            model.setValue(descKey, desp);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Without an operation result the operation counts as failed, so the view is neither
        // returned nor closed.
        boolean isSuccess = null != args.getOperationResult() && args.getOperationResult().isSuccess();
        // A successful save returns the new record's id to the parent form and closes this form.
        // After newentryfilter, the new filter row gets generated output mappings when aicheck is
        // on or aitype is "B", matching the propertyChanged rules.
        if(isSuccess && "save".equals(args.getOperateKey())){
            IDataModel model = this.getModel();
            Object dataId = model.getDataEntity().get("id");
            getView().returnDataToParent(dataId);
            getView().close();
        } else if ("newentryfilter".equals(args.getOperateKey())){
            boolean aiCheck = (Boolean) getModel().getValue("aicheck");
            String aiType = (String) getModel().getValue("aitype");
            if (aiCheck || "B".equals(aiType)) {
                setFieldMapPolicy();
            }
        }
    }

    /**
     * 设置提示词输入参数
     * @param inParam
     */
    private void setPromptInParamEntry(DynamicObject inParam) {
        IDataModel model = this.getModel();
        int row = model.getEntryCurrentRowIndex("filterentry");
        int subRow = this.getModel().getEntryCurrentRowIndex("paramentry");
        // Copies the chosen variable's var and var_name into inparam and inparamname of the
        // current paramentry row under the current filterentry row; an empty object writes
        // nothing.
        if (EmptyUtil.isNotBlank(inParam)) {
            model.setValue("inparam",inParam.getString("var"),subRow,row);
            model.setValue("inparamname",inParam.getString("var_name"),subRow,row);
        }
    }

    /**
     * 设置提示词输出参数
     * @param inParam
     */
    private void setPromptOutParamEntry(DynamicObject inParam) {
        IDataModel model = this.getModel();
        int row = model.getEntryCurrentRowIndex("filterentry");
        // Same as the input setter but aimed at the current promptoutentry row, filling outparam
        // and outparamname.
        int subRow = this.getModel().getEntryCurrentRowIndex("promptoutentry");
        if (EmptyUtil.isNotBlank(inParam)) {
            model.setValue("outparam",inParam.getString("var"),subRow,row);
            model.setValue("outparamname",inParam.getString("var_name"),subRow,row);
        }
    }

    /**
     * 设置提示词相关字段的必填性
     * @param isMust
     */
    private void setPromptFieldMustInput(boolean isMust) {
        // prompt and outparam are always required together or optional together; checkParam and
        // checkParam4AICheck separately check that outparam is filled.
        if(isMust){
            TmcViewInputHelper.registerMustInput(this.getView(),true,"prompt","outparam");
        } else {
            TmcViewInputHelper.registerMustInput(this.getView(),false,"prompt","outparam");
        }
    }

    /**
     * 自动生成字段映射-行
     */
    protected void setFieldMapPolicy(){
        // Appends promptoutentry rows that map output fields of fcs_errordata onto the chosen
        // filter row. Only visitField names not yet used as errorfield qualify, and then only
        // fields that are convertible and supported by EntityParseHelper, sorted with
        // FieldSeqComparator. For TRADE_ONESELF with no output rows yet, a leading "score" row is
        // added. Example: with errordesc already mapped, only errordescdetail can get a new row,
        // if it passes the checks.
        List<String> notAddVisitField = new ArrayList<>(0);
        boolean isFirstOpen = true;
        // 确定当前筛选行
		DynamicObjectCollection filterCols = this.getModel().getEntryEntity("filterentry");
		DynamicObject filterRow = null;
		// With a single filter row that row is used directly; otherwise the first selected grid
		// row is used, and with nothing selected the method returns without change.
		if (filterCols.size() == 1) {
			filterRow = this.getModel().getEntryEntity("filterentry").get(0);
		} else {
			int[] selectRows = ((EntryGrid) this.getControl("filterentry")).getSelectRows();
			filterRow = ArrayUtils.isNotEmpty(selectRows) ? this.getModel().getEntryEntity("filterentry").get(selectRows[0]) : null;
		}
		if (filterRow == null) {
			return;
		}
		DynamicObjectCollection promptOPCol = filterRow.getDynamicObjectCollection("promptoutentry");
        List<String> pLst = promptOPCol.stream().map(o -> o.getString("errorfield")).collect(Collectors.toList());
        // notAddVisitField ends up as visitField minus every errorfield already in promptoutentry,
        // which is the set of names still free to map.
        notAddVisitField = visitField.stream().filter(o -> !pLst.contains(o)).collect(Collectors.toList());
        // 目标单据实体主类型
        MainEntityType destEntityType = this.getMainType();
        List<IDataEntityProperty> allFields = new ArrayList<>();
        int allFieldCount = 0;
        // getAllEntities covers the main entity and its entries, so every field with a qualifying
        // name is considered, wherever it is declared.
        for (EntityType entityType : destEntityType.getAllEntities().values()) {
            for (IDataEntityProperty property : entityType.getFields().values()) {
                // 只处理尚未映射的输出字段
                if (!notAddVisitField.contains(property.getName())) {
                    continue;
                }
                // 目标单据值字段支持被转换为源单据值字段
                if (!(property instanceof IFieldHandle) || !((IFieldHandle) property).isConvertTote()) {
                    continue;
                }
                // 判断字段类型是否支持转换
                if (!EntityParseHelper.isSupportConvField(destEntityType, property)) {
                    continue;
                }
                allFields.add(property);
				allFieldCount ++;
            }
        }
        // 按照目标单据字段顺序排序
        allFields.sort(new FieldSeqComparator(destEntityType));
        String screenitem = (String) this.getModel().getValue("screenitem");
		// rowCount is taken before any rows are created, so the decision to add the score row
		// depends only on the promptoutentry rows that existed before this call.
		int rowCount = this.getModel().getEntryRowCount("promptoutentry");
        int rowIndex = rowCount;
		if(rowCount == 0 && ScreenItemEnum.TRADE_ONESELF.getValue().equals(screenitem)){
            allFieldCount += 1;
        }
		if(allFieldCount > 0){
			// One row is created for each mapped field plus the optional score row; when the count
			// is zero no rows are created and the loop below does nothing.
			this.getModel().batchCreateNewEntryRow("promptoutentry",allFieldCount);
		}
        // 建立字段映射
        int row = this.getModel().getEntryCurrentRowIndex("filterentry");
        // 内规则必填字段
        if(rowCount == 0 && ScreenItemEnum.TRADE_ONESELF.getValue().equals(screenitem)){
            // Values are written from the first new promptoutentry row under the current filterentry
            // row; the score row takes it and the field rows follow it.
            this.getModel().setValue("errorfield","score",rowIndex, row);
            this.getModel().setValue("errorfieldname", ResManager.loadKDString("评分","FCS-D-167374","tmc-fcs-formplugin",new Object[0]), rowIndex, row);
            rowIndex++;
        }
        for (IDataEntityProperty property : allFields) {
            DynamicProperty field = (DynamicProperty)property;
            // 该字段在目标单据中的字段key
            String targetFieldKey = field.getName();
            // errorfield receives the field key in fcs_errordata and errorfieldname its display
            // name, one row per field in sorted order.
            this.getModel().setValue("errorfield",targetFieldKey,rowIndex, row);
            this.getModel().setValue("errorfieldname", field.getDisplayName(), rowIndex, row);
            rowIndex += 1;
        }
    }

    /**
     * 控制扩展字段一和扩展字段二的可录入信息
     * @param isLLm
     */
    private void handleCustomfactVisible(boolean isLLm){
        // Picks the filter row the same way setFieldMapPolicy does: the only row, or else the
        // first selected row; with nothing selected it returns without change.
        DynamicObjectCollection filterCols = this.getModel().getEntryEntity("filterentry");
        DynamicObject filterRow = null;
        if (filterCols.size() == 1) {
            filterRow = this.getModel().getEntryEntity("filterentry").get(0);
        } else {
            // 如果当前有选择的行，以选择的行为准
            int[] selectRows = ((EntryGrid) this.getControl("filterentry")).getSelectRows();
            filterRow = ArrayUtils.isNotEmpty(selectRows) ? this.getModel().getEntryEntity("filterentry").get(selectRows[0]) : null;
        }
        if (filterRow == null) {
            return;
        }
        DynamicObjectCollection paramCols = filterRow.getDynamicObjectCollection("paramentry");
        // Collects the indexes of the paramentry rows whose param is customfact1 or customfact2;
        // these indexes are used both for locking and for deletion.
        int[] indexArr = IntStream.range(0, paramCols.size()).filter(i ->
                "customfact1".equals(paramCols.get(i).getString("param")) || "customfact2".equals(paramCols.get(i).getString("param"))
                ).toArray();
        for (int index = 0; index < indexArr.length; index++) {
            int paramIdx = indexArr[index];
            String customfact = paramCols.get(paramIdx).getString("param");
            if("customfact1".equals(customfact) || "customfact2".equals(customfact)){
                // parambill is disabled on those rows, so the application bill preset when they
                // were added cannot be changed by the user.
                this.getView().setEnable(false, paramIdx , "parambill");
            }
        }
        // When isLLm is true and no customfact rows exist yet, two rows are appended with
        // parambill preset to the application bill, so repeated toggling never adds a second pair.
        // When isLLm is false any existing pair is deleted.
        if (isLLm) {
            if (indexArr != null && indexArr.length == 0) {
                BillShowParameter parameter = (BillShowParameter) this.getView().getFormShowParameter();
                // The appbill custom parameter, the same value seeded into the appbill field in
                // beforeBindData, is used as the primary key for loading the bos_billmainentity
                // record.
                String appbillNum = parameter.getCustomParam("appbill");
                DynamicObject appbillDy = BusinessDataServiceHelper.loadSingleFromCache(appbillNum,"bos_billmainentity");
                addParamEntry(paramCols,"customfact1",ResManager.loadKDString("扩展字段一","RiskDiagItemEdit_31","tmc-fcs-formplugin",new Object[0]), appbillDy);
                addParamEntry(paramCols,"customfact2",ResManager.loadKDString("扩展字段二","RiskDiagItemEdit_32","tmc-fcs-formplugin",new Object[0]), appbillDy);
            }
        } else {
            if (indexArr != null && indexArr.length > 0) {
                this.getModel().deleteEntryRows("paramentry", indexArr);
            }
        }
        // Refreshes the paramentry grid so that the added or deleted rows and the disabled
        // parambill cells show at once.
        this.getView().updateView("paramentry");
    }

    /**
     * 校验参数所有情况
     * @return
     */
    private boolean checkParamAll() {
        // All three checks are evaluated before combining, so each failing check shows its own
        // notification; the result is true only when every check passes.
        boolean aiTypeB = checkParam();
        boolean aiCheckB = checkParam4AICheck();
        boolean canOpenAICheck = checkCanOpenAICheck();
        return aiTypeB && aiCheckB && canOpenAICheck;
    }

    /**
     * 校验LLM结果映射逻辑参数和变量
     * @return
     */
    private boolean checkParam() {
        boolean result = true;
        String aiType = this.getModel().getDataEntity().getString("aitype");
        // Only aitype "A" skips this check; every other value, blank included, needs the desc and
        // business inputs and the output variables.
        if("A".equals(aiType)){
            return result;
        }
        // Only the first filterentry row is checked, unlike checkParam4AICheck which walks every
        // row.
        DynamicObject filterRow = this.getModel().getEntryEntity("filterentry").get(0);
        DynamicObjectCollection paramentryColl = filterRow.getDynamicObjectCollection("paramentry");
        DynamicObjectCollection promptoutentryColl = filterRow.getDynamicObjectCollection("promptoutentry");
        // 判断两个逻辑参数上是否有值
        List<DynamicObject> paramCol = paramentryColl.stream().filter(o -> ("desc".equals(o.getString("param")) || "business".equals(o.getString("param")))
                && !EmptyUtil.isBlank(o.getString("inparam"))).collect(Collectors.toList());
        if(paramCol.size() < 2){
            result = false;
            this.getView().showTipNotification(ResManager.loadKDString("LLM背离主业筛查，必须映射“desc”和“business”特征（参数）的“变量（输入）”字段值。",
                    "FCS-D-232261","tmc-fcs-formplugin",new Object[0]));
            return result;
        }

        // With both inputs mapped, the outcome depends only on every promptoutentry row having an
        // outparam.
        result = checkOutParam4AI(promptoutentryColl);
        return result;
    }

    /**
     * 校验开启AI判定参数
     * @return
     */
    private boolean checkParam4AICheck(){
        boolean result = true;
        boolean aiCheck = this.getModel().getDataEntity().getBoolean("aicheck");
        // With aicheck off the check passes. Otherwise every filterentry row is checked, and the
        // first failure stops the loop so that only one notification is shown.
        if(!aiCheck){
            return result;
        }
        DynamicObjectCollection filterCols = this.getModel().getEntryEntity("filterentry");
        for (DynamicObject filterRow : filterCols) {
            DynamicObjectCollection paramentryColl = filterRow.getDynamicObjectCollection("paramentry");
            DynamicObjectCollection promptoutentryColl = filterRow.getDynamicObjectCollection("promptoutentry");
            // 判断三个逻辑参数上是否有值
            List<DynamicObject> paramCol = paramentryColl.stream().filter(o -> (
                    "orgCheckLeft".equals(o.getString("param")) || "orgCheckRight".equals(o.getString("param")) ||
                            "relationShipField".equals(o.getString("param"))
                    )
                    && !EmptyUtil.isBlank(o.getString("inparam"))).collect(Collectors.toList());
            // All three of orgCheckLeft, orgCheckRight and relationShipField need a non-blank
            // inparam; with only two of them mapped the count is 2 and the item is rejected.
            if(paramCol.size() < 3){
                result = false;
                this.getView().showTipNotification(ResManager.loadKDString("开启AI判定，特征（参数）中“orgCheckLeft”、“orgCheckRight”、“relationShipField”必须映射变量（输入）。",
                        "FCS-D-321718","tmc-fcs-formplugin",new Object[0]));
                break;
            }
            result = checkOutParam4AI(promptoutentryColl);
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * Fails when any output row has an empty outparam; an empty collection has nothing to reject
     * and passes.
     */
    private boolean checkOutParam4AI(DynamicObjectCollection promptoutentryColl) {
        boolean result = true;
        List<DynamicObject> collect = promptoutentryColl.stream()
                .filter(o -> EmptyUtil.isEmpty(o.getString("outparam"))).collect(Collectors.toList());
        if (collect.size() > 0) {
            result = false;
            this.getView().showTipNotification(ResManager.loadKDString("请选择“变量（输出）”字段值。","FCS-D-570527","tmc-fcs-formplugin",new Object[0]));
        }
        return result;
    }

    /**
     * For each filter row that has a relationShipField parameter, and only while aicheck is on,
     * that row's parambill must be fcs_riskcompany. A missing parambill is read as an empty number
     * and therefore fails, and rows without the parameter are skipped.
     */
    private boolean checkCanOpenAICheck() {
        boolean result = true;
        DynamicObjectCollection filterCols = this.getModel().getEntryEntity("filterentry");
        for (DynamicObject currentRow : filterCols) {
            DynamicObjectCollection collection = currentRow.getDynamicObjectCollection("paramentry");
            Optional<DynamicObject> first = collection.stream().filter(o -> "relationShipField".equals(o.getString("param"))).findFirst();
            if (!first.isPresent()) {
                continue;
            }
            DynamicObject rfRow = first.get();
            DynamicObject bilObj = rfRow.getDynamicObject("parambill");
            String rsForm = EmptyUtil.isEmpty(bilObj) ? "" : bilObj.getString("number");
            boolean aiCheck = this.getModel().getDataEntity().getBoolean("aicheck");
            if (!"fcs_riskcompany".equals(rsForm) && aiCheck) {
                result = false;
                this.getView().showTipNotification(ResManager.loadKDString("开启“AI判定”，请将“关联关系”特征值映射为标品表单“企业间关系链接”。",
                        "FCS-E-432446","tmc-fcs-formplugin",new Object[0]));
                break;
            }
        }
        return result;
    }

    /**
     * 设置“关联关系”录入信息
     */
    private void setParamFieldValue4ParamBillChange() {
        // Works on the current paramentry row. For relationShipField mapped to fcs_riskcompany the
        // paramfield is fixed to relationlink.relationpath and disabled; for any other combination
        // it is cleared and enabled, so changing the bill on any row drops that row's previously
        // chosen field.
        int rowIdx = this.getModel().getEntryCurrentRowIndex("filterentry");
        int subRowIdx = this.getModel().getEntryCurrentRowIndex("paramentry");
        DynamicObjectCollection filterCollection = this.getModel().getEntryEntity("filterentry");
        DynamicObject currentRow = filterCollection.get(rowIdx);
        DynamicObjectCollection collection = currentRow.getDynamicObjectCollection("paramentry");
        DynamicObject subRow = collection.get(subRowIdx);
        String param = subRow.getString("param");
        DynamicObject parambillDym = subRow.getDynamicObject("parambill");
        String parambill = EmptyUtil.isEmpty(parambillDym) ? "" : parambillDym.getString("number");
        if ("relationShipField".equals(param) && "fcs_riskcompany".equals(parambill)) {
            // The value is set directly on the row object rather than through model.setValue,
            // which is why the updateView calls below are needed to show it.
            subRow.set("paramfield","relationlink.relationpath");
            this.getView().setEnable(false,subRowIdx, "paramfield");
        } else {
            subRow.set("paramfield",null);
            this.getView().setEnable(true,subRowIdx, "paramfield");
        }
        this.getView().updateView("paramfield", subRowIdx,rowIdx);
        this.getView().updateView("parambill", subRowIdx,rowIdx);
    }

    /**
     * “关联关系”映射为企业间关系链接时，锁定其字段值
     */
    private void setRelShipParamFieldEnable(int parentRowIdx) {
        // Only ever disables paramfield on the first relationShipField row when its bill is
        // fcs_riskcompany; it never re-enables, because afterBindData and entryRowClick call it
        // only to restore a lock that the view does not keep.
        DynamicObjectCollection filterCollection = this.getModel().getEntryEntity("filterentry");
        DynamicObject currentRow = filterCollection.get(parentRowIdx);
        if (EmptyUtil.isNoEmpty(currentRow)) {
            DynamicObjectCollection collection = currentRow.getDynamicObjectCollection("paramentry");
            Optional<DynamicObject> first = collection.stream().filter(o -> "relationShipField".equals(o.getString("param"))).findFirst();
            if (first.isPresent()) {
                DynamicObject subRow = first.get();
                DynamicObject paramBillDym = subRow.getDynamicObject("parambill");
                String paramBill = EmptyUtil.isEmpty(paramBillDym) ? "" : paramBillDym.getString("number");
                if("fcs_riskcompany".equals(paramBill)){
                    // indexOf on the collection gives that row's position, which setEnable and
                    // updateView need as the subentry index.
                    int subRowIdx = collection.indexOf(first.get());
                    this.getView().setEnable(false,subRowIdx, "paramfield");
                    this.getView().updateView("paramfield", subRowIdx,parentRowIdx);
                }
            }
        }
    }

    /**
     * fcs_errordata is the destination entity for output mappings; a visitField name can be mapped
     * only if it is a field of this entity that passes the conversion checks.
     */
    private MainEntityType getMainType() {
        return EntityMetadataCache.getDataEntityType("fcs_errordata");
    }
}
