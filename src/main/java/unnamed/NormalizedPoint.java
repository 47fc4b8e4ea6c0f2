/*
 * A Point2D.Double with in-place helpers: chained set, subtraction, clamping both coordinates into
 * the range 0 to 1, and a static scaling that rounds up.
 */
package unnamed;

import java.awt.geom.Point2D;

public class NormalizedPoint extends Point2D.Double
{
      public NormalizedPoint()
      {
      }

      public NormalizedPoint(NormalizedPoint p)
      {
         super(p.x, p.y);
      }

      public final NormalizedPoint set(double newX, double newY)
      {
         x = newX;
         y = newY;
         return this;
      }

      public final static int scaleCeil(double scaleFactor, int value)
      {
         return (int) ((scaleFactor * value) + 0.99);
      }

      public final void subtract(NormalizedPoint p2)
      {
         x -= p2.x;
         y -= p2.y;
      }

      public final void clamp()
      {
         if (x < 0)
         {
            x = 0;
         }
         else if (x > 1)
         {
            x = 1;
         }
         if (y < 0)
         {
            y = 0;
         }
         else if (y > 1)
         {
            y = 1;
         }
      }
}
