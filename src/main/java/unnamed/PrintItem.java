/*
 * Describes a printed size in inches, with an offset and a scale. The base layout zeroes the
 * offsets and then hands the item to a placer, which may set them again. The scaled getters
 * multiply the size by the scale.
 */
package unnamed;

import java.awt.Component;
import java.awt.print.PageFormat;

public class PrintItem {
    private String name;
    public double offsetX;
    public double offsetY;
    public double width;
    public double height;
    public double scale = 1.0;

    public PrintItem(String name) {
        this.name = name;
    }

    public PrintItem(String name, double width, double height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    protected void layout(Component renderer, PageFormat pf, PagePlacer placer) {
        offsetX = 0;
        offsetY = 0;
        placer.place(this, renderer, pf);
    }

    /**
     * For example, width 4 at scale 1.5 gives 6.
     */
    public final double getScaledWidth() {
        return width * scale;
    }

    public final double getScaledHeight() {
        return height * scale;
    }

    @Override
    public String toString() {
        return name;
    }
}
