// Stand-in for the platform's class kd.bos.entity.datamodel.ListSelectedRow.
package kd.bos.entity.datamodel;

/**
 * Unlike the platform class, number and name have no getters here.
 */
public class ListSelectedRow {
    private Object primaryKeyValue;
    private String number;
    private String name;
    private String formID;

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFormID(String formID) {
        this.formID = formID;
    }

    @Override
    public String toString() {
        return "{pk=" + primaryKeyValue + ", number=" + number + ", name=" + name + ", formId=" + formID + "}";
    }
}
