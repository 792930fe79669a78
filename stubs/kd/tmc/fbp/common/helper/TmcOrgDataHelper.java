// Stand-in for the maker's shared treasury class kd.tmc.fbp.common.helper.TmcOrgDataHelper: only what this project calls.
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class TmcOrgDataHelper {

    /** A filter on org "id" keeping the orgs the user is granted for that app, entity and permission item. */
    public static QFilter getAuthorizedBankOrgFilter(long userId, String appId, String entityNumber, String permItem) {
        List<Long> orgIds = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNumber, permItem);
        return new QFilter("id", "in", orgIds);
    }
}
