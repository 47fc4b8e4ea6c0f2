package com.selrimex.mt.swing.lookAndFeel;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;
import javax.swing.plaf.basic.BasicPanelUI;

import unnamed.Painter;

/**
 * The RoundedBackgroundPanelUI paints a rounded background box for a
 * non-opaque panel.
 * <p/>
 * The RoundedBackgroundPanelUI is based on BasicPanelUI.
 *
 */
public class RoundedBackgroundPanelUI extends BasicPanelUI {

	// instance init:

	private static PanelUI sharedInstance;

	// painting and UI switching:

	public static ComponentUI createUI(JComponent c) {
		// One instance is shared by all panels, so it must not hold state for any one panel.
		if (sharedInstance == null) {
			sharedInstance = new RoundedBackgroundPanelUI();
		}
		return sharedInstance;
	}

	@Override
	public void installUI(JComponent c) {
		// The superclass install is not called; the panel is only made non-opaque so the box
		// painted below shows through the parent.
		c.setOpaque(false);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		Painter.paintComponentBoxInsets(g, c, true, false, false, false, true);
	}

}
