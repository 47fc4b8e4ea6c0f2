package unnamed;

import java.awt.Component;
import java.awt.Container;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A list cell renderer that adds a small padding border to each cell and is
 * opaque only when its parent sits inside a {@link JList}.
 * Used as a base class for other list cell renderers.
 */
public class PaddedListCellRenderer extends DefaultListCellRenderer {
  /** Padding border applied to all cell renderers (3 px top/bottom, 1 px left/right) */
  private static final Border cellBorder = new EmptyBorder(3, 1, 3, 1);

  /**
   * Constructs a new renderer with opaque rendering disabled.
   */
  public PaddedListCellRenderer()
  {
    // The effective opacity comes from isOpaque below, which ignores this flag.
    setOpaque(false);
  }

  @Override
  public boolean isOpaque() {
    Container parent;
    // Opaque only when the grandparent is a JList; otherwise it is painted transparently over
    // whatever is beneath.
    if ((parent = this.getParent()) != null && parent.getParent() instanceof JList) {
      return true;
    }
    return false;
  }

  @Override
  public Component getListCellRendererComponent(
      JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
    Component c = super.getListCellRendererComponent(
        list, value, index, isSelected, cellHasFocus);
    // Sets the same shared border instance on every returned component, replacing any border the
    // superclass set.
    if (c instanceof JComponent) {
      ((JComponent) c).setBorder(cellBorder);
    }
    return c;
  }
}
