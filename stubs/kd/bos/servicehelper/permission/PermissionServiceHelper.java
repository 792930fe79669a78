// Stand-in for the host platform's class: only what this project calls.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.DataStore;

/** Answers from the loaded grants; an absent grant means no. */
public class PermissionServiceHelper {
    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        return !DataStore.grants(userId, appId, entityNumber, permItemId).isEmpty();
    }

    public static List<Long> getAllPermOrgs(long userId, String appId, String entityNumber, String permItemId) {
        List<Long> orgs = new ArrayList<>();
        DataStore.grants(userId, appId, entityNumber, permItemId).forEach(grant -> {
            if (grant.containsKey("orgs")) {
                orgs.addAll(grant.getJSONArray("orgs").toJavaList(Long.class));
            }
        });
        return orgs;
    }
}
