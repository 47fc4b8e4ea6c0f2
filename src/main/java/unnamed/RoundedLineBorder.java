/*
 * Border that draws an antialiased rounded rectangle with fixed 3-pixel insets. The line is
 * thicker around a default button and uses the disabled text colour for disabled components.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.border.AbstractBorder;
import javax.swing.plaf.UIResource;

public final class RoundedLineBorder extends AbstractBorder implements UIResource {
   private static Insets insets = new Insets(3, 3, 3, 3);

   public final void paintBorder(Component c, Graphics g0, int x, int y, int width, int height) {
      Graphics2D g2 = (Graphics2D)g0;
      Object currentHint = null;
      if (4 >= 4) {
         // The previous antialiasing hint is saved and restored at the end, so the setting does
         // not carry over to the caller's painting.
         currentHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      }

      // Translates so drawing starts at 0,0; it is undone below because the Graphics belongs to
      // the caller.
      g2.translate(x, y);
      boolean isDefaultButton = c instanceof JButton && ((JButton)c).isDefaultButton();
      if (c.isEnabled()) {
         g0.setColor(AppMetalTheme.menuText);
      } else {
         g2.setColor(AppMetalTheme.disabledText);
      }

      if (isDefaultButton) {
         g2.setStroke(Painter.thickStroke);
      } else {
         g2.setStroke(Painter.thinStroke);
      }

      // width - 1 and height - 1 keep the right and bottom edges inside the area; the arc size is
      // 4.
      g2.drawRoundRect(0, 0, width - 1, height - 1, 4, 4);
      g2.translate(-x, -y);
      if (4 >= 4) {
         g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, currentHint);
      }

   }

   public final Insets getBorderInsets(Component c) {
      // Returns the one static instance, so a caller that changed it would change the insets of
      // every such border.
      return insets;
   }

   public final Insets getBorderInsets(Component c, Insets target) {
      // Copies the values into the caller's object and leaves the shared instance untouched.
      target.top = insets.top;
      target.left = insets.left;
      target.bottom = insets.bottom;
      target.right = insets.right;
      return target;
   }
}
