package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Small arrow-shaped button pointing up or down.
 * Renders as a triangular arrow centered in the button.
 */
public final class ArrowButton extends JButton implements SwingConstants
{
  /** Arrow direction: {@link #NORTH} or {@link #SOUTH} */
  private int shape;

  /** Height of the arrow (in pixels) */
  private int size = 3;

  /**
   * Constructs an arrow button of the given shape.
   *
   * @param shape {@link #NORTH} or {@link #SOUTH}
   */
  public ArrowButton(int shape)
  {
    super("");
    this.shape = shape;
  }

  @Override
  public final Dimension getPreferredSize()
  {

    // Only narrows the preferred width, never widens it; the height comes from the superclass.
    Dimension dim = super.getPreferredSize();
    // With size 3, b is 1 and the cap is 2 + 15 = 17 px.
    int
        b = size / 2,
        w = (b << 1) + (3 + 7 + 5),
        d = dim.width;
    if (d > w) dim.width = w;
    return dim;
  }

  @Override
  public final Dimension getMinimumSize()
  {

    return getPreferredSize();
  }

  @Override
  public final void paint(Graphics graphics)
  {

    super.paint(graphics);

    // triangle centered in the insets
    int ctr = 0,
        width = this.getWidth(),
        height = this.getHeight();
    Insets insets = getInsets();
    int
        availableWidth = width - (insets.left + insets.right),
        availableHeight = height - (insets.top + insets.bottom),
        ctrX = ctr + insets.left + (availableWidth - size) / 2 + 1,
        ctrY = ctr + insets.top + (availableHeight - size) / 2;

    // With size 3, w is 0, so row i spans from -i to +i: 1, 3 and 5 pixels wide.
    int w = size / 2 - 1;

    // Translation is undone at the end so later painting on this Graphics is not shifted.
    graphics.translate(ctrX, ctrY);

    // Read on every paint, so the arrow follows the colour of the current scheme, white in dark
    // mode.
    graphics.setColor(AppMetalTheme.black);

    switch (shape)
    {

      case NORTH:
        for (int i = 0; i < size; i++)
        {
          // rows widen downwards
          graphics.drawLine(w - i, i, w + i, i);
        }

        break;
      case SOUTH:
        ctr = 0;

        // Starts with the widest row at the top and narrows to one pixel, mirroring NORTH.
        for (int i = size - 1; i >= 0; i--)
        {
          // rows narrow downwards
          graphics.drawLine(w - i, ctr, w + i, ctr++);
        }

        break;
    }

    graphics.translate(-ctrX, -ctrY);
  }
}
