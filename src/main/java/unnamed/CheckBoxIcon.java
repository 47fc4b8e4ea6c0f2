package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.Serializable;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;

/**
 * Custom themed checkbox icon: a rounded square outline with a checkmark when selected.
 * Disabled icons use a contrast-adjusted foreground color, and disabled table cell
 * renderers draw no outline.
 */
public final class CheckBoxIcon implements Serializable, Icon, UIResource
{
  CheckBoxIcon()
  {
  }

  /**
   * {@inheritDoc}
   * Draws a rounded-square outline and a checkmark if selected.
   * Disabled state uses a contrast-adjusted foreground color.
   */
  @Override
  public final void paintIcon(Component component, Graphics graphics, int x, int y)
  {

    // The cast fails for components that are not JCheckBox; this icon is only for checkbox UIs.
    JCheckBox box = (JCheckBox) component;
    ButtonModel model = box.getModel();
    Color fg = component.getForeground();
    // Before a scheme is applied this lightens dark or darkens light foregrounds; afterwards the
    // colour is left as it is.
    if (!component.isEnabled()) fg = AppMetalTheme.ensureContrast(fg);

    boolean hideBorder = !component.isEnabled() &&
        component instanceof TableCellRenderer;
    Graphics2D g2d = (Graphics2D) graphics;
    // The previous antialiasing hint is saved so it can be restored at the end, leaving the shared
    // Graphics as it was found.
    Object shadowRendering = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    graphics.setColor(fg);
    // A 12 x 12 outline plus its stroke fills the 13 px icon size.
    if (!hideBorder) graphics.drawRoundRect(x, y, 12, 12, 4, 4);

    if (model.isSelected())
    {
      // Only x and y position the mark; the component and size are not used in drawing.
      paintCheck(component, graphics, x, y, 13);
    }
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, shadowRendering);
  }

  /** Draws the checkmark at the given position in the current color. */
  public static void paintCheck(Component c, Graphics graphics, int x, int y, int sz)
  {

    // Draw checkmark
    graphics.fillRect(x + 3, y + 5, 2, 5);
    // Two adjacent lines, offset by one pixel, give a two-pixel-thick stroke for the long arm.
    graphics.drawLine(x + 9, y + 3, x + 5, y + 7);
    graphics.drawLine(x + 9, y + 4, x + 5, y + 8);
  }

  /** Returns the fixed icon width (13 px). */
  @Override
  public final int getIconWidth()
  {
    return 13;
  }

  /** Returns the fixed icon height (13 px). */
  @Override
  public final int getIconHeight()
  {
    return 13;
  }
}
