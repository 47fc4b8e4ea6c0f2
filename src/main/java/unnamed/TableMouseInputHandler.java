/*
 * Feeds the mouse position to BomeTableUI's row and icon hover state, and turns a left click on
 * one of the two icons in a row into a setCellValue call on an IconSource table. A press on an
 * icon starts a click that lasts until the left button is released. Meanwhile moves and drags are
 * consumed and row hover stays put.
 */
package unnamed;

import com.selrimex.mt.swing.lookAndFeel.BomeTableUI;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTableUI;

public final class TableMouseInputHandler extends BasicTableUI.MouseInputHandler {
	
	/**
	 * resizeSide is 0 for the first icon, 1 for the second and -1 when no icon click is pending,
	 * and resizeStartIndex is the row the click began in.
	 */
	private int resizeSide = -1;
	private int resizeStartIndex = -1;
	
	private BomeTableUI ui;
	
	public TableMouseInputHandler(BomeTableUI tableUI) {
		tableUI.super();
		ui = tableUI;
	}
	
	public final void mouseDragged(MouseEvent e) {
		if (BomeTableUI.getTable(ui).isEnabled()) {
			ui.updateIconHover(e.getX());
		
			if (resizeSide >= 0) {
				e.consume();
			} else {
				ui.updateRowHover(ui.rowSelectionActive, e.getY());
			}
		}
		
		super.mouseDragged(e);
	}
	
	public final void mouseEntered(MouseEvent e) {
		ui.selectionEnabled = true;
		if (BomeTableUI.getTable(ui).isEnabled()) {
			if (!SwingUtilities.isLeftMouseButton(e)) {
				ui.updateRowHover(true, e.getY());
			}

			ui.updateIconHover(e.getX());
		}
		
		super.mouseEntered(e);
	}
	
	public final void mouseExited(MouseEvent e) {
		ui.selectionEnabled = false;
		ui.updateRowHover(false, e.getY());
		ui.firstIconHovered = false;
		ui.secondIconHovered = false;
		super.mouseExited(e);
	}
	
	public final void mouseMoved(MouseEvent e) {
		if (BomeTableUI.getTable(ui).isEnabled()) {
			ui.updateIconHover(e.getX());
		
			if (resizeSide >= 0) {
				e.consume();
			} else {
				ui.updateRowHover(ui.rowSelectionActive, e.getY());
			}
		}
		
		super.mouseMoved(e);
	}
	
	public final void mousePressed(MouseEvent e) {
		ui.updateIconHover(e.getX());
		
		if (SwingUtilities.isLeftMouseButton(e)) {
			if (ui.firstIconHovered || ui.secondIconHovered) {
				if (ui.firstIconHovered) {
					resizeSide = 0;
				} else {
					resizeSide = 1;
				}
				resizeStartIndex = ui.hoverRow;
				// Consumed so the default handler, which skips consumed events, does not change
				// the selection.
				e.consume();
			} else {
				resizeSide = -1;
				ui.columnHoverEnabled = true;
			}
		}
		
		super.mousePressed(e);
		
		
	}
	
	public final void mouseReleased(MouseEvent e) {
		ui.updateIconHover(e.getX());
		
		if (SwingUtilities.isLeftMouseButton(e)) {
			ui.columnHoverEnabled = false;
			
			// Pressing the first icon in row 3 and releasing over it in row 3 gives
			// setCellValue(3, 0). Releasing over the other icon or in another row does nothing.
			if (resizeStartIndex == ui.hoverRow
					&& (resizeSide == 0 && ui.firstIconHovered
							|| resizeSide == 1 && ui.secondIconHovered)) {
				// release on the same icon that was pressed
				e.consume();
				if (BomeTableUI.getTable(ui) instanceof IconSource) {
					IconSource source = (IconSource)BomeTableUI.getTable(ui);
					source.setCellValue(ui.hoverRow, resizeSide);
				}
			}
			
			resizeSide = -1;
		}
		
		super.mouseReleased(e);
	}
	
}
