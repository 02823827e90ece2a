// Stand-in for the platform's class kd.bos.form.control.StepsOption: one wizard step.
package kd.bos.form.control;

import kd.bos.dataentity.entity.LocaleString;

public class StepsOption {
    private LocaleString title;
    private String status;

    public LocaleString getTitle() {
        return title;
    }

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
