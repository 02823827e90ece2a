// Stand-in for the platform's interface kd.bos.form.control.events.ItemClickListener.
package kd.bos.form.control.events;

public interface ItemClickListener {
    void beforeItemClick(BeforeItemClickEvent evt);

    void itemClick(ItemClickEvent evt);
}
