// Stand-in for the platform's interface kd.bos.form.control.events.ClickListener.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    void beforeClick(BeforeClickEvent evt);

    void click(EventObject evt);
}
