package unnamed;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * List of application names used for the application activation action.
 */
final class AppListModel extends AbstractListModel implements ComboBoxModel {
	/**
	 * Currently selected entry.
	 */
	private Object selected;
	/**
	 * String array of application names.
	 */
	String[] applicationNames;

	/**
	 * Constructs a new editable list model for application names.
	 */
	public AppListModel() {
	}

	@Override
	public final void setSelectedItem(Object selection) {
		// A change event is sent only when the selection really changes, with a null-safe
		// comparison; setting the same value twice sends nothing.
		if (((selected != null) && !selected.equals(selection))
				|| ((selected == null) && (selection != null))) {
			selected = selection;
			// Index range -1 to -1 is the ComboBoxModel convention for a change of the selected
			// item.
			fireContentsChanged(this, -1, -1);
		}
	}

	@Override
	public final Object getSelectedItem() {
		return selected;
	}

	@Override
	public final int getSize() {
		// A model whose names were never loaded acts as an empty list, not an error.
		if (applicationNames == null) {
			return 0;
		}
		return applicationNames.length;
	}

	@Override
	public final Object getElementAt(int index) {
		// Out-of-range indexes return null instead of throwing.
		if ((applicationNames == null) || (index < 0)
				|| (index >= applicationNames.length)) {
			return null;
		}
		return applicationNames[index];
	}
}
