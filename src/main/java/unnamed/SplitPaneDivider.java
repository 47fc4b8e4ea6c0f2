/*
 * Split pane divider that paints a small thumb box in its middle while hovered or dragged. Hover
 * changes, drag start and drag end each repaint, so the thumb appears and vanishes at once.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public final class SplitPaneDivider extends BasicSplitPaneDivider {
	
	private boolean thumbHovered = false;
	
	private Color selectedThumbColor;
	
	public SplitPaneDivider(BasicSplitPaneUI ui) {
		super(ui);
		setForeground(UIManager.getColor("SplitPane.thumb"));
		selectedThumbColor = UIManager.getColor("SplitPane.thumbSelected");
	}
	
	/**
	 * Detaches from the old split pane and clears the field first, then sets
	 * SplitDividerMouseHandler, so the superclass, which creates its own handler only when none is
	 * set, attaches this one.
	 */
	public final void setBasicSplitPaneUI(BasicSplitPaneUI newUI) {
		if(splitPane != null ) {
		    splitPane.removePropertyChangeListener(this);
		    if(mouseHandler != null) {
		         splitPane.removeMouseListener(mouseHandler);
		         splitPane.removeMouseMotionListener(mouseHandler);
		         removeMouseListener(mouseHandler);
		         removeMouseMotionListener(mouseHandler);
		         mouseHandler = null;
		    }
		    splitPane = null;
		}
		if (!(mouseHandler instanceof SplitDividerMouseHandler)) {
			mouseHandler = new SplitDividerMouseHandler(this);
		}
		super.setBasicSplitPaneUI(newUI);
	}
	
	public final void paint(Graphics g) {
		super.paint(g);
		int w = getWidth();
		int h = getHeight();
		
		if (isMouseOver() || dragger != null) {
			int paintWidth, paintHeight, paintX, paintY, pad, size;
			if (w < h) {
				pad = h / 4;
				if (pad > 2) pad = 2;
				size = w > 5? 5 : w;
				// The size takes the parity of the divider width so the thumb centers evenly.
				// Width 6 and height 100 give pad 2 and size 4, a box at x 1, y 2, 4 x 96.
				if ((w & 1) != (size & 1)) {
					size--;
				}
				paintX = (w - size) / 2; paintWidth = size;
				paintY = pad; paintHeight = h - pad - pad;
			} else {
				pad = w / 4;
				if (pad > 2) pad = 2;
				size = h > 5? 5 : h;
				if ((h & 1) != (size & 1)) {
					size--;
				}
				paintY = (h - size) / 2; paintHeight = size;
				paintX = pad; paintWidth = w - pad - pad;
			}
			
			Painter.paintBoxDefault(g, paintX, paintY, paintWidth, paintHeight, true, dragger != null);
		}
		
	}
	
	protected final void finishDraggingTo(int location) {
        super.finishDraggingTo(location);
        repaint();
    }
    
    protected final void prepareForDragging() {
        super.prepareForDragging();
		repaint();
    }
	
	protected final void setMouseOver(boolean mouseOver) {
		super.setMouseOver(mouseOver);
		repaint();
	}

	/** Makes the protected superclass handler extendable by {@link SplitDividerMouseHandler}. */
	class DividerMouseHandler extends MouseHandler {
	}
	
}
