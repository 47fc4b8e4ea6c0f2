/*
 * Combo box model over all variable names from the native high-level layer. The names are loaded
 * into a static array shared by every instance on the first size or element query and are never
 * reloaded afterwards. The selected item is kept per instance.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

final public class VariableNameListModel extends AbstractListModel implements ComboBoxModel {
    private Object selectedItem;
    private static String[] variableNames;

    @Override
	public final Object getSelectedItem() {
        return selectedItem;
    }

    private final static void ensureVariableNames() {
        if (variableNames == null) {
            variableNames = MTHighLevel.getAllVariableNames();
        }
    }

    @Override
	public final void setSelectedItem(Object anItem) {
        // Fires a selection-change notification only when the item really changes, with null
        // handled on either side.
        if ((selectedItem != null && !selectedItem.equals(anItem)) || selectedItem == null
                && anItem != null) {
            selectedItem = anItem;
            fireContentsChanged(this, -1, -1);
        }
    }

    @Override
	public final int getSize() {
        ensureVariableNames();
        return variableNames.length;
    }

    @Override
	public final Object getElementAt(int index) {
        ensureVariableNames();
        // Indices outside the array return null instead of throwing.
        if (index >= 0 && index < variableNames.length) {
            return variableNames[index];
        } else
            return null;
    }
}
