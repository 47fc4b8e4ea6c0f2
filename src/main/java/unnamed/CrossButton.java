/*
 * Button that draws an X centred in its bounds through Painter. After deactivate it stops painting
 * the normal button body and draws only the cross.
 */
package unnamed;

import java.awt.Graphics;

import javax.swing.JButton;

public class CrossButton extends JButton {
   private int cornerSize;
   private boolean active;

   public CrossButton() {
      this(7);
   }

   private CrossButton(int cornerSize) {
      this.active = true;
      this.cornerSize = 7;
   }

   public final int getCornerSize() {
      return this.cornerSize;
   }

   public final void deactivate(boolean force) {
      this.active = false;
      this.repaint();
   }

   protected void paintComponent(Graphics g0) {
      if (this.active) {
         super.paintComponent(g0);
      }

      // !active is passed as hideWhenNoRollover, so the one-pixel pressed offset applies only once
      // deactivated.
      Painter.drawCross(g0, this, this.cornerSize, !this.active);
   }
}
