package unnamed;

import javax.swing.table.DefaultTableModel;

/**
 * This class is used to create helper tables that are not user-editable.
 */
public final class ReadOnlyTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

    /**
	 * Reports whether the cell at specified position is editable. Overrides the base class; always returns
	 * false.
	 * 
	 * @param row the row
	 * @param column the column
	 * @return whether the cell is editable
	 */
	@Override
	public final boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * Reports the class of the cells in the given column, taken from the first row.
	 * 
	 * @return the class of the cell.
	 */
	@Override
	public final Class getColumnClass(int columnIndex) {
		// The type comes from row 0, so an empty model throws and a null first cell gives a
		// NullPointerException.
		return getValueAt(0, columnIndex).getClass();
	}
}
