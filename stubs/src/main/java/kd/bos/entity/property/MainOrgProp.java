// Stand-in for the platform's class kd.bos.entity.property.MainOrgProp.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainOrgProp extends DynamicProperty {
    public MainOrgProp(String name) {
        super(name);
    }
}
