// Stand-in for the platform's class kd.bos.form.field.BasedataEdit; opening its F7 list is the user's gesture.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** The user opens the F7 list of this field, whose records are of the given entity. */
    public void openF7(String entity) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(entity);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, new DynamicProperty(getKey()), parameter);
        view.run(() -> {
            listeners.forEach(listener -> listener.beforeF7Select(evt));
            view.showForm(parameter);
        });
    }
}
