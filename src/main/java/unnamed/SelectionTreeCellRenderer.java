/*
 * Tree cell renderer that paints a rounded highlight box behind a selected node's text in place of
 * the default selection border, and enlarges each cell.
 */
package unnamed;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeCellRenderer;

public final class SelectionTreeCellRenderer extends DefaultTreeCellRenderer {
   public final void updateUI() {
      super.updateUI();
      // Cleared after each UI update, which reloads look-and-feel defaults, so no selection border
      // is drawn.
      this.borderSelectionColor = null;
   }

   public final Dimension getPreferredSize() {
      Dimension size = super.getPreferredSize();
      if (size != null) {
         // Adds 3 px of width and 10 px of height to every cell.
         size = new Dimension(size.width + 3, size.height + 10);
      }
      return size;
   }

   public final void paint(Graphics g0) {
      if (this.selected) {
         int offset = 0;
         Icon icon = this.getIcon();
         if (icon != null && this.getText() != null) {
            // Skips the icon and most of the gap; for example a 16 px icon with a gap of 4 gives
            // an offset of 19.
            offset = icon.getIconWidth() + Math.max(0, this.getIconTextGap() - 1);
         }

         ComponentOrientation co = this.getComponentOrientation();
         if (co.isLeftToRight()) {
            Painter.paintBoxDefault(g0, offset, 0, this.getWidth() - offset, this.getHeight(), true, this.selected);
         } else {
            // In right-to-left order the icon is on the right, so the box starts at 0 and stops
            // short of it.
            Painter.paintBoxDefault(g0, 0, 0, this.getWidth() - offset, this.getHeight(), true, this.selected);
         }
      }

      super.paint(g0);
   }
}
