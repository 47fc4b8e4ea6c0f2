package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;

/**
 * Icon that shows a color swatch (oval), optionally over an image.
 * If the color is null, no swatch is drawn.
 */
public final class ColorIcon implements Icon {

    /**
     * The image is shared by all instances and drawn at offset 3,3 from the icon's origin.
     */
    private static Image colorImage = ImageLoader.loadImage("/icons/sc_editor_color.png");
    public Color color = AppMetalTheme.primary;
    private int ovalX = 11;
    private int ovalY = 14;
    private int ovalWidth = 16;
    private int ovalHeight = 9;
    private int iconWidth = 32;
    private int iconHeight = 28;
    private boolean showImage = true;

    /**
     * @return a ColorIcon with small size
     */
    public final static ColorIcon createSmall() {
        ColorIcon i = new ColorIcon();
        i.showImage = false;
        i.setOvalBounds(5, 5, 15, 15);
        i.iconWidth = 25;
        i.iconHeight = 20;
        return i;
    }

    // width and height are always set to 15
    public final void setOvalBounds(int x, int y, int w, int h) {
        this.ovalX = x;
        this.ovalY = y;
        this.ovalWidth = 15;
        this.ovalHeight = 15;
    }

    @Override
    public final void paintIcon(Component c, Graphics g, int x, int y) {
        if (this.showImage) {
            g.drawImage(colorImage, x + 3, y + 3, null);
        }
        if (color != null) {
            g.setColor(color);
            g.fillOval(x + this.ovalX, y + this.ovalY, this.ovalWidth, this.ovalHeight);
        }
    }

    @Override
    public final int getIconWidth() {
        return this.iconWidth;
    }

    @Override
    public final int getIconHeight() {
        return this.iconHeight;
    }
}
