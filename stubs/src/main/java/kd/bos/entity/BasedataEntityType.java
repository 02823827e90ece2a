// Stand-in for the platform's class kd.bos.entity.BasedataEntityType.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    private final String mainOrg;

    public BasedataEntityType(String name, String alias, String mainOrg) {
        super(name, alias);
        this.mainOrg = mainOrg;
    }

    public String getNumberProperty() {
        return "number";
    }

    public String getNameProperty() {
        return "name";
    }

    public String getMainOrg() {
        return mainOrg;
    }
}
