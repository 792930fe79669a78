/*
 * Drives a confirmation form for bills that were flagged as suspected duplicates. On creation it
 * loads every suspect record for the passed bills, fills one card per bill, and caches a map from
 * bill to its tab groups of suspect bill ids. Clicking a card closes the previously opened tabs
 * and reopens one tab per group. Confirming moves the wizard to the disclaimer step. Submitting,
 * auditing or closing returns the bill ids, split by confirmation state, to the parent view as
 * JSON. The page cache carries the shared state between events: the result map, the open tab page
 * ids and the "operate" flag.
 */
package kd.tmc.fcs.formplugin.suspect;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.tmc.utils.helper.SuspectConfirmHelper;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 重复确认客户端插件：以左侧卡片形式展示所有的重复单据，勾选单据后“确认并继续”操作按钮可用，点击之后进入免责声明签署页面；
 * 右侧页签根据所选单据的重复单据类型的不同，展示该类型下的疑似重复数据，让用户签署免责声明后确认。
 */
public class SuspectConfirmSimplePlugin extends AbstractFormPlugin implements RowClickEventListener, HyperLinkClickListener {

    private static final Log logger = LogFactory.getLog(SuspectConfirmSimplePlugin.class);
    /**
     * Aliases the suspectentry columns to short names, so rows are later read with
     * getLong("billid"), getLong("suspectbillid") and getString("suspectbillno") instead of the
     * dotted paths.
     */
    private static final String SELECTFIELDS = "id,billno,billid,billentity,suspectentry.suspectbillentity suspectbillentity,suspectentry.suspectbillid suspectbillid,"
            + "suspectentry.suspectbillno suspectbillno,suspectset.number,suspectset.mainorgfield,suspectset.bizdatefield,destdescribe";


    private static final String SUSPECTRESULTDATA = "suspectResultData";
    private static final String SUSPECTDATA = "suspectData";
    private static final String BILLIDANDNUMBER = "billidandnumber";
    private static final String OPENPAGEIDS = "openPageIds";

    private static final String FCS_INCONTAINE_FROM = "fcs_incontaine_from";
    private static final String SUSPECT_TABAP = "suspect_tabap";

    /**
     * Joins entity number, suspect set number and description into one group key. It is also
     * passed to String.split, which treats it as a regex; it holds no regex metacharacters, so it
     * matches literally.
     */
    private static final String SPLIT = "-,-";

