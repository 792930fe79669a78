// Stand-in for the maker's shared treasury class kd.bos.ext.tmc.utils.helper.SuspectConfirmHelper: only what this project calls.
package kd.bos.ext.tmc.utils.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/** Suspected-duplicate confirmation: its warning texts and the suspect records still to confirm. */
public class SuspectConfirmHelper {

    static final String SUSPECT_BILL = "fcs_suspectbill";
    /** Aliases the caller's select list gives the suspect bill's entity and id. */
    private static final String SUSPECT_BILL_ENTITY = "suspectbillentity";
    private static final String SUSPECT_BILL_ID = "suspectbillid";
    private static final String PROJECT = "bos-ext-tmc";

    public static String getConfirmWarnTips() {
        return ResManager.loadKDString("以下单据存在疑似重复数据，请逐一核对右侧的疑似重复单据，勾选确认无误的单据后继续。",
                "SuspectConfirmHelper_0", PROJECT);
    }

    public static String getSignWarnTips() {
        return ResManager.loadKDString("高风险提示：您正在签署疑似重复确认。确认后单据将继续办理，如实际重复可能造成重复支付，请确保已逐笔核实。",
                "SuspectConfirmHelper_1", PROJECT);
    }

    public static String getKnowWarnTips() {
        return ResManager.loadKDString("高风险提示：该单据存在疑似重复数据，经办人已签署确认。请在审批前核实疑似重复单据，谨防重复支付。",
                "SuspectConfirmHelper_2", PROJECT);
    }

    public static String getBeforSubmitWarnTips() {
        return ResManager.loadKDString("风险提示：该单据存在疑似重复数据，提交前请再次核对疑似重复单据。",
                "SuspectConfirmHelper_3", PROJECT);
    }

    public static String getAuditShortWarnTips() {
        return ResManager.loadKDString("您的审批将承担相应的决策责任。", "SuspectConfirmHelper_4", PROJECT);
    }

    /**
     * The fcs_suspectbill rows of those bills of that entity (one flat row per suspect
     * entry, with the caller's select list), keeping only rows whose suspect bill still exists.
     */
    public static DynamicObjectCollection getRealSuspectDatas(String billEntity, Set<Long> billIds, String selectFields) {
        QFilter filter = new QFilter("billid", "in", billIds).and("billentity", "=", billEntity);
        DynamicObjectCollection suspectDatas = QueryServiceHelper.query(SUSPECT_BILL, selectFields, new QFilter[]{filter});
        Map<String, Set<Long>> suspectIdsOfEntity = suspectDatas.stream()
                .collect(Collectors.groupingBy(s -> Objects.toString(s.getString(SUSPECT_BILL_ENTITY), ""),
                        Collectors.mapping(s -> s.getLong(SUSPECT_BILL_ID), Collectors.toSet())));
        Map<String, Set<Long>> existIdsOfEntity = getExistBillIds(suspectIdsOfEntity);
        suspectDatas.removeIf(s -> !existIdsOfEntity.getOrDefault(s.getString(SUSPECT_BILL_ENTITY), Collections.emptySet())
                .contains(s.getLong(SUSPECT_BILL_ID)));
        return suspectDatas;
    }

    /**
     * One card per bill for sets without org and date fields: the bill number (from its first
     * suspect row), its id and whether a confirm bill of it is saved or submitted.
     */
    public static void fillEntryOfHistory(DynamicObjectCollection bizCardEntry, Set<Long> billIds,
                                          Map<Long, List<DynamicObject>> bizBillMap, Set<Long> existConfirmBizBillIds) {
        for (Long billId : billIds) {
            List<DynamicObject> suspectRows = bizBillMap.get(billId);
            DynamicObject card = bizCardEntry.addNew();
            card.set("bizbillno", EmptyUtil.isEmpty(suspectRows) ? "" : suspectRows.get(0).getString("billno"));
            card.set("bizbillid", billId);
            card.set("existauditingbill", existConfirmBizBillIds.contains(billId));
        }
    }

    /** Entity -> those of its ids that the store still holds (none for a blank entity). */
    static Map<String, Set<Long>> getExistBillIds(Map<String, Set<Long>> idsOfEntity) {
        Map<String, Set<Long>> existIdsOfEntity = new HashMap<>(idsOfEntity.size());
        for (Map.Entry<String, Set<Long>> entry : idsOfEntity.entrySet()) {
            if (EmptyUtil.isEmpty(entry.getKey())) {
                continue;
            }
            DynamicObjectCollection bills = QueryServiceHelper.query(entry.getKey(), "id",
                    new QFilter[]{new QFilter("id", "in", entry.getValue())});
            existIdsOfEntity.put(entry.getKey(), bills.stream().map(b -> b.getLong("id")).collect(Collectors.toSet()));
        }
        return existIdsOfEntity;
    }
}
