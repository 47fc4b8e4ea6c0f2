/*
 * Passes each finished selection change of a table's selection model on to the owning table's
 * onSelectionChanged hook.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Forwards selection events to {@link AddRowTable}.
 */
final class SelectionForwarder implements ListSelectionListener {

	private AddRowTable owner;

	SelectionForwarder(AddRowTable owner) {

		this.owner = owner;
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {

		boolean isAdjusting;
		// Events still adjusting, such as during a drag, are dropped.
		if ((isAdjusting = e.getValueIsAdjusting()) == false) {
			owner.onSelectionChanged(e);
		}
	}
}
