/*
 * Paints radio buttons with one shared UI object that createUI hands to every component.
 * installDefaults turns off content filling and opacity and enables rollover. paint then draws the
 * hover box from Painter while the pointer is over the button, or fills the background otherwise.
 * After that, the Metal superclass draws the circle and the label on top. The focus mark is an
 * outline drawn one pixel outside the text rectangle.
 */
package com.selrimex.mt.swing.lookAndFeel;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalRadioButtonUI;

import unnamed.Painter;

public class BomeRadiobuttonUI extends MetalRadioButtonUI {

	/**
	 * createUI returns this same object for every radio button, so anything it stores is shared by
	 * all of them.
	 */
	private static final BomeRadiobuttonUI instance = new BomeRadiobuttonUI();

	private static Boolean cachedBoolean = null;
	public static final Stroke stroke = new BasicStroke(1f);
	public static final Ellipse2D.Double outerCircle = new Ellipse2D.Double(3, 3, 6.5, 6.5);
	public static final Ellipse2D.Double innerCircle = new Ellipse2D.Double(3.5, 3.5, 6, 6);
	public static final Ellipse2D.Double focusCircle = new Ellipse2D.Double(3, 3, 7, 7);
	public static int circleSize = 10;
	public static Ellipse2D.Double ellipse = null;

	public static ComponentUI createUI(JComponent c) {
		return instance;
	}

	@Override
	public void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		b.setContentAreaFilled(false);
		LookAndFeel.installProperty(b, "opaque", Boolean.FALSE);
		// Without rollover enabled, the model never reports isRollover, and the hover box in paint
		// would never appear.
		b.setRolloverEnabled(true);
	}

	@Override
	public synchronized void paint(Graphics g, JComponent c) {
		AbstractButton b = (AbstractButton) c;

		if (b.getModel().isRollover()) {
			Painter.paintBoxDefault(g, 0, 0, c.getWidth(), c.getHeight(), true, b.getModel().isPressed());
		} else {
			// Content filling and opacity are off, so this fill is the only thing that clears the
			// area when the button is not hovered.
			g.setColor(c.getBackground());
			g.fillRect(0, 0, c.getWidth(), c.getHeight());
		}

		// Runs after the background so that the circle, text and focus from Metal end up on top of
		// it.
		super.paint(g, c);
	}

	@Override
	protected void paintFocus(Graphics g, Rectangle t, Dimension d) {
		// Grows the text rectangle by one pixel per side, e.g. (10,2,40,14) becomes (9,1,42,16).
		Painter.drawOutline(g, getFocusColor(), t.x - 1, t.y - 1, t.width + 2, t.height + 2);
	}

}
