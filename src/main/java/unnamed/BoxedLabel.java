package unnamed;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * Label that BomeLabelUI paints inside a box (with rollover and pressed looks) when boxed, and
 * with the disabled text color while not active; normalForeground keeps the color to restore.
 */
public class BoxedLabel extends JLabel {
	public boolean boxed;
	public boolean rollover;
	public boolean pressed;
	public boolean active = true;
	/**
	 * null until it is set; the color put back when the label becomes active again.
	 */
	public Color normalForeground;
}
