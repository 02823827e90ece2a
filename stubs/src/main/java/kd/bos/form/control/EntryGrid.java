// Stand-in for the platform's class kd.bos.form.control.EntryGrid; selecting rows and clicking a link are the user's gestures.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    private final List<HyperLinkClickListener> hyperListeners = new ArrayList<>();
    private final EntryState entryState = new EntryState();
    private int[] selectRows = new int[0];

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperListeners.add(listener);
    }

    public EntryState getEntryState() {
        return entryState;
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    public void selectRows(int... rows) {
        selectRows = rows;
    }

    /** The user clicks the link of a field in a row, which also focuses the row. */
    public void hyperLinkClick(String fieldName, int row) {
        entryState.setFocusRow(row);
        HyperLinkClickEvent evt = new HyperLinkClickEvent(this, fieldName);
        view.run(() -> hyperListeners.forEach(listener -> listener.hyperLinkClick(evt)));
    }
}
