package unnamed;

import java.awt.geom.RoundRectangle2D;

/**
 * Rounded rectangle outline of a screen button, placed with setRoundRect before each paint; one
 * for the pressed shadow and one for the raised frame.
 */
public class RoundRectPath extends RoundRectangle2D.Double {
	/**
	 * Each call returns a new instance, so the pressed and raised outlines never share
	 * coordinates.
	 */
	public static RoundRectPath createPressedOutline() {
		return new RoundRectPath();
	}

	public static RoundRectPath createRaisedOutline() {
		return new RoundRectPath();
	}
}
