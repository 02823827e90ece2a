// Stand-in for the platform's class kd.bos.servicehelper.permission.PermissionServiceHelper: bos_user and perm_userperm records.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {
    public static boolean isAdminUser(long userId) {
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        return user != null && user.getBoolean("isadmin");
    }

    /** An admin holds every bos_org; anyone else the orgs of their perm_userperm records. */
    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean includeDisabled) {
        boolean admin = isAdminUser(userId);
        List<Long> orgs = new ArrayList<>();
        List<DynamicObject> rows = admin ? QueryServiceHelper.query("bos_org", "id", null)
                : QueryServiceHelper.query("perm_userperm", "org", new QFilter("user", "=", userId).toArray());
        for (DynamicObject row : rows) {
            Long id = row.getLong(admin ? "id" : "org");
            if (!orgs.contains(id)) {
                orgs.add(id);
            }
        }
        return new HasPermOrgResult(admin, orgs);
    }

    /** 1 when a perm_userperm record grants the item; org 0 on either side stands for any org. */
    public static int checkPermission(long userId, String dimType, List<Long> orgIds, String appId, String entity, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and(new QFilter("app", "=", appId))
                .and(new QFilter("entity", "=", entity)).and(new QFilter("permitem", "=", permItemId));
        for (DynamicObject grant : QueryServiceHelper.query("perm_userperm", "org", filter.toArray())) {
            if (orgIds.contains(0L) || grant.getLong("org") == 0L || orgIds.contains(grant.getLong("org"))) {
                return 1;
            }
        }
        return 0;
    }
}
