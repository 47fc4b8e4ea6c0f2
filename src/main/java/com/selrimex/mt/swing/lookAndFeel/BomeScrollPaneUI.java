/*
 * Chains mouse-wheel scrolling from a scroll pane to its parent container.
 * createMouseWheelListener keeps Swing's default wheel listener and registers this UI in its
 * place. A wheel event goes to the parent when no scrollbar is visible, or when the scrollbar is
 * already at the end in the wheel's direction. Every other event goes to the saved default
 * listener. createMouseWheelListener must have run before events arrive; if it has not,
 * originalWheelListener is null and the event is dropped.
 */
package com.selrimex.mt.swing.lookAndFeel;

import java.awt.Container;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollPaneUI;

public class BomeScrollPaneUI extends BasicScrollPaneUI implements MouseWheelListener {

	/**
	 * Set only by createMouseWheelListener.
	 */
	private MouseWheelListener originalWheelListener;

	public static ComponentUI createUI(JComponent c) {
		BomeScrollPaneUI scrollPaneUI = new BomeScrollPaneUI();
		return scrollPaneUI;
	}

	protected MouseWheelListener createMouseWheelListener() {
		originalWheelListener = super.createMouseWheelListener();
		// Returning this makes Swing install this UI as the pane's wheel listener.
		return this;
	}

	/**
	 * Returns true only when the source is a JComponent whose parent is non-null and not a
	 * JPopupMenu; otherwise the caller falls through to the default listener.
	 */
	private boolean dispatchToParent(MouseWheelEvent evt) {
		Container parent;
		if (evt.getSource() instanceof JComponent) {
			JComponent c = (JComponent) evt.getSource();
			parent = c.getParent();
			if (parent != null && !(parent instanceof JPopupMenu)) {
				parent.dispatchEvent(evt);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		if (scrollpane.isWheelScrollingEnabled() && e.getWheelRotation() != 0) {
			// find which scrollbar to scroll; pass the event to the parent if none is visible
			JScrollBar toScroll = scrollpane.getVerticalScrollBar();
			int direction = (e.getWheelRotation() < 0) ? -1 : 1;

			// If the vertical bar is missing or hidden, the horizontal bar is tried next. If
			// neither is visible and the parent cannot take the event, processing continues with
			// the hidden or null horizontal bar.
			if (toScroll == null || !toScroll.isVisible()) {
				toScroll = scrollpane.getHorizontalScrollBar();
				if (toScroll == null || !toScroll.isVisible()) {
					if (dispatchToParent(e)) {
						return;
					}
				}
			}
			// pass the event to the parent once the scrollbar has reached its end
			if (toScroll != null && direction > 0 && toScroll.getValue() >= toScroll.getMaximum() - toScroll.getVisibleAmount()) {
				if (dispatchToParent(e)) {
					return;
				}
			} else if (toScroll != null && direction < 0 && toScroll.getValue() <= toScroll.getMinimum()) {
				if (dispatchToParent(e)) {
					return;
				}
			}
		}


		// delegate to the default wheel listener
		if (originalWheelListener != null) {
			originalWheelListener.mouseWheelMoved(e);
		}
	}

}
