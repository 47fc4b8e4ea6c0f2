/*
 * A double-precision rectangle that can be created empty or as a field-by-field copy of another
 * one.
 */
package unnamed;

import java.awt.geom.Rectangle2D;

public final class CopyRectangle extends Rectangle2D.Double {
    public CopyRectangle() {
    }

    public CopyRectangle(CopyRectangle copy) {
        super(copy.x, copy.y, copy.width, copy.height);
    }
}
