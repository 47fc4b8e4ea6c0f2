package unnamed;

import javax.swing.DefaultListSelectionModel;

/**
 * Selection model that clamps both ends of a requested interval to the last row of the attached
 * table, so no index past the end is stored.
 */
final class RowBoundedSelectionModel extends DefaultListSelectionModel {
	public AddRowTable rowCounter;

	/**
	 * limit the maximum index
	 */
	public final void setSelectionInterval(int i, int j) {
		// Never set the selection to a value which is out of bounds.
		// Adjust i and j appropriately.
		if (rowCounter != null) {
			// With zero rows both ends become -1.
			final int rowCount = rowCounter.rowCount();
			if (i >= rowCount) i = rowCount - 1;
			if (j >= rowCount) j = rowCount - 1;
		}
		// Now delegate whatever selection we are being asked to set.
		super.setSelectionInterval(i, j);
	}
}
