/*
 * Shows a stored filter condition (CRCondition JSON) as text in the bizfilter field.
 */
package kd.tmc.fcs.common.helper;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IDataModel;

public class ConditionHelper {

    private static final String BIZFILTER = "bizfilter";

    /**
     * A null condition clears bizfilter; otherwise the value's text is deserialized as a
     * CRCondition and its expression description is written, or null when deserialization yields
     * null.
     */
    public static void setFilterDescribe(Object conditionJson, IDataModel model) {
        if (conditionJson == null) {
            model.setValue(BIZFILTER, null);
            return;
        }
        CRCondition condition = (CRCondition) SerializationUtils.fromJsonString(conditionJson.toString(), CRCondition.class);
        model.setValue(BIZFILTER, condition == null ? null : condition.getExprDesc());
    }
}
