// Stand-in for the platform's class kd.bos.entity.MainEntityType.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType {
    private final String name;
    private final String alias;

    public MainEntityType(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public IDataEntityProperty getPrimaryKey() {
        return new DynamicProperty("id");
    }
}
