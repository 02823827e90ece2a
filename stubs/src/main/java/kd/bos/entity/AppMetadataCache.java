// Stand-in for the platform's class kd.bos.entity.AppMetadataCache: apps from bos_devportal_bizapp records.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AppMetadataCache {
    private static final String BIZAPP = "bos_devportal_bizapp";

    /** The app is found by its id or, as callers pass either, by its number. */
    public static List<AppMenuInfo> getAppMenusInfoByAppId(String appId) {
        List<AppMenuInfo> menus = new ArrayList<>();
        DynamicObject app = BusinessDataServiceHelper.loadSingle(BIZAPP, "menus", new QFilter("id", "=", appId).or("number", "=", appId).toArray());
        if (app != null) {
            for (DynamicObject menu : app.getDynamicObjectCollection("menus")) {
                menus.add(new AppMenuInfo(menu.getString("id"), menu.getString("formid")));
            }
        }
        return menus;
    }

    public static AppInfo getAppInfoByNumber(String number) {
        DynamicObject app = BusinessDataServiceHelper.loadSingle(BIZAPP, "id", new QFilter("number", "=", number).toArray());
        return app == null ? null : new AppInfo(app.getString("id"));
    }
}
