/*
 * Colors table cells by state after the default renderer has set the value. Selected cells take
 * the selection colors when the table owns focus and a separate pair when it does not, and
 * unselected cells may take the alternate row color. Each call leaves the focus, selection and
 * hover flags of the cell in public fields, all false when the table is disabled.
 */
package unnamed;

import com.selrimex.mt.swing.lookAndFeel.BomeTableUI;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public final class HighlightTableCellRenderer extends DefaultTableCellRenderer.UIResource {
	
	public boolean focusedCell = false;
	
	public boolean selectedCell = false;
	
	public boolean hoverCell = false;
	
	public boolean tableEnabled = true;
	
	public Color highlightColor;
	
	private Color nonFocusSelectedBackground = null;
	
	private Color nonFocusSelectedForeground = null;
	
	private BomeTableUI ui;
	
	public HighlightTableCellRenderer(BomeTableUI tableUI) {
		super();
		ui = tableUI;
		setHorizontalAlignment(SwingConstants.LEFT);
	}
	
	public final Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
	
		Component c = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		

		if (c == this) {
			setBorder(BorderFactory.createEmptyBorder());
			tableEnabled = table.isEnabled();
			boolean hasFocusOwner = table.isFocusOwner();
			// focusedCell marks the hovered row while row selection is active, not the cell with
			// keyboard focus.
			focusedCell = tableEnabled && ui.rowSelectionActive && row == ui.hoverRow;
			selectedCell = tableEnabled && isSelected;
			hoverCell = tableEnabled && ui.columnHoverEnabled;
			if (selectedCell) {
				if (!hasFocusOwner) {
					// The non-focus colors are read from the table's client properties on first
					// need, falling back to theme colors, and then kept, so later changes to those
					// properties are not seen.
					if (nonFocusSelectedForeground == null) {
						nonFocusSelectedForeground = (Color) table.getClientProperty("BomeTableUI.nonFocusSelectedForeground");
						if (nonFocusSelectedForeground == null) {
							nonFocusSelectedForeground = AppMetalTheme.menuText;
						}
					}
					setForeground(nonFocusSelectedForeground);
					
					if (nonFocusSelectedBackground == null) {
						nonFocusSelectedBackground = (Color) table.getClientProperty("BomeTableUI.nonFocusSelectedColor");
						if (nonFocusSelectedBackground == null) {
							nonFocusSelectedBackground = AppMetalTheme.mediumGray;
						}
					}
					setBackground(nonFocusSelectedBackground);
				} else {
					setBackground(BomeTableUI.getTable(ui).getSelectionBackground());
					setForeground(BomeTableUI.getTable(ui).getSelectionForeground());
				}
			} else {
				Color bg = BomeTableUI.getTable(ui).getBackground();
				// The alternate color applies only when the table background is unset or comes
				// from the look and feel, and only to even rows, so rows 0, 2 and 4 get it while
				// rows 1 and 3 keep the background.
				if ((bg == null || bg instanceof javax.swing.plaf.UIResource)) {
					Color alternateColor = UIManager.getColor("Table.alternateRowColor");
					if (alternateColor != null && row % 2 == 0) bg = alternateColor;
				}
				setForeground(BomeTableUI.getTable(ui).getForeground());
				setBackground(bg);
			}
		}
		
		return c;
	}
	
}
