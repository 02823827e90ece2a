// Stand-in for the platform's class kd.bos.servicehelper.org.OrgUnitServiceHelper: org views from bos_org_structure records.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {
    public static List<Long> getAllOrg(String viewNumber) {
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "org", new QFilter("view", "=", viewNumber).toArray())) {
            orgs.add(row.getLong("org"));
        }
        return orgs;
    }

    public static List<Long> filterOrgDuty(List<Long> orgIds, String viewNumber) {
        List<Long> orgs = new ArrayList<>(orgIds);
        orgs.retainAll(getAllOrg(viewNumber));
        return orgs;
    }

    public static QFilter getBizOrgFilter(String viewNumber) {
        return new QFilter("id", "in", getAllOrg(viewNumber));
    }
}
