// Stand-in for the maker's shared treasury class kd.bos.ext.tmc.utils.helper.SuspectRepeatHelper: only what this project calls.
package kd.bos.ext.tmc.utils.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/** Upkeep of fcs_suspectbill records. */
public class SuspectRepeatHelper {

    private static final String SUSPECT_ENTRY = "suspectentry";
    private static final String SELECT_FIELDS = "id,suspectset.landingop,billid,billentity,"
            + "suspectentry.suspectbillid,suspectentry.suspectbillentity";

    /**
     * Deletes the records all of whose suspect entries point at bills the store no longer holds,
     * and returns the rest: re-loaded under the filter when something was deleted.
     */
    public static DynamicObject[] deleteInValidSuspectbill(QFilter filter, DynamicObject[] suspectBills) {
        Map<String, Set<Long>> suspectIdsOfEntity = new HashMap<>(16);
        for (DynamicObject suspectBill : suspectBills) {
            for (DynamicObject entry : suspectBill.getDynamicObjectCollection(SUSPECT_ENTRY)) {
                suspectIdsOfEntity.computeIfAbsent(entry.getString("suspectbillentity"), k -> new HashSet<>(16))
                        .add(entry.getLong("suspectbillid"));
            }
        }
        Map<String, Set<Long>> existIdsOfEntity = SuspectConfirmHelper.getExistBillIds(suspectIdsOfEntity);
        List<Object> invalidIds = new ArrayList<>(suspectBills.length);
        for (DynamicObject suspectBill : suspectBills) {
            DynamicObjectCollection entries = suspectBill.getDynamicObjectCollection(SUSPECT_ENTRY);
            boolean invalid = !entries.isEmpty() && entries.stream().noneMatch(entry -> existIdsOfEntity
                    .getOrDefault(entry.getString("suspectbillentity"), Collections.emptySet())
                    .contains(entry.getLong("suspectbillid")));
            if (invalid) {
                invalidIds.add(suspectBill.getPkValue());
            }
        }
        if (invalidIds.isEmpty()) {
            return suspectBills;
        }
        DeleteServiceHelper.delete(SuspectConfirmHelper.SUSPECT_BILL, new QFilter[]{new QFilter("id", "in", invalidIds)});
        return BusinessDataServiceHelper.load(SuspectConfirmHelper.SUSPECT_BILL, SELECT_FIELDS, filter.toArray());
    }
}
