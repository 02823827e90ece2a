// Stand-in for the platform's class kd.bos.form.FormConfig.
package kd.bos.form;

public class FormConfig {
    private final String listFormId;

    public FormConfig(String listFormId) {
        this.listFormId = listFormId;
    }

    public String getListFormId() {
        return listFormId;
    }
}
