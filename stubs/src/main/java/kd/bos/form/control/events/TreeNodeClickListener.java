// Stand-in for the platform's interface kd.bos.form.control.events.TreeNodeClickListener (no member is called).
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
}
