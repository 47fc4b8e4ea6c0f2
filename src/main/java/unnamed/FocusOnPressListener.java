package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Moves focus to a target component when the source is pressed, ending any table edit first.
 */
public final class FocusOnPressListener extends MouseAdapter {
	public static void install(JComponent src, JComponent target) {
		src.addMouseListener(new FocusOnPressListener(target));
	}
	
	private JComponent target;
	
	private FocusOnPressListener(JComponent target) {
		this.target = target;
	}
	
	@Override
	public final void mousePressed(MouseEvent e) {
		if (target != null) {
            target.requestFocusInWindow();
            // Stopping the edit commits the pending cell value, so a click elsewhere does not
            // leave the editor open.
            if (target instanceof JTable) {
            	JTable table = (JTable)target;
            	if (table.isEditing())
					table.getCellEditor().stopCellEditing();
			}
		}
	}
}
