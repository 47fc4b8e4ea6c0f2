/*
 * Component drawn as a line one pixel high in the look-and-feel colour HorizontalLine.color; it
 * can stretch to any width.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;

public final class HorizontalSeparator extends JComponent {
   public HorizontalSeparator() {
      this(1);
   }

   public HorizontalSeparator(int height) {
      this.setBorder(BorderFactory.createEmptyBorder());
      this.setMinimumSize(new Dimension(1, 1));
      this.setPreferredSize(new Dimension(1, 1));
      // Maximum width Integer.MAX_VALUE with height 1 lets box layouts stretch it sideways but not
      // taller.
      this.setMaximumSize(new Dimension(2147483647, 1));
      this.setForeground(UIManager.getColor("HorizontalLine.color"));
   }

   protected final void paintComponent(Graphics g0) {
      Insets insets = this.getInsets();
      g0.setColor(this.getForeground());
      // Fills the area inside the insets; the empty border means the whole component.
      g0.fillRect(insets.left, insets.top, this.getWidth() - insets.right, this.getHeight() - insets.bottom);
   }
}