    @Override
    public void registerListener(EventObject e) {
        // Row clicks highlight a card and switch the tabs on the right; hyperlink clicks on a
        // card's bill number open that bill.
        CardEntry cardEntry = this.getControl("bizcardentry");
        cardEntry.addRowClickListener(this);
        cardEntry.addHyperClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        getModel().setValue("warntips", SuspectConfirmHelper.getConfirmWarnTips());
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // The caller passes "billid" as a JSON array and "billentity" as the entity number. Each
        // array element is converted through toString before Long.parseLong, so both numeric and
        // string ids are accepted.
        JSONArray billIds = formShowParameter.getCustomParam("billid");
        String billentity = formShowParameter.getCustomParam("billentity");
        if (EmptyUtil.isNoEmpty(billentity) && billIds != null) {
            Set<Long> billIdSet = billIds.stream().mapToLong(s -> Long.parseLong(s.toString())).boxed().collect(Collectors.toSet());

            // 获取这些单据下的所有重复数据
            DynamicObjectCollection suspectBills = SuspectConfirmHelper.getRealSuspectDatas(billentity, billIdSet, SELECTFIELDS);

            // 左侧cardEntry添加单据信息
            fillCardEntry(billentity, billIdSet, suspectBills);

            setDisclaimer();

            // Groups suspect rows by bill. For example, rows (1,5), (1,6) and (2,5) become
            // {1:{5,6}, 2:{5}}; after the loop below adds each bill itself they are {1:{1,5,6},
            // 2:{2,5}}.
            Map<Long, Set<Long>> billIdFoundSuspectBillIdMap = suspectBills.stream().collect(Collectors.groupingBy(s -> s.getLong("billid"),
                    Collectors.mapping(s -> s.getLong("suspectbillid"), Collectors.toSet())));

            // 每个单据的重复单据集合中加入单据自身
            for(Map.Entry<Long, Set<Long>> entry : billIdFoundSuspectBillIdMap.entrySet()){
                billIdFoundSuspectBillIdMap.get(entry.getKey()).add(entry.getKey());
            }

            //key:billId或suspectbillid, value:对应单据所在重复分组的描述
            Map<Long, Set<String>> suspectBillIdFoundSuspectDescribeMap = new HashMap<>(16);

            // key：billId或suspectbillid, value:对应单据的number
            Map<Long, String> billIdAndNumber = new HashMap<>(16);
            // Each record links two bills. Both ids get their bill number, and both get the group
            // key built from their own entity side, so either bill can later be placed under the
            // right tab.
            for(DynamicObject suspectBill : suspectBills){
                Long billId = suspectBill.getLong("billid");
                Long suspectBillId = suspectBill.getLong("suspectbillid");
                String billno = suspectBill.getString("billno");
                String suspectBillno = suspectBill.getString("suspectbillno");
                String suspectDescribe = getGroupDescribe(suspectBill, "suspectbillentity");
                String billDescribe = getGroupDescribe(suspectBill, "billentity");
                billIdAndNumber.put(billId, billno);
                billIdAndNumber.put(suspectBillId, suspectBillno);
                suspectBillIdFoundSuspectDescribeMap.computeIfAbsent(billId, v->new HashSet<>()).add(billDescribe);
                suspectBillIdFoundSuspectDescribeMap.computeIfAbsent(suspectBillId, v->new HashSet<>()).add(suspectDescribe);
            }


            //key:billId, value:map(key：suspectbillentity-,-number-,-describe  value:suspectbillid集合)
            Map<Long, Map<String, Set<Long>>> resultMap = suspectBills.stream().filter(s -> billIdSet.contains(s.getLong("billid")) && EmptyUtil.isNoEmpty(s.getString("suspectset.number")) && EmptyUtil.isNoEmpty(s.getString("destdescribe")))
                    .collect(Collectors.groupingBy(s -> s.getLong("billid"),Collectors.groupingBy(s -> s.getString("suspectbillentity")+ SPLIT + s.getString("suspectset.number") + SPLIT + s.getString("destdescribe"),
                            Collectors.mapping(s -> s.getLong("suspectbillid"), Collectors.toSet()))));


            Map<Long, Set<Long>> suspectIdOfBillId = billIdFoundSuspectBillIdMap.entrySet().stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, entry -> new HashSet<>(entry.getValue())));
            // For each requested bill, every group set that contains it is merged into its own
            // set, so indirect duplicates show too. For example, if bill 1's set is {1,2,5}, bill
            // 2's set {2,7} grows to {2,7,1,5}.
            for(Long billId : billIdSet){

                // 合并所有包含该单据的重复单据集合
                for (Map.Entry<Long, Set<Long>> entry : billIdFoundSuspectBillIdMap.entrySet()) {
                    if (entry.getValue().contains(billId)){
                        suspectIdOfBillId.get(billId).addAll(entry.getValue());
                    }
                }

                // This map is the same instance held in resultMap, so the ids added below reach
                // the cached value; a bill without a grouped row of its own gets an empty one.
                Map<String, Set<Long>> suspectDatas = resultMap.computeIfAbsent(billId, k -> new HashMap<>(16));
                Set<Long> suspectIds = suspectIdOfBillId.get(billId);

                for(Long id : suspectIds){
                    if (billId.equals(id)){
                        // 跳过单据自身
                        continue;
                    }
                    // An id reached only through another bill is filed under every group
                    // description recorded for it, which may add tabs that the direct rows did not
                    // produce.
                    Set<String> suspectDescribes = suspectBillIdFoundSuspectDescribeMap.get(id);

                    if(EmptyUtil.isNoEmpty(suspectDescribes)){
                        for(String suspectDescribe : suspectDescribes){
                            suspectDatas.computeIfAbsent(suspectDescribe, k->new HashSet<>(16)).add(id);
                        }
                    }
                }
            }

