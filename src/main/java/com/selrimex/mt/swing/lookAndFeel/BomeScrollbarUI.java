/*
 * Draws scrollbars without arrow buttons, with a bordered track and a thumb drawn by Painter. Both
 * arrow buttons are zero-sized and hidden, so the track uses the full length of the bar. The
 * thumb's pressed and highlighted looks come from fields that this UI sets as its own mouse
 * listener, which createUI registers on the component. The border and thumb colors are static and
 * are reloaded from UIManager by every installDefaults, so all scrollbars use the values read most
 * recently.
 */
package com.selrimex.mt.swing.lookAndFeel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalScrollBarUI;

import unnamed.Painter;

public class BomeScrollbarUI extends MetalScrollBarUI implements MouseListener {

	/**
	 * Shared by every instance and overwritten on each install.
	 */
	private static Color borderColor;
	private static Color thumbColor;
	/**
	 * highlighted selects the hover look, pressed lasts from press to release, and mouseInside
	 * records whether the pointer is over the bar.
	 */
	private boolean highlighted;
	private boolean pressed;
	private boolean mouseInside;

	public static ComponentUI createUI(JComponent c) {
		BomeScrollbarUI ui = new BomeScrollbarUI();
		c.addMouseListener(ui);
		return ui;
	}

	protected void installDefaults() {
		super.installDefaults();
		borderColor = UIManager.getColor("ScrollBar.border");
		thumbColor = UIManager.getColor("ScrollBar.thumb");
	}

	protected JButton createDecreaseButton(int orientation) {
		JButton button = new JButton();
		// A zero size, hidden and unfocusable button takes no layout space and no keyboard focus;
		// the increase button below is built the same way.
		button.setPreferredSize(new Dimension(0, 0));
		button.setMaximumSize(new Dimension(0, 0));
		button.setSize(new Dimension(0, 0));
		button.setVisible(false);
		button.setFocusable(false);
		return button;
	}

	protected JButton createIncreaseButton(int orientation) {
		JButton button = new JButton();
		button.setPreferredSize(new Dimension(0, 0));
		button.setMaximumSize(new Dimension(0, 0));
		button.setSize(new Dimension(0, 0));
		button.setVisible(false);
		button.setFocusable(false);
		return button;
	}

	/**
	 * Paint the tracks
	 */
	@Override
	protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {

		// With no configured border color inside a scroll pane, the whole bar is filled with the
		// viewport background and no border is drawn.
		if (borderColor == null && c.getParent() instanceof JScrollPane) {
			g.setColor(((JScrollPane) c.getParent()).getViewport().getBackground());
			g.fillRect(0, 0, scrollbar.getWidth(), scrollbar.getHeight());
			return;
		} else {
			// Drawing below uses track-relative coordinates; the translation is undone at the end
			// of the else branch.
			g.translate(trackBounds.x, trackBounds.y);

			boolean leftToRight = c.getComponentOrientation().isLeftToRight();

			if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
				if (!isFreeStanding) {
					// trackBounds is the rectangle passed in, so this widening of two pixels and
					// the right-to-left shift are reversed after drawing.
					trackBounds.width += 2;
					trackBounds.height += 2;
					if (!leftToRight) {
						g.translate(-1, 0);
					}
				}


				// draw border area
				if (c.isEnabled()) {
					g.setColor(borderColor);
				} else {
					g.setColor(MetalLookAndFeel.getControlShadow());
				}
				// Four lines outline the track, e.g. width 14 widened to 16 and height 100 widened
				// to 102 put the lines at x 0 and 15, y 0 and 101.
				g.drawLine(0, 0, 0, trackBounds.height - 1);
				g.drawLine(trackBounds.width - 1, 0, trackBounds.width - 1, trackBounds.height - 1);
				g.drawLine(0, 0, trackBounds.width - 1, 0);
				g.drawLine(0, trackBounds.height - 1, trackBounds.width - 1, trackBounds.height - 1);

				if (!isFreeStanding) {
					trackBounds.width -= 2;
					trackBounds.height -= 2;
					if (!leftToRight) {
						g.translate(1, 0);
					}
				}
			} else {
				if (!isFreeStanding) {
					trackBounds.height += 2;
				}

				// draw border area
				if (c.isEnabled()) {
					g.setColor(borderColor);
				} else {
					g.setColor(MetalLookAndFeel.getControlShadow());
				}
				// Horizontal tracks get only the top and bottom lines.
				g.drawLine(0, 0, trackBounds.width - 1, 0);
				g.drawLine(0, trackBounds.height - 1, trackBounds.width - 1, trackBounds.height - 1);
				if (!isFreeStanding) {
					trackBounds.height -= 2;
				}
			}

			g.translate(-trackBounds.x, -trackBounds.y);
		}
	}


	/**
	 * Paint the Thumb
	 */
	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {

		// Disabled scrollbars show no thumb.
		if (!c.isEnabled()) {
			return;
		}
		boolean leftToRight = c.getComponentOrientation().isLeftToRight();
		g.translate(thumbBounds.x, thumbBounds.y);

		if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
			if (!isFreeStanding) {
				thumbBounds.width += 2;
				if (!leftToRight) {
					g.translate(-1, 0);
				}
			}
			// The box is inset one pixel on each side across the bar, e.g. width 14 widened to 16
			// gives a box at x 1 with width 14.
			Painter.paintBox(g, 1, 0, thumbBounds.width - 2, thumbBounds.height, thumbColor, thumbColor, true, pressed, highlighted);
			if (!isFreeStanding) {
				thumbBounds.width -= 2;
				if (!leftToRight) {
					g.translate(1, 0);
				}
			}
		} else {
			if (!isFreeStanding) {
				thumbBounds.height += 2;
			}
			Painter.paintBox(g, 0, 1, thumbBounds.width, thumbBounds.height - 2, thumbColor, thumbColor, true, pressed, highlighted);
			if (!isFreeStanding) {
				thumbBounds.height -= 2;
			}
		}

		g.translate(-thumbBounds.x, -thumbBounds.y);
	}

	public void mouseClicked(MouseEvent evt) {
	}

	public void mouseEntered(MouseEvent evt) {
		// Entering with the left button held does not set the highlight.
		if (!SwingUtilities.isLeftMouseButton(evt)) {
			highlighted = true;
		}
		mouseInside = true;
		evt.getComponent().repaint();
	}

	public void mouseExited(MouseEvent evt) {
		// While pressed, the highlight stays on after the pointer leaves; mouseReleased clears it
		// if the pointer is outside by then.
		if (!pressed) {
			highlighted = false;
		}
		mouseInside = false;
		evt.getComponent().repaint();
	}

	public void mousePressed(MouseEvent evt) {
		pressed = true;
		evt.getComponent().repaint();
	}

	public void mouseReleased(MouseEvent evt) {
		pressed = false;
		if (!mouseInside) {
			highlighted = false;
		}
		evt.getComponent().repaint();
	}
}
