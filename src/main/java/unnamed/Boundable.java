package unnamed;

import java.awt.Rectangle;

/**
 * Represents a class that has a boundary rectangle.
 */
public interface Boundable {
    /**
     * @return Returns the boundary rectangle for the object.
     */
    public Rectangle getBounds2();

    /**
     * Sets the boundary rectangle for the object.
     */
    public void setBounds2(Rectangle r);
}
