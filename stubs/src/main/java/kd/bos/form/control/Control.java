// Stand-in for the platform's class kd.bos.form.control.Control: a control of a view, known by its key.
package kd.bos.form.control;

import kd.bos.form.control.events.ClickListener;
import kd.bos.mvc.form.FormView;

public class Control {
    protected FormView view;
    private String key;

    /** Called by the host when it builds the view's controls from the metadata. */
    public void init(FormView view, String key) {
        this.view = view;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(ClickListener listener) {
        view.addClickListener(key, listener);
    }

    /** One call that reaches the client, as "key.call". */
    protected void log(String call) {
        view.log(key + "." + call);
    }

    @Override
    public String toString() {
        return key;
    }
}
