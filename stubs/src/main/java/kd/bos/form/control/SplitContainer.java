// Stand-in for the platform's class kd.bos.form.control.SplitContainer.
package kd.bos.form.control;

public class SplitContainer extends Control {
    public void hidePanel(SplitDirection direction, boolean hide) {
        log("hidePanel(" + direction + ", " + hide + ")");
    }
}
