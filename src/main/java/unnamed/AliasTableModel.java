package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.swing.Constants;

import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * This class implements the data model for the MIDI alias table and provides
 * routines for setting the MIDI aliases of the selected scope.
 */
public final class AliasTableModel extends AbstractTableModel implements ConnectionListener {

    /**
     * Creates a new model for MIDI aliases for the specified type of MIDI (In / Out)
     * and scope.
     *
     * @param input true for MIDI IN ports, false for MIDI OUT ports
     * @param scope scope of the MIDI alias
     */
    public AliasTableModel(boolean input, AliasScope scope) {
        this.input  = input;
        this.scope = scope;
        //register as connection listener (aliases might change)
        EventDispatcher.getInstance().addConnectionListener(this);
    }

    /**
     * Selects the preset as scope. Also reloads the aliases list
     * if the preset ID is valid.
     *
     * @param presetID ID of the preset to be selected
     * @param force true to select the preset even if it is already selected
     * @return true if scope is successfully selected
     */
    public final boolean selectPreset(int presetID, boolean force) {
        // Without force, reselecting the same preset is a no-op once aliases are loaded; it
        // returns false and fires no events.
        if (!force && scope == AliasScope.PRESET && presetID == the_preset && aliases != null) {
            return false;
        }

        scope = AliasScope.PRESET;
        the_preset = presetID;

        // A negative preset ID switches the scope but leaves the old alias list in place.
        if (presetID >= 0) {
            reload();
        }
        return true;
    }

    /**
     * Selects the action as scope.
     *
     * @param presetID ID of the preset
     * @param groupID ID of the group in preset
     * @param itemID ID of the item
     * @return true if the scope is successfully selected
     */
    public final boolean selectAction(int presetID, int groupID, int itemID) {
        // No force flag here: the same preset, group and item with loaded aliases always returns
        // false.
        if (scope == AliasScope.ACTION && aliases != null && presetID == the_preset && groupID == the_group && itemID == the_item) {
            return false;
        }

        scope = AliasScope.ACTION;
        the_preset = presetID;
        the_group  = groupID;
        the_item   = itemID;

        reload();
        return true;
    }

    /**
     * Determines whether project is the selected scope
     *
     * @return true if project is the current scope
     */
    public final boolean isProjectScope() {
        return (scope == AliasScope.PROJECT);
    }

    /**
     * Determines whether preset is the selected scope.
     *
     * @return true if preset is the current scope
     */
    public final boolean isPresetScope() {
         return (scope == AliasScope.PRESET);
    }

    /**
     * Determines whether the action is the selected scope.
     *
     * @return true if action is the current scope
     */
    public final boolean isActionScope() {
         return (scope == AliasScope.ACTION);
    }

    /**
     * Reloads the list of MIDI IN or MIDI OUT aliases.
     */
    public final void reload() {
        
        // The new list is fetched outside the lock; only the swap of the field is synchronized.
        final List oldList, newList = (input) ? MidiNames.getInputAliases() : MidiNames.getOutputAliases();
        final boolean completeReload;
        
        synchronized (this) {
            oldList = aliases;
            // A size change, or a first load, needs a full data-changed event; an equal size only
            // repaints the existing rows.
            completeReload = (oldList != null) ? ( oldList.size() != newList.size() ) : true;
            aliases = newList;
        }

        if (completeReload) {
            fireTableDataChanged();
        } else {
            fireAliasesUpdated();
        }
    }

    /**
     * Fires a table data update event.
     */
    public final void fireAliasesUpdated() {
        // Passes getRowCount() as the last index, which is one past the final row.
        fireTableRowsUpdated(0, getRowCount());
    }

    /**
     * Retrieves the index of the given alias.
     *
     * @param alias alias whose index will be retrieved
     * @return index of the given alias, or -1 if not found
     */
    public final int indexOf(final MIDI.Alias alias) {
        
        final List holdList;
        
        synchronized (this) {
            // A snapshot of the reference is taken so the search works on one list even if reload
            // swaps it meanwhile.
            holdList = aliases;
        }
        
        if (holdList == null || alias == null) {
        	return -1;
        }
        
    	final int anzCol = holdList.size();
    	int i;
    	
    	for (i = 0; i < anzCol; i++) {
    		if ( ((MIDI.Alias)holdList.get(i)).equals(alias) ) {
    			break;
    		}
    	}
    	if (i < anzCol) {
    		return i;
    	} else {
    		return -1;
    	}
    }

    
    /**
     * Adds a table model listener for this model and registers the model
     * as connection listener.
     */
    @Override
    public final void addTableModelListener(final TableModelListener tml) {

        super.addTableModelListener(tml);
        // The constructor already registers; re-adding on every listener relies on the dispatcher
        // tolerating duplicates.
        if (listenerList.getListenerCount() > 0) {
            EventDispatcher.getInstance().addConnectionListener(this);
        }
    }

    /**
     * Removes a table model listener for this model and unregisters the model
     * as connection listener when no listener is left.
     */
    @Override
    public final void removeTableModelListener(final TableModelListener tml) {

        super.removeTableModelListener(tml);
        // Unregisters once the last table listener goes, so a discarded model stops getting
        // connection events.
        if (listenerList.getListenerCount() == 0) {
            EventDispatcher.getInstance().removeConnectionListener(this);
        }
    }

    /**
     * Returns the class of the data for the specified column.
     *
     * @param columnIndex index of the column whose class will be returned
     * @return class of the data for the specified column
     */
    @Override
    public final Class getColumnClass(final int columnIndex) {
        
        return (columnIndex == 0) ? Boolean.class : Object.class;
    }

