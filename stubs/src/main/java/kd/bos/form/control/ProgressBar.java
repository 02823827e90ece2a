// Stand-in for the platform's class kd.bos.form.control.ProgressBar.
package kd.bos.form.control;

public class ProgressBar extends Control {
    public void setPercent(int percent) {
        log("setPercent(" + percent + ")");
    }
}
