// Stand-in for the host platform's class: only what this project calls.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

/** App infos from the loaded bos_devportal_bizapp rows. */
public class AppMetadataCache {
    public static AppInfo getAppInfo(String appNumber) {
        for (DynamicObject app : DataStore.rows("bos_devportal_bizapp")) {
            if (appNumber.equals(app.getString("number"))) {
                return new AppInfo(app.getString("id"));
            }
        }
        return null;
    }
}