    /**
     * Returns the name of the column at the specified index.
     *
     * @param columnIndex index of the column whose name will be returned
     * @return name of the column at the specified index
     */
    @Override
    public final String getColumnName(final int columnIndex) {

    	if (columnIndex == 1) {
            return (input) ? "MIDI IN Port" : "MIDI OUT Port";
    	} else if (columnIndex == 2) {
            return "Port State";
    	} else {
            return "";
        }
    }

    /**
     * Returns the number of columns in the table.
     *
     * @return number of columns in the table
     */
    @Override
    public final int getColumnCount() {

        return 3;
    }

    /**
     * Returns the number of rows in the table.
     *
     * @return number of rows in the table
     */
    @Override
    public final synchronized int getRowCount() {
        
    	if (aliases == null) {
            return 0;
    	} else {
            return aliases.size();
        }
    }

    /**
     * Determines whether the cell at the specified row and column is editable or not.
     *
     * @param rowIndex index of the row of the cell
     * @param columnIndex index of the column of the cell
     * @return true if the specified cell is editable
     */
    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        
        return (columnIndex == 0);
    }

    /**
     * Retrieves the string representation of the aliases whose scope is the
     * currently selected scope. (either project, action or preset)
     */
    public final String getAliasesString() {

        if (isProjectScope()) {
            return MIDI.getProjectAliasesString(this.input);
        } else if (isPresetScope()) {
            return MIDI.getPresetAliasesString(this.input, the_preset);
        } else if (isActionScope()) {
            return MIDI.getActionAliasesString(this.input, the_preset, the_group, the_item);
        } else {
            return "";
        }
    }

    /**
     * In action scope "default" means the alias is assigned to that preset, group and item.
     */
    final boolean isDefault(MIDI.Alias alias) {
        if (isProjectScope()) {
        	return alias.isProjectDefault();
        } else if (isPresetScope()) {
        	return alias.isPresetDefault(the_preset);
        } else if (isActionScope()) {
        	return alias.isActionAlias(the_preset, the_group, the_item);
        } else {
            return false;
        }
    }

    final void setDefault(MIDI.Alias alias, boolean state) {

        if (isProjectScope()) {
            alias.setProjectDefault(state);
	} else if (isPresetScope()) {
            alias.setPresetDefault(state, the_preset);
        } else if (isActionScope()) {
            // A refused action assignment is only logged; the project is still marked as changed
            // below.
            boolean applied = alias.setActionAlias(state, the_preset, the_group, the_item);
            if (!applied) {
            	Constants.logDebug(this.getClass(), "Error setting action MIDI alias");
            }
            EditState.getInstance().refreshProjectView();
        }

        EditState.getInstance().setUnsavedChanges(true);
    }

    final synchronized void setDefaultAt(int index, boolean checked, boolean forceSetting) {
        Object valueHolder;
        List holdList = aliases;
        // A negative index is not rejected here and reaches List.get.
        if (holdList == null || index >= holdList.size()) {
            return;
        }
        valueHolder = holdList.get(index);
        MIDI.Alias alias = (MIDI.Alias)valueHolder;
        // Only a real change is applied and fired, so repeated identical clicks do not mark the
        // project as changed.
        if (checked != isDefault(alias)) {
            setDefault(alias, checked);
            fireTableCellUpdated(index, 0);
        }
    }

    /**
     * Sets the value at the specified row and column in the table.
     *
     * @param value value to be set at the specified row and column
     * @param rowIndex index of the row
     * @param columnIndex index of the column
     */
    @Override
    public final void setValueAt(final Object value, int rowIndex, int columnIndex) {

        if (columnIndex == 0 && value instanceof Boolean) {
            setDefaultAt(rowIndex, ((Boolean) value).booleanValue(), true);
	}
    }

    /**
     * Returns the value at the specified row and column in the table.
     *
     * @param rowIndex index of the row 
     * @param columnIndex index of the column
     * @return value at the specified row and column in the table
     */
    @Override
    public final synchronized Object getValueAt(int rowIndex, int columnIndex) {
    
        final List holdList;
        
        synchronized (this) {
        	holdList = aliases;
        }
        // Out-of-range rows give FALSE for the checkbox column and an empty string elsewhere,
        // never an exception.
        if (holdList != null && rowIndex < holdList.size()) {
        	final MIDI.Alias alias = (MIDI.Alias) holdList.get(rowIndex);
        	switch (columnIndex) {
          
        	case 0:
        		return Boolean.valueOf(isDefault(alias));
        	case 1:
        		return alias;
        	case 2: 
        		return alias.getState();
        	default:
        		break;
        	}
        }
        if (columnIndex == 0) {  
            return Boolean.FALSE;
        }
        return "";
    }

    /**
     * Reloads the aliases on the event dispatch thread.
     */
    @Override
    public final void onOpen() {
        // Connection events may come from outside the event dispatch thread, so table updates are
        // queued onto it.
        SwingUtilities.invokeLater(new ReloadAliasesTask2(this));
    }
    
    /**
     * Refreshes all rows on the event dispatch thread.
     */
    @Override
    public final void onClose() {
        SwingUtilities.invokeLater(new UpdateRowsTask(this));
    }

    /**
     * MIDI.Alias scope. Either PROJECT scope, PRESET scope or ACTION scope.
     */
    AliasScope scope;

    /**
     * List of MIDI aliases
     */
    List aliases;

    /**
     * Type of the MIDI ports. Either MIDI IN ports or MIDI OUT ports
     */
    boolean input;

    /**
     * ID of the current preset
     */
    int the_preset = -1;

    /**
     * ID of the current group in the current preset
     */
    int the_group = -1;

    /**
     * ID of the current item in the current group in the current preset
     */
    int the_item = -1;
}
