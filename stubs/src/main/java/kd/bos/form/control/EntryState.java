// Stand-in for the platform's class kd.bos.form.control.EntryState: the grid's focus row.
package kd.bos.form.control;

public class EntryState {
    private int focusRow;

    public int getFocusRow() {
        return focusRow;
    }

    public void setFocusRow(int focusRow) {
        this.focusRow = focusRow;
    }
}
