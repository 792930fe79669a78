/*
 * Screen items of a risk diagnosis item (screenitem); each one decides the check scope and the
 * logic parameters a new item starts with.
 */
package kd.tmc.fcs.common.enums;

public enum ScreenItemEnum {

    /** 交易走反 */
    TRADE_INTERCHANGE("tradeinterchange"),
    /** 交易走内 */
    TRADE_ONESELF("tradeoneself"),
    /** 集团业务 */
    GROUP_BUSINESS("groupbusiness"),
    /** 交易金额 */
    TRADE_AMOUNT("tradeamount"),
    /** 交易频率 */
    TRADE_FREQUENCY("tradefrequency"),
    /** 交易时间 */
    TRADE_TIME("tradetime"),
    /** 收付关联 */
    RECPAY_RELATION("recpayrelation"),
    /** 单位关联 */
    UNIT_RELATION("unitrelation"),
    /** 经营关联 */
    BUSINESS_RELATION("businessrelation");

    private final String value;

    ScreenItemEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
