/*
 * Mouse handler for SplitPaneDivider that marks the divider hovered on entry only when the left
 * button is not held, so dragging across it does not light it up.
 */
package unnamed;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

public final class SplitDividerMouseHandler extends SplitPaneDivider.DividerMouseHandler {
	
	private SplitPaneDivider divider;
	
	protected SplitDividerMouseHandler(SplitPaneDivider divider) {
		divider.super();
		this.divider = divider;
	}
	
	public final void mouseEntered(MouseEvent e) {
		if(e.getSource() == divider && !SwingUtilities.isLeftMouseButton(e)) { 
			divider.setMouseOver(true);
		}
	}
	
}
