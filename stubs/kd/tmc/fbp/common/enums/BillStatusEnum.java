// Stand-in for the maker's shared treasury class kd.tmc.fbp.common.enums.BillStatusEnum: only what this project calls.
package kd.tmc.fbp.common.enums;

/** Bill status codes as the host stores them in the status fields. */
public enum BillStatusEnum {
    SAVE("A"),
    SUBMIT("B");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
