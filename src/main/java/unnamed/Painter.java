/*
 * Static painting helpers used by the buttons, borders, renderers and views. paintBoxByState is
 * the core: it picks a fill colour from the pressed, armed and selected flags and hands it to
 * fillBox. The other box methods derive those flags from a ButtonModel or fix them to set values.
 * drawCross and drawOutline set one of the shared strokes, created once in the static initializer,
 * on the Graphics2D.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Stroke;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JToolBar;

public final class Painter {
   /**
    * Reused by paintComponentBoxInsets to receive a component's insets without allocating a new
    * object each call.
    */
   private static Insets scratchInsets = new Insets(0, 0, 0, 0);
   private static final Stroke dashedStroke;
   public static final Stroke thinStroke;
   private static Stroke plainStroke;
   public static final Stroke thickStroke;

   public static final void paintBoxByState(Graphics g0, int x, int y, int width, int height, Color normal, Color pressed, Color selected, boolean arc, boolean press, boolean armed, boolean select) {
      // Press outranks hover. Pressed and armed gives thumbSelected or sliderThumb, pressed alone
      // gives pressed, armed alone gives treeSelection or hoverColor, and otherwise selected or
      // normal applies.
      Color color = select ? selected : normal;
      if (press) {
         if (armed) {
            if (select) {
               color = AppMetalTheme.thumbSelected;
            } else {
               color = AppMetalTheme.sliderThumb;
            }
         } else {
            color = pressed;
         }
      } else if (armed) {
         if (select) {
            color = AppMetalTheme.treeSelection;
         } else {
            color = AppMetalTheme.hoverColor;
         }
      }

      fillBox(g0, x, y, width, height, arc, armed, color);
   }

   public static final void paintBox(Graphics g0, int x, int y, int width, int height, Color normal, Color pressedColor, boolean arcHighlight, boolean pressed, boolean armed) {
      paintBoxByState(g0, x, y, width, height, normal, pressedColor, normal, arcHighlight, pressed, armed, false);
   }

   public static final void fillBox(Graphics g0, int x, int y, int width, int height, boolean arcHighlight, boolean highlight, Color color) {
      g0.setColor(color);
      if (arcHighlight) {
         // Arc width and height of 5 px round the corners.
         g0.fillRoundRect(x, y, width, height, 5, 5);
      } else {
         g0.fillRect(x, y, width, height);
      }

   }

   public static final boolean isInToolBar(JComponent c) {
      return c.getParent() instanceof JToolBar;
   }

   public static final void paintBoxDefault(Graphics g0, int x, int y, int width, int height, boolean arcHighlight, boolean select) {
      // Press takes the select flag, armed is fixed true and select is fixed false. Selected
      // therefore paints sliderThumb and unselected paints hoverColor, so the null colours are
      // never used.
      paintBoxByState(g0, x, y, width, height, (Color)null, (Color)null, (Color)null, arcHighlight, select, true, false);
   }

   public static final void paintComponentBox(Graphics g0, Component c, boolean addColor, boolean armed, boolean notLast, boolean backgroundFill) {
      paintComponentBoxInsets(g0, c, false, armed, true, notLast, true);
   }

   public static final void paintComponentBoxInsets(Graphics g0, Component c, boolean addBackground, boolean armed, boolean notHiddenEdges, boolean notLast, boolean ignored) {
      if (c instanceof JComponent) {
         // getInsets(Insets) fills the given object and returns it.
         scratchInsets = ((JComponent)c).getInsets(scratchInsets);
      } else {
         scratchInsets.set(0, 0, 0, 0);
      }

      // Paints the area inside the insets, with the component's background as the normal colour.
      paintBoxByState(g0, scratchInsets.left, scratchInsets.top, c.getWidth() - scratchInsets.left - scratchInsets.right, c.getHeight() - scratchInsets.top - scratchInsets.bottom, c.getBackground(), (Color)null, (Color)null, addBackground, armed, notHiddenEdges, notLast);
   }

   public static final void paintButtonBox(Graphics g0, AbstractButton button, Color selectedColor, boolean updateToolBarColors, boolean toolBarDefaultBehavior) {
      ButtonModel model = button.getModel();
      // Shows as pressed when pressed while armed, or when the button is selected.
      boolean pressed = model.isPressed() && model.isArmed() || model.isSelected();
      boolean rolledOver = model.isRollover();
      paintBox(g0, 0, 0, button.getWidth(), button.getHeight(), button.getBackground(), selectedColor, toolBarDefaultBehavior, pressed, rolledOver);
   }

   public static final void paintButtonBoxColors(Graphics g0, AbstractButton button, Color pressedColor, Color selectedColor, boolean arcHighlight) {
      ButtonModel model = button.getModel();
      boolean pressed = model.isPressed() && model.isArmed();
      boolean selected = model.isSelected();
      boolean rolledOver = model.isRollover();
      // The arc flag is always true here, so these boxes are always rounded.
      paintBoxByState(g0, 0, 0, button.getWidth(), button.getHeight(), button.getBackground(), pressedColor, selectedColor, true, pressed, rolledOver, selected);
   }

   public static void drawOutline(Graphics g0, Color borderColor, int x, int y, int width, int height) {
      Graphics2D g2 = (Graphics2D)g0;
      g2.setColor(borderColor);
      g2.setStroke(dashedStroke);
      // The dashed stroke is one pixel wide; width - 1 and height - 1 keep the right and bottom
      // edges inside the area.
      g2.drawRect(x, y, width - 1, height - 1);
   }

   public static void drawCross(Graphics g0, AbstractButton button, int crossSize, boolean hideWhenNoRollover) {
      ButtonModel model = button.getModel();
      boolean pressed = model.isPressed() && model.isArmed();
      boolean rolledOver = model.isRollover();
      Graphics2D g2 = (Graphics2D)g0;
      g2.setStroke(plainStroke);
      Color fgColor = button.getForeground();
      if (rolledOver || pressed) {
         // If darker leaves the colour unchanged, as with black, brighter is used so hover and
         // press still show.
         fgColor = fgColor.darker();
         if (fgColor.equals(button.getForeground())) {
            fgColor = button.getForeground().brighter();
         }
      }

      g2.setColor(fgColor);
      int margin = crossSize;
      // Example: height 20 and size 7 differ in parity, so margin is 7 and yi is 6. Height 21 and
      // size 7 match, so margin is 6 and yi is 7. Either way the cross ends at y = 13.
      if ((button.getHeight() & 1) == (crossSize & 1)) {
         margin = crossSize - 1;
      }

      int yi = (button.getHeight() - margin) / 2;
      int xi = (button.getWidth() - margin) / 2;
      if (pressed && hideWhenNoRollover) {
         // Shifts the cross one pixel down and right while pressed, only in the inactive mode.
         ++xi;
         ++yi;
      }

      g2.drawLine(xi, yi, xi + margin, yi + margin);
      g2.drawLine(xi, yi + margin, xi + margin, yi);
   }

   static {
      // Width 1 with round caps and joins (value 1) and a dash of 1.5 on and 1.5 off.
      dashedStroke = new BasicStroke(1.0F, 1, 1, 1.0F, new float[]{1.5F}, 0.0F);
      thinStroke = new BasicStroke(0.7F);
      plainStroke = new BasicStroke(1.0F);
      thickStroke = new BasicStroke(1.5F);
   }
}
