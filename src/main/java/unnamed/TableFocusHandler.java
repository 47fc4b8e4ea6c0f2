/*
 * Repaints the whole table when it gains or loses focus, before the default handling, because
 * selected cells are colored differently depending on whether the table owns focus.
 */
package unnamed;

import com.selrimex.mt.swing.lookAndFeel.BomeTableUI;

import java.awt.event.FocusEvent;

import javax.swing.plaf.basic.BasicTableUI;

public final class TableFocusHandler extends BasicTableUI.FocusHandler {
	
	private BomeTableUI ui;
	
	public TableFocusHandler(BomeTableUI tableUI) {
		tableUI.super();
		ui = tableUI;
	}
	
	public final void focusGained(FocusEvent e) {
		BomeTableUI.getTable(ui).repaint();
		super.focusGained(e);
	}
	
	public final void focusLost(FocusEvent e) {
		BomeTableUI.getTable(ui).repaint();
		super.focusLost(e);
	}
	
}
