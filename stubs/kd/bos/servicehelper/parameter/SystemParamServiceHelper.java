// Stand-in for the host platform's class: only what this project calls.
package kd.bos.servicehelper.parameter;

import java.util.Map;

import kd.bos.orm.DataStore;

public class SystemParamServiceHelper {
    public static Map<String, Object> loadAppParameterFromCache(String appId, long orgId) {
        return DataStore.appParams(appId, orgId);
    }
}
