/*
 * Pairs a list data listener with the model it registered on, so events can name that model as
 * source.
 */
package unnamed;

import javax.swing.event.ListDataListener;

final class ListenerEntry {
    public ListDataListener listener;
    public ControlNameModel model;

    ListenerEntry(ListDataListener listener, ControlNameModel model) {
        this.listener = listener;
        this.model = model;
    }
}
