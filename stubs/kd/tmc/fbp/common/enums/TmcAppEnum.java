// Stand-in for the maker's shared treasury class kd.tmc.fbp.common.enums.TmcAppEnum: only what this project calls.
package kd.tmc.fbp.common.enums;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;

/** Treasury apps: getValue() is the app number, getId() the id the host's app info gives for it. */
public enum TmcAppEnum {
    FCS("fcs"),
    BEI("bei");

    private final String value;

    TmcAppEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** Null when the host knows no app of this number. */
    public String getId() {
        AppInfo appInfo = AppMetadataCache.getAppInfo(value);
        return appInfo == null ? null : appInfo.getId();
    }
}
