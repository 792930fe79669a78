/*
 * Control type of a suspect-duplicate configuration, stored in ctrltype of fcs_suspectset and of
 * the suspect records it produces (fcs_suspectbill).
 */
package kd.tmc.fcs.common.enums;

public enum SuspectCtrlTypeEnum {

    /** 预警：只提示 */
    WARNING("warning"),
    /** 落地拦截：业务单据操作时拦截，需确认后才能继续 */
    LANDING("landing"),
    /** 控制 */
    CONTROL("control");

    private final String value;

    SuspectCtrlTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
