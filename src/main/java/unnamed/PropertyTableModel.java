package unnamed;

/**
 * A disallowing of editing of anything but the value columns.
 * See DefaultTableModel.
 * 
 */
public final class PropertyTableModel extends javax.swing.table.DefaultTableModel
{
    /**
     * Set the column to be editable or not.  
     * 
     * @param row  (not used)
     * @param column
     * @return  true if the value column, otherwise false
     */
    public final boolean isCellEditable(int row, int column)
    {
        // Only column 1, the value column, can be edited.
        if (column == 1)
            return true;
        else
            return false;
    }
    
    /**
     * Set the type for the column.  
     * 
     * @param column
     * @return  Boolean if the checkbox column, otherwise String.class
     */
    @SuppressWarnings("unchecked")
	public final Class getColumnClass(int column)
    {
        // Column 0 is Boolean so that it is drawn as a checkbox; every other column is shown as
        // text.
        if (column == 0)
            return Boolean.class;
        else
            return String.class;
    }

}
