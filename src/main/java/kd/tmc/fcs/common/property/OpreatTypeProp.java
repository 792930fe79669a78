/*
 * Operation types (the "type" of an entity's operations) that a suspect-duplicate configuration may
 * pick operations from.
 */
package kd.tmc.fcs.common.property;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class OpreatTypeProp {

    /** 落地拦截可选的操作类型 */
    public static final List<String> suspectWhiteList = Collections.unmodifiableList(Arrays.asList("save", "submit", "audit", "pay"));

    /** 一键防重可选的操作类型 */
    public static final List<String> whiteList = Collections.unmodifiableList(Arrays.asList("save", "submit", "donothing"));
}
