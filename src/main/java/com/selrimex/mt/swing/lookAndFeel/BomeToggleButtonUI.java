/*
 * Paints toggle buttons with one shared UI object. paint draws the button box through Painter,
 * using the pressed and select colors, or the theme's lightest color when disabled, and then lets
 * Metal draw text and icon on top. paintButtonPressed is empty so Metal adds no pressed fill over
 * that box. Outside toolbars, buttons are at least 50 pixels wide, and focus is an outline around
 * the view rectangle.
 */
package com.selrimex.mt.swing.lookAndFeel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalToggleButtonUI;

import unnamed.AppMetalTheme;
import unnamed.Painter;

public class BomeToggleButtonUI extends MetalToggleButtonUI {

	private final static BomeToggleButtonUI instance = new BomeToggleButtonUI();

	private Color pressedColor;

	public static ComponentUI createUI(JComponent c) {
		return instance;
	}

	public void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		b.setContentAreaFilled(false);
		b.setOpaque(false);
		// Kept in the single shared instance, so every toggle button uses the value read at the
		// latest install.
		pressedColor = UIManager.getColor(getPropertyPrefix() + "pressed");
	}

	public void paint(Graphics g, JComponent c) {
		JToggleButton b = (JToggleButton) c;
		if (c.isEnabled())
			Painter.paintButtonBoxColors(g, b, pressedColor, this.selectColor, false);
		else
			Painter.paintButtonBoxColors(g, b, AppMetalTheme.lightest, AppMetalTheme.lightest, false);

		super.paint(g, c);
	}

	/**
	 * Left empty so super.paint does not cover the box drawn by paint.
	 */
	protected void paintButtonPressed(Graphics g, AbstractButton b) {
		// done in paint()
	}

	public Dimension getPreferredSize(JComponent c) {
		Dimension dim = super.getPreferredSize(c);
		// e.g. a preferred width of 32 becomes 50; buttons in a toolbar keep their own width.
		if (!Painter.isInToolBar(c) && dim.width < 50) {
			dim.width = 50;
		}
		return dim;
	}

	protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect,
			Rectangle iconRect) {
		Painter.drawOutline(g, getFocusColor(), viewRect.x, viewRect.y, viewRect.width, viewRect.height);
	}

}
