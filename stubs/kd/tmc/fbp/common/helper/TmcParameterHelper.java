// Stand-in for the maker's shared treasury class kd.tmc.fbp.common.helper.TmcParameterHelper: only what this project calls.
package kd.tmc.fbp.common.helper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class TmcParameterHelper {

    /**
     * The app parameters of each org, keyed by the org id as text. The app is given by its number
     * (an unknown number is taken as the app id itself).
     */
    public static Map<String, Map<String, Object>> getBatchParam(String appNumber, List<Long> orgIds) {
        AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
        String appId = appInfo == null ? appNumber : appInfo.getId();
        Map<String, Map<String, Object>> params = new LinkedHashMap<>(orgIds.size());
        for (Long orgId : orgIds) {
            if (orgId != null) {
                params.put(String.valueOf(orgId), SystemParamServiceHelper.loadAppParameterFromCache(appId, orgId));
            }
        }
        return params;
    }
}
