// Stand-in for the platform's class kd.bos.entity.BillEntityType.
package kd.bos.entity;

import kd.bos.entity.property.MainOrgProp;

public class BillEntityType extends MainEntityType {
    private final String billNo;
    private final String mainOrg;

    public BillEntityType(String name, String alias, String billNo, String mainOrg) {
        super(name, alias);
        this.billNo = billNo;
        this.mainOrg = mainOrg;
    }

    public String getBillNo() {
        return billNo;
    }

    public MainOrgProp getMainOrgProperty() {
        return mainOrg == null ? null : new MainOrgProp(mainOrg);
    }
}
