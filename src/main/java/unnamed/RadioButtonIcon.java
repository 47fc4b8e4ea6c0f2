/*
 * Paints a 13 x 13 radio button mark: a circle outline in the button's foreground, filled with the
 * shared ellipse when selected, using shape, stroke and size kept in static fields of
 * BomeRadiobuttonUI.
 */
package unnamed;

import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.lookAndFeel.BomeRadiobuttonUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.Serializable;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

/** 
 * Radio button icon of the Bome look and feel.
 */
public final class RadioButtonIcon implements Serializable, Icon, UIResource {

	RadioButtonIcon() {
	}

	public final void paintIcon(Component c, Graphics g, int x, int y) {
		// The ellipse is chosen once, on first paint, and shared by all icons. Windows with
		// monitor scaling above 1.0 gets focusCircle with circle size 11, other Windows gets
		// innerCircle, and other systems get outerCircle. A later scaling change does not switch
		// it.
		if (BomeRadiobuttonUI.ellipse == null) {
			if (Constants.isWindows()) {
				if (Constants.getCurrentMonitorScalingFactor() > 1.0) {
					BomeRadiobuttonUI.ellipse = BomeRadiobuttonUI.focusCircle;
					BomeRadiobuttonUI.circleSize = 11;
				} else {
					BomeRadiobuttonUI.ellipse = BomeRadiobuttonUI.innerCircle;
				}
			} else {
				BomeRadiobuttonUI.ellipse = BomeRadiobuttonUI.outerCircle;
			}
		}
		
		JRadioButton b = (JRadioButton) c;
		ButtonModel model = b.getModel();
		boolean paintBlack = model.isSelected();
		Color outerColor = c.getForeground();
		
		// A disabled component adjusts the foreground through ensureContrast, and a disabled model
		// then overrides both colors with the control shadow.
		if (!c.isEnabled()) {
			outerColor = AppMetalTheme.ensureContrast(outerColor);
		}
		
		Color innerColor = outerColor;
		if (!model.isEnabled()) {
			outerColor = innerColor = MetalLookAndFeel.getControlShadow();
		} else {
			if (model.isPressed() && model.isArmed()) {
			}
		}
		Graphics2D g2d = (Graphics2D) g;
		// The antialiasing hint and the translation are undone at the end, so the Graphics is left
		// as it was received.
		Object origAntialiasing = g2d
				.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.translate(x, y);
		
		g2d.setColor(outerColor);
		g2d.setStroke(BomeRadiobuttonUI.stroke);
		g2d.drawOval(1, 1, BomeRadiobuttonUI.circleSize, BomeRadiobuttonUI.circleSize);
		if (paintBlack) {
			g2d.setPaint(innerColor);
			g2d.fill(BomeRadiobuttonUI.ellipse);
		}

		g2d.translate(-x, -y);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				origAntialiasing);
	}

	public final int getIconWidth() {
		return 13;
	}

	public final int getIconHeight() {
		return 13;
	}
}
