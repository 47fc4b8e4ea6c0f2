package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/** ImageIcon that can stretch its image to fill the owning component inside its insets.
*/
public final class BorderedImageIcon extends ImageIcon
{
	public boolean stretch;

	/** Insets of the component last painted on.
	*/
	private Insets insets;


	public BorderedImageIcon(Image image)
	{
		super(image);
	}


	/** Extends ImageIcon's method.
	*/
	@Override
	public final synchronized void paintIcon(Component c, Graphics g,
		int x, int y)
	{
		if (stretch && (c instanceof JComponent))
		{
			JComponent jc = (JComponent) c;
			int innerX = 0;
			int innerY = 0;
			int innerWidth = c.getWidth();
			int innerHeight = c.getHeight();
			// Passing the cached Insets lets the component fill it in, avoiding a new object per
			// paint; this is why the method is synchronized.
			insets = jc.getInsets(insets);
			innerX += insets.left;
			innerY += insets.top;
			// Width and height shrink by both side insets, so the image fills exactly the area
			// inside the border.
			innerWidth -= insets.left + insets.right;
			innerHeight -= insets.top + insets.bottom;
			g.drawImage(getImage(), innerX, innerY, innerWidth, innerHeight, c);
			return;
		}
		super.paintIcon(c, g, x, y);
	}
}
