/*
 * Reads an application parameter of an org as text.
 */
package kd.tmc.fcs.common.helper;

import java.util.Map;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class FcsParameterHelper {

    /**
     * The parameter's value as text, or null when the app has no such parameter for the org.
     */
    public static String getAppStringParameter(String appId, long orgId, String paramKey) {
        Map<String, Object> params = SystemParamServiceHelper.loadAppParameterFromCache(appId, orgId);
        if (params == null) {
            return null;
        }
        Object value = params.get(paramKey);
        return value == null ? null : value.toString();
    }
}