            // 暂存重复数据
            Set<Object> suspectBillIds = suspectBills.stream().map(s -> s.getLong("id")).collect(Collectors.toSet());
            String suspectBillIdsString = suspectBillIds.stream().map(Object::toString).collect(Collectors.joining(","));
            getModel().setValue("supectbillid_tag", suspectBillIdsString);
            getView().getPageCache().put(SUSPECTDATA, suspectBillIdsString);
            // The page cache holds strings only, so the maps are serialized to Base64.
            // showSuspectDataFormAfterClick deserializes the result map on every card click.
            getView().getPageCache().put(BILLIDANDNUMBER, SerializationUtils.serializeToBase64(billIdAndNumber));
            getView().getPageCache().put(SUSPECTRESULTDATA, SerializationUtils.serializeToBase64(resultMap));

            //选中第一个单据，展示其重复数据
            selectOneCard(0);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        // 有选中的单据时“确认并继续”才能够点击
        getView().setEnable(checkSelectedCard(), "btnconfirmandcontinue");
        // Submit and audit stay hidden until "confirmandcontinue" succeeds; afterDoOperation then
        // shows exactly one of them.
        getView().setVisible(false, "btnconfirmandsubmit", "btnconfirmandaudit");
        String mainText = (String) getModel().getValue("maintext");
        // 没有免责声明就不能点击“我同意”
        getView().setEnable(EmptyUtil.isNoEmpty(mainText), "agree");
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        Object source = evt.getSource();
        if (source instanceof CardEntry) {
            String entryKey = ((CardEntry) source).getEntryKey();
            if ("bizcardentry".equals(entryKey)) {
                // All cards are reset to the unselected background first, because the previously
                // highlighted row is not tracked.
                CardEntry cardEntryControl = getView().getControl(entryKey);
                DynamicObjectCollection cardEntrys = getModel().getEntryEntity(entryKey);

                // 先将所有卡片重置为未选中样式
                for(int index = 0; index < cardEntrys.size(); index++){
                    cardEntryControl.setCustomProperties(entryKey, index, Collections.singletonMap("clicklabel", Collections.singletonMap("bc", "#FFFFFF")));
                    cardEntryControl.setCustomProperties(entryKey, index, Collections.singletonMap("totalcardentryflexpanelap", Collections.singletonMap("bc", "#FFFFFF")));
                }

                // 给被选中的行添加为被选中的样式,并展示该行的重复单据数据
                selectOneCard(evt.getRow());
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        switch (key) {
            case "select":
                // 有勾选的单据时才允许点击“确认并继续”按钮
                getView().setEnable(checkSelectedCard(), "btnconfirmandcontinue");
                break;
            case "agree":
                // Each button stays disabled until "agree" is ticked; unticking disables both
                // again.
                Boolean agree = (Boolean) getModel().getValue("agree");
                // 勾选“我同意”之后才允许点击“确认并提交”或“确认并审核”
                getView().setEnable(agree, "btnconfirmandsubmit", "btnconfirmandaudit");
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        switch (operateKey) {
            case "confirmandsubmit":
            case "confirmandaudit":
                // The submit or audit operation receives the bill entity and the cached
                // SUSPECTDATA value as option variables, for the operation's server side to read.
                String billentity = getView().getFormShowParameter().getCustomParam("billentity");
                OperateOption option = op.getOption();
                option.setVariableValue("bizbillentity", billentity);
                option.setVariableValue("suspectbillid", getView().getPageCache().get(SUSPECTDATA));
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        switch (operateKey){
            // 点击“确认并继续”按钮将右边面板切换到重复单据信息的签署界面
            case "confirmandcontinue":
                Tab tabap = this.getControl("tabap");
                tabap.activeTab("disclaimertap");
                getView().setVisible(false, "btnconfirmandcontinue");
                // The choice rests on any card having needaudit, regardless of whether that card
                // is selected.
                boolean existNeedAuditBill = existNeedAuditBill();
                // 如果存在需要审核的重复单，那么就需要展示“确认并提交”按钮
                getView().setVisible(existNeedAuditBill, "btnconfirmandsubmit");
                // 如果不存在需要审核的重复单，那么就需要展示“确认并审核”按钮
                getView().setVisible(!existNeedAuditBill, "btnconfirmandaudit");
                // 还没有同意之前，“确认并提交”和“确认并审核”都不能点击
                getView().setEnable(false, "btnconfirmandsubmit", "btnconfirmandaudit");
                Wizard wizard = this.getControl("wizardap");
                // Moves the wizard to step index 1, the signing step, and swaps the top warning
                // text to the signing tips.
                Map<String, Object> currentStepMap = Collections.singletonMap("currentStep", 1);
                wizard.setWizardCurrentStep(currentStepMap);
                getModel().setValue("warntips", SuspectConfirmHelper.getSignWarnTips());
                break;
            case "confirmandaudit":
                confirmAndAuditReturnDataToParentView();
                break;
            case "confirmandsubmit":
                confirmAndSubmitReturnDataToParentView();
                break;
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt){
        String fieldName = evt.getFieldName();
        if("bizbillno".equals(fieldName)){
            int rowIndex = evt.getRowIndex();
            DynamicObjectCollection cardEntity = getModel().getEntryEntity("bizcardentry");
            DynamicObject card = cardEntity.get(rowIndex);
            Long bizBillId = card.getLong("bizbillid");
            String billentity = getView().getFormShowParameter().getCustomParam("billentity");
            // Opens the clicked card's business bill read-only in a modal; nothing opens when the
            // id or the entity is empty.
            if(EmptyUtil.isNoEmpty(bizBillId) && EmptyUtil.isNoEmpty(billentity)){
                BillShowParameter parameter = new BillShowParameter();
                parameter.setStatus(OperationStatus.VIEW);
                parameter.setPkId(bizBillId);
                parameter.setFormId(billentity);
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                getView().showForm(parameter);
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e){
        // The confirm methods set "operate" to "confirm" before closing. Without that, this
        // handler would return data to the parent a second time with a different split.
        String operate = getView().getPageCache().get("operate");
        if(!"confirm".equals(operate)){
            Map<String, Object> returnData = new HashMap<>(16);
            DynamicObjectCollection cardEntrys = getModel().getEntryEntity("bizcardentry");

            // 未确认就关闭时，按是否存在审核中的重复确认单区分单据
            Set<Long> noExsitAuditingBillIds = cardEntrys.stream().filter(s -> !s.getBoolean("existauditingbill")).map(s -> s.getLong("bizbillid")).collect(Collectors.toSet());
            Set<Long> exsitAuditingBillIds = cardEntrys.stream().filter(s -> s.getBoolean("existauditingbill")).map(s -> s.getLong("bizbillid")).collect(Collectors.toSet());
            returnData.put("notConfirmBilllIds", noExsitAuditingBillIds);
            returnData.put("auditingBillIds", exsitAuditingBillIds);
            returnDataToParentView(returnData);
        }
    }

    /** 选中第几个单据，展示该单据下的重复数据 **/
    private void selectOneCard(int curIndex){
        DynamicObjectCollection bizCardEntry = getModel().getEntryEntity("bizcardentry");
        long billId = bizCardEntry.get(curIndex).getLong("bizbillid");
        CardEntry cardEntryControl = getView().getControl("bizcardentry");
        //被选中做的各种样式
        cardEntryControl.setCustomProperties("bizcardentry", curIndex, Collections.singletonMap("clicklabel", Collections.singletonMap("bc", "#276FF5")));
        cardEntryControl.setCustomProperties("bizcardentry", curIndex, Collections.singletonMap("totalcardentryflexpanelap", Collections.singletonMap("bc", "#E6F0FF")));
        showSuspectDataFormAfterClick(billId);
    }

    /** 确认并提交：将未确认的单据和需审核的单据返回给父页面 **/
    private void confirmAndSubmitReturnDataToParentView(){
        DynamicObjectCollection cardEntrys = getModel().getEntryEntity("bizcardentry");
        Map<String, Object> returnData = new HashMap<>(16);
        // Selected rows that need no audit appear in neither set. For example, card A selected
        // with needaudit, card B unselected, and card C with a pending confirmation give
        // notConfirm {B} and auditing {A, C}.
        Set<Long> notConfirmBilllIds = cardEntrys.stream().filter(s -> !s.getBoolean("select") && !s.getBoolean("existauditingbill")).map(s -> s.getLong("bizbillid")).collect(Collectors.toSet());
        Set<Long> auditingBillIds = cardEntrys.stream().filter(s -> s.getBoolean("existauditingbill") || (s.getBoolean("needaudit") && s.getBoolean("select"))).map(s -> s.getLong("bizbillid")).collect(Collectors.toSet());
        returnData.put("operate", "confirm");
        returnData.put("notConfirmBilllIds", notConfirmBilllIds);
        returnData.put("auditingBillIds", auditingBillIds);
        returnDataToParentView(returnData);
        // The flag must be cached before close(), because close triggers beforeClosed, which reads
        // it.
        getView().getPageCache().put("operate", "confirm");
        getView().close();
    }

    /** 确认并审核：将未确认的单据和存在审核中确认单的单据返回给父页面 **/
    private void confirmAndAuditReturnDataToParentView(){
        DynamicObjectCollection cardEntrys = getModel().getEntryEntity("bizcardentry");
        Map<String, Object> returnData = new HashMap<>(16);
        Set<Long> notConfirmBilllIds = cardEntrys.stream().filter(s -> !s.getBoolean("select") && !s.getBoolean("existauditingbill")).map(s -> s.getLong("bizbillid")).collect(Collectors.toSet());
        // Unlike the submit path, selected bills that need audit are not reported as auditing
        // here; only bills with a pending confirmation bill are.
        Set<Long> auditingBillIds = cardEntrys.stream().filter(s -> s.getBoolean("existauditingbill")).map(s -> s.getLong("bizbillid")).collect(Collectors.toSet());
        returnData.put("operate", "confirm");
        returnData.put("notConfirmBilllIds", notConfirmBilllIds);
        returnData.put("auditingBillIds", auditingBillIds);
        returnDataToParentView(returnData);
        getView().getPageCache().put("operate", "confirm");
        getView().close();
    }

    /**
     * Every return also echoes the caller's executeOperate and the original billid array, so the
     * parent can map the result back to its request.
     */
    private void returnDataToParentView(Map<String, Object> returnData){
        returnData.put("executeOperate", getView().getFormShowParameter().getCustomParam("executeOperate"));
        returnData.put("allSuspectBilllIds", getView().getFormShowParameter().getCustomParam("billid"));
        getView().returnDataToParent(SerializationUtils.toJsonString(returnData));
        logger.info("返回的疑似重复data：" + returnData);
    }

    /**
     * Looks up the disclaimer configured for the suspect confirmation bill. Chinese sessions get
     * the zh_CN text; every other language falls back to en_US.
     */
    private void setDisclaimer(){
        QFilter qFilter = new QFilter("billentity", "=", "fcs_suspectconfirmbill");
        Lang language = RequestContext.get().getLang();
        if(Lang.zh_CN.equals(language)){
            qFilter.and("language", "=", Lang.zh_CN.toString());
        }else {
            qFilter.and("language", "=", Lang.en_US.toString());
        }
        // 按版本倒序取最新的免责声明
        Map<Object, DynamicObject> configMap = TmcDataServiceHelper.loadFromCache("bd_disclaimer_config", "id,maintext", new QFilter[]{qFilter}, "version desc");
        // The query is ordered by version descending, and the first value the returned map yields
        // is used. When nothing matches, maintext stays empty and afterBindData keeps "agree"
        // disabled.
        if (EmptyUtil.isNoEmpty(configMap)) {
            DynamicObject config = configMap.values().stream().findFirst().get();
            getModel().setValue("maintext", config.getString("maintext"));
            getModel().setValue("disclaimer", config.getLong("id"));
        }
    }


    /**
     * Builds one card row per requested bill. Each bill must have at least one suspect row, since
     * the bill number is read from bizBillMap.get(billId).get(0).
     */
    private void fillCardEntry(String billentity, Set<Long> billIdSet, DynamicObjectCollection suspectBills){
        Map<Long, List<DynamicObject>> bizBillMap = suspectBills.stream().collect(Collectors.groupingBy(s -> s.getLong("billid")));
        // The main organization and business date field names come from the first bill's first
        // suspect row, and are then applied to every bill of the same entity.
        Long id = billIdSet.iterator().next();
        String mainOrgField = bizBillMap.get(id).get(0).getString("suspectset.mainorgfield");
        String bizDateField = bizBillMap.get(id).get(0).getString("suspectset.bizdatefield");
        long currentOrgId = RequestContext.get().getOrgId();

        // 查询出单据下那些暂存或者已提交的重复确认单
        DynamicObjectCollection suspectConfirmBills = QueryServiceHelper.query("fcs_suspectconfirmbill", "id,bizbillid",
                new QFilter[]{
                new QFilter("bizbillid", "in", billIdSet)
                        .and("bizbillentity", "=", billentity)
                        .and("billstatus", "in", Arrays.asList(BillStatusEnum.SAVE.getValue(), BillStatusEnum.SUBMIT.getValue()))
        });
        Set<Long> exsitConfirmBillBizBillIds = suspectConfirmBills.stream().map(s -> s.getLong("bizbillid")).collect(Collectors.toSet());
        DynamicObjectCollection bizCardEntry = getModel().getEntryEntity("bizcardentry");
        bizCardEntry.clear();
        // 判断业务单据是否有主业务组织和业务日期字段
        if(EmptyUtil.isNoEmpty(mainOrgField) && EmptyUtil.isNoEmpty(bizDateField)){
            // For example, mainOrgField "org" and bizDateField "bizdate" give "id,org.id
            // org,org.name,bizdate". The alias lets getLong(mainOrgField) return the organization
            // id.
            String selectedFieds = String.format("id,%s.id %s,%s.name,%s",
                    mainOrgField, mainOrgField, mainOrgField, bizDateField);
            DynamicObjectCollection bizBills = QueryServiceHelper.query(billentity, selectedFieds,
                    new QFilter[]{new QFilter("id", "in", billIdSet)});
            Map<Long, DynamicObject> billIdToBills = bizBills.stream().collect(Collectors.toMap(s -> s.getLong("id"), v->v));

            // 获取所有单据的组织
            Set<Long> orgIds = bizBills.stream().filter(s -> EmptyUtil.isNoEmpty(s.getLong(mainOrgField)))
                    .map(s -> s.getLong(mainOrgField)).collect(Collectors.toSet());

            // 加入当前组织，用于无主业务组织的单据
            orgIds.add(currentOrgId);
            Map<String, Map<String, Object>> appParams = TmcParameterHelper.getBatchParam(TmcAppEnum.FCS.getValue(), new ArrayList<>(orgIds));
            Map<Long, Boolean> needAuditMap = new HashMap<>(orgIds.size());
            // Parameters come back keyed by the organization id as a string. The "landapproval"
            // flag, cast to Boolean, decides whether the bill needs audit.
            for(Map.Entry<String, Map<String, Object>> params : appParams.entrySet()){
                // 参数中的组织
                String orgId = params.getKey();
                Map<String, Object> value = params.getValue();
                // 是否需要审批
                Boolean needaudit = (Boolean) value.get("landapproval");
                needAuditMap.put(Long.valueOf(orgId), needaudit);
            }

            // 填充单据的基础数据
            for(Long billId : billIdSet){
                DynamicObject row = bizCardEntry.addNew();
                DynamicObject bill = billIdToBills.get(billId);
                // Every requested bill is expected in the query result; billIdToBills.get returns
                // null for a bill the query did not return.
                Long mainOrgId = bill.getLong(mainOrgField);
                Date bizDate = bill.getDate(bizDateField);
                String mainOrgName = bill.getString(mainOrgField + ".name");
                row.set("bizbillno", bizBillMap.get(billId).get(0).getString("billno"));
                row.set("bizbillid", billId);
                row.set("orgname", EmptyUtil.isNoEmpty(mainOrgId)? mainOrgName : "");
                row.set("orgid", EmptyUtil.isNoEmpty(mainOrgId)? mainOrgId : currentOrgId);
                row.set("date", EmptyUtil.isNoEmpty(bizDate)? DateUtils.formatString(bizDate, "yyyy-MM-dd") : "");
                // A missing organization or parameter leaves needaudit null.
                row.set("needaudit", EmptyUtil.isNoEmpty(mainOrgId)? needAuditMap.get(mainOrgId) : needAuditMap.get(currentOrgId));
                row.set("existauditingbill", exsitConfirmBillBizBillIds.contains(billId));
            }
        }else{
            // 没有主业务组织或业务日期字段时按历史数据填充
            SuspectConfirmHelper.fillEntryOfHistory(bizCardEntry, billIdSet, bizBillMap, exsitConfirmBillBizBillIds);
        }
    }


    /** 是否存在需要审核的单据 **/
    private boolean existNeedAuditBill(){
        DynamicObjectCollection bizCardEntry = getModel().getEntryEntity("bizcardentry");
        return bizCardEntry.stream().anyMatch(r -> r.getBoolean("needaudit"));
    }

    /** 是否有被选中的单据 **/
    private boolean checkSelectedCard() {
        DynamicObjectCollection bizCardEntry = getModel().getEntryEntity("bizcardentry");
        return bizCardEntry.stream().anyMatch(r -> r.getBoolean("select"));
    }

    /**
     * For example, entity "ap_bill", set "S01" and description "same amount" give
     * "ap_bill-,-S01-,-same amount". The same key shape is built in afterCreateNewData and split
     * in showSuspectDataFormAfterClick.
     */
    private String getGroupDescribe(DynamicObject suspectBill, String entityProp){
        return String.format("%s%s%s%s%s", suspectBill.getString(entityProp), SPLIT, suspectBill.getString("suspectset.number"),
                SPLIT, suspectBill.getString("destdescribe"));
    }





    /**
     * @description 点击左边“需要确认的疑似重复数据”中的任意一个卡片时，展示出来该单据所有疑似重单数据
     * @param selectDataId 所选得单据id
     */
    private void showSuspectDataFormAfterClick(Long selectDataId) {
        // afterCreateNewData stored the result map under SUSPECTRESULTDATA.
        Map<Long, Map<String, Set<Long>>> suspectResultData = (Map<Long, Map<String, Set<Long>>>)SerializationUtils.
                deSerializeFromBase64(getView().getPageCache().get(SUSPECTRESULTDATA));
        //查询出所选得单据的相关数据
        Map<String, Set<Long>> suspectIdsOfEntity = suspectResultData.get(selectDataId);

        // 清空所有的标签页
        clearTab();

        List<String> pageIDs = new ArrayList<>(10);
        Set<Long> allSuspectBillIds = new HashSet<>(16);
        String firstPageId = "";
        // 将所有的重复项添加到页签
        for (Map.Entry<String, Set<Long>> entry : suspectIdsOfEntity.entrySet()) {
            String entryKey = entry.getKey();
            Set<Long> value = entry.getValue();
            // Ids are counted before the key is validated, so the total in the label also includes
            // groups whose key fails the three-part check and gets no tab.
            allSuspectBillIds.addAll(value);

            // A key splits into exactly three parts only if none of its parts contains the
            // separator; other keys are skipped silently.
            String[] split = entryKey.split(SPLIT);
            if(split.length == 3 && !EmptyUtil.isEmpty(split[0]) && !EmptyUtil.isEmpty(split[1])
                    && !EmptyUtil.isEmpty(split[2])){
                String entityNumber = split[0];
                String suspectSetNumber = split[1];
                String describe = split[2];


                // The tab title uses the suspect entity's display name from the metadata.
                LocaleString displayName = MetadataServiceHelper.getDataEntityType(entityNumber).getDisplayName();

                //准备showParameter
                FormShowParameter showParameter = new FormShowParameter();
                // 全部使用一个页面
                showParameter.setFormId(FCS_INCONTAINE_FROM);
                showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
                showParameter.getOpenStyle().setTargetKey(SUSPECT_TABAP);
                //传参值
                showParameter.getCustomParams().put("suspectSetNumber", suspectSetNumber);
                showParameter.getCustomParams().put("describe", describe);
                showParameter.getCustomParams().put("entityNumber", entityNumber);
                showParameter.getCustomParams().put("suspectBillId", value);
                // 设置标签页标题
                showParameter.setCaption(ResManager.loadKDString("（%1$s条）%2$s", "SuspectConfirmSimplePlugin_0", "tmc-fcs-formplugin", value.size(), displayName));
                pageIDs.add(showParameter.getPageId());
                getView().showForm(showParameter);
                // Keeps the page id of the first tab actually opened, so that tab becomes active
                // afterwards. If none opens, an empty id is passed to activeTab.
                firstPageId = firstPageId.isEmpty()? showParameter.getPageId() : firstPageId;
            }
        }

        Tab tabap = this.getControl(SUSPECT_TABAP);
        tabap.activeTab(firstPageId);
        getModel().setValue("suscountlabel", ResManager.loadKDString("（共%s条）", "SuspectConfirmSimplePlugin_1", "tmc-fcs-formplugin", allSuspectBillIds.size()));
        // The page ids are cached so that the next card click can close these exact tabs.
        getView().getPageCache().put(OPENPAGEIDS, SerializationUtils.toJsonString(pageIDs));
    }



    /**
     * Closes the server-side views first, then sends a single "closeWindow" action so the client
     * removes those tabs. Page ids whose view no longer exists in the session are left out of the
     * client action.
     */
    private void clearTab(){
        String openPageIds = getView().getPageCache().get(OPENPAGEIDS);
        if (EmptyUtil.isNoEmpty(openPageIds)) {
            List<Map<String,String>> tabListClose = new ArrayList<>(10);
            List<String> pageIDs = SerializationUtils.fromJsonStringToList(openPageIds, String.class);
            for (String tabKey : pageIDs) {
                IFormView formView = SessionManager.getCurrent().getViewNoPlugin(tabKey);
                if (formView != null){
                    formView.close();
                    tabListClose.add(Collections.singletonMap("pageId", tabKey));
                }
            }

            IClientViewProxy clientViewProxy = (IClientViewProxy) getView().getService(IClientViewProxy.class);
            clientViewProxy.addAction("closeWindow", tabListClose);
        }
    }
}
