// Stand-in for the platform's class kd.bos.form.container.Container.
package kd.bos.form.container;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    public void addControls(List<Map<String, Object>> items) {
        log("addControls(" + items + ")");
    }
}
