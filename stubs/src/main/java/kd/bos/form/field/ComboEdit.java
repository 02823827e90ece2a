// Stand-in for the platform's class kd.bos.form.field.ComboEdit.
package kd.bos.form.field;

import kd.bos.form.control.Control;

/**
 * Both methods of this stub only log the call, while the platform's control updates the client.
 */
public class ComboEdit extends Control {
    public void selectedStore(ComboItem item) {
        log("selectedStore(" + item + ")");
    }

    public void setVisible(String key, boolean visible) {
        log("setVisible(" + key + ", " + visible + ")");
    }
}
