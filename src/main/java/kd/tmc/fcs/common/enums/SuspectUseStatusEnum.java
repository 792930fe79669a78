/*
 * Use status of a suspect-duplicate configuration (fcs_suspectset.usestatus).
 */
package kd.tmc.fcs.common.enums;

public enum SuspectUseStatusEnum {

    /** 变更中 */
    CHANGE("change");

    private final String value;

    SuspectUseStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
