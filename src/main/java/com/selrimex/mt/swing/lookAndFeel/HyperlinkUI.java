/*
 * Swing button delegate that paints an AbstractButton as a hyperlink: no border or fill, a hand
 * cursor, leading alignment and an underline under the text while the pointer hovers. In animated
 * mode all instances share one triangle image, loaded once. Each instance wraps that image in its
 * own animated icon, which is set on the button from installDefaults until uninstallDefaults. If
 * the image fails to load, paintText draws a static triangle instead and shifts the text right.
 * setFlipped moves the icon to its first or last frame and chooses which way the drawn triangle
 * points.
 */
package com.selrimex.mt.swing.lookAndFeel;

import com.selrimex.mt.swing.Constants;

import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicButtonUI;

import unnamed.AnimatedImagePanel;
import unnamed.AppMetalTheme;
import unnamed.ImageLoader;
import unnamed.Painter;

public class HyperlinkUI extends BasicButtonUI {

	private boolean animated = false;
	private boolean flipped = false;

	/**
	 * Set after the first failed load and shared by every instance, so later animated instances do
	 * not try the load again.
	 */
	private static boolean iconLoadFailed = false;
	private static Image triangleIcon = null;
	private AnimatedImagePanel animatedIcon;

	public boolean showMarker = false;
	public boolean underlineOnRollover = true;

	private Insets cachedInsets; // to reduce garbage

	public HyperlinkUI() {
		this(false);
	}

	public HyperlinkUI(boolean animated) {
		super();
		this.animated = animated;
		this.flipped = false;
		if (animated) {
			if (triangleIcon == null && !iconLoadFailed) {
				try {
					triangleIcon = ImageLoader.loadImage("/icons/triangleAnimation.png");
				}
				catch (Throwable error) {
					iconLoadFailed = true;
					Constants.logError(HyperlinkUI.class, "Loading hyperlink icon: " + error.getLocalizedMessage(), error);
				}
			}
			if (triangleIcon != null) {
				animatedIcon = new AnimatedImagePanel(triangleIcon, 7, true, false);
			}
		}
	}

	@Override
	protected void installDefaults(AbstractButton button) {
		super.installDefaults(button);
		button.setOpaque(false);
		button.setBorderPainted(false);
		button.setRolloverEnabled(true);
		button.setBorder(BorderFactory.createEmptyBorder());
		button.setHorizontalAlignment(SwingConstants.LEADING);
		button.setContentAreaFilled(false);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		button.setFocusPainted(true);
		// When the image failed to load, no icon is set, and paintText draws the triangle itself.
		if (animated && animatedIcon != null) {
			button.setIcon(animatedIcon);
			animatedIcon.setRepaintTarget(button);
		}
	}

	@Override
	protected void uninstallDefaults(AbstractButton button) {
		super.uninstallDefaults(button);
		if (animated && animatedIcon != null) {
			button.setIcon(null);
			animatedIcon.setRepaintTarget(null);
		}
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		AbstractButton b = (AbstractButton) c;
		if (animated) {
			ButtonModel bModel = b.getModel();
			// && binds tighter than ||, so the highlight shows for pressed-and-armed, selected,
			// hovered or focus-owning buttons.
			boolean focused = bModel.isPressed() && bModel.isArmed() || bModel.isSelected() || bModel.isRollover() || b.isFocusOwner();
			Painter.paintComponentBoxInsets(g, b, true, false, focused, false, true);
			if (showMarker && !focused) {
				cachedInsets = b.getInsets(cachedInsets);
				g.setColor(b.getBackground());
				// Covers a 3x4 patch in the bottom-right corner inside the insets, e.g. width 100
				// and right inset 2 give x = 95.
				g.fillRect(
						b.getWidth() - 3 - cachedInsets.right,
						b.getHeight() - 4 - cachedInsets.bottom,
						3, 4);
			}
		}
		super.paint(g, c);
	}

	@Override
	protected void paintText(Graphics g, AbstractButton b, Rectangle b_, String text) {
		if (animated && animatedIcon == null) {
			// Mutates the caller's text rectangle, so both the text and the underline below start
			// 20 pixels further right, clear of the triangle.
			b_.x += 20;
			// painted triangle if no image is used
			int triangleW = 7;
			int triangleH = triangleW;
			int d = Math.max(triangleH, 2);
			int cx;
			int cy;
			int maxI = d - 1;
			if (flipped) {
				// triangle pointing downwards
				cx = 5;
				cy = 8;
				d = Math.max(triangleW, 2);
				int y1 = 0;
				int mi = d / 2 - 1;
				g.translate(cx, cy);
				g.setColor(AppMetalTheme.black);
				// With maxI = 6 and mi = 2, the first row spans x -4..8 and each row shrinks by
				// one pixel per side down to a single pixel at x = 2, giving a downward point.
				for (int i = maxI; i >= 0; i--) {
					g.drawLine(mi - i, y1, mi + i, y1);
					y1++;
				}
				g.translate(-cx, -cy);
			}
			else {
				// triangle pointing to the right
				cx = 10;
				cy = 12;
				d = Math.max(triangleW, 2);
				int mi = d / 2 - 1;
				g.translate(cx, cy);
				g.setColor(AppMetalTheme.black);
				// Draws vertical lines whose x goes from 1 (i = 0, two pixels tall) down to -5 (i
				// = 6, y -6..7), so the tallest column is on the left and the shape points right.
				for (int i = 0; i <= maxI; i++) {
					g.drawLine(mi - i - 1, i + 1, mi - i - 1, -i);
				}
				g.translate(-cx, -cy);
			}
		}
		super.paintText(g, b, b_, text);
		if (underlineOnRollover && b.getModel().isRollover()) {
			FontMetrics fm = g.getFontMetrics();
			int descent = fm.getDescent();
			// Draws in the colour left by super.paintText, one pixel below the baseline, and moves
			// with the pressed text shift.
			g.drawLine(b_.x + getTextShiftOffset(), b_.y+b_.height - descent + 1 + getTextShiftOffset(), b_.x + b_.width + getTextShiftOffset(), b_.y+b_.height - descent + 1 + getTextShiftOffset());
		}
	}

	/**
	 * Unflipped targets frame 0 and flipped targets the last frame; animated moves there through
	 * setTarget, otherwise the frame is set directly.
	 */
	public final void setFlipped(boolean f, boolean animated) {
		flipped = f;
		if (animatedIcon != null) {
			int i = 0;
			if (flipped) {
				i = animatedIcon.getFrameSize() - 1;
			}
			if (animated) {
				animatedIcon.setTarget(i, false);
			}
			else {
				animatedIcon.setFrame(i);
			}
		}
	}

}
