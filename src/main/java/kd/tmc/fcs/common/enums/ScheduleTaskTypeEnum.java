/*
 * Task type of a scheduled business operation (tasktype).
 */
package kd.tmc.fcs.common.enums;

public enum ScheduleTaskTypeEnum {

    /** 业务操作 */
    OPERATION("operation");

    private final String value;

    ScheduleTaskTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
