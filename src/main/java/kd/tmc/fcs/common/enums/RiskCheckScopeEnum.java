/*
 * Check scope of a risk diagnosis item (checkway): against other bills, or within the bill's own
 * content.
 */
package kd.tmc.fcs.common.enums;

public enum RiskCheckScopeEnum {

    /** 筛查其他单据 */
    OTHER("other"),
    /** 筛查单据内容 */
    CONTENT("content");

    private final String value;

    RiskCheckScopeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
