package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

/** Single-pixel rounded border filled with the component's background.
*/
public final class RoundedBorder extends AbstractBorder implements UIResource
{
	/** Default inset amount; 2 pixels on each side.
	*/
	private static Insets DEFAULT_INSETS = new Insets(2, 2, 2, 2);

	/** Single constructor, package-level access.
	*/
	RoundedBorder()
	{
	}


	/** Paints the border for component.
	*/
	@Override
	public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		// Translates to the border origin so drawing can start at 0,0; undone at the end because
		// the Graphics is shared.
		g.translate(x, y);
		g.setColor(c.getBackground());
		// The background fill comes first, then the outline, so the outline stays visible on top.
		g.fillRoundRect(0, 0, width-1, height-1, 2, 2);
		g.setColor(AppMetalTheme.dimGray);
		g.drawRoundRect(0, 0, width-1, height-1, 2, 2);
		g.translate(-x, -y);
	}


	/** Returns the insets for this border.
	*/
	@Override
	public final Insets getBorderInsets(Component c)
	{
		// Returns the shared static instance; callers must not modify it.
		return (DEFAULT_INSETS);
	}


	/** Returns the insets for this border.
	*/
	@Override
	public final Insets getBorderInsets(Component c, Insets insets)
	{
		// Copies the values into the caller's object so the shared defaults are never exposed for
		// modification.
		insets.top = DEFAULT_INSETS.top;
		insets.left = DEFAULT_INSETS.left;
		insets.bottom = DEFAULT_INSETS.bottom;
		insets.right = DEFAULT_INSETS.right;
		return (insets);
	}
}
