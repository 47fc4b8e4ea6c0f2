/*
 * Supplies a cell's icon for a column and selection state, and sets and tests cell values.
 */
package unnamed;

import javax.swing.ImageIcon;

public interface IconSource {
	public abstract ImageIcon getIcon(int column, boolean selected);

	public abstract void setCellValue(int parseBoolean, int column);

	public abstract boolean isCellSet(int i, int column);

}
