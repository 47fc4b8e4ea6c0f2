/*
 * Paints a rectangular screen control as a rounded, tinted fill, then an outline, then a caption
 * at the top left. The fill, border and label steps are separate overridable methods, and paint
 * calls them in that order. The caption fonts and their metrics are static, so every instance and
 * every subclass shares the two fonts built from the first Graphics that paints one. The disabled
 * flag read in updateExtras feeds the fill opacity.
 */
package unnamed;

import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.jni.screens.ScreenControl.Param;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class BorderedWidget extends ScreenControlView {
    /**
     * Outline strokes: one pixel for a normal control, three pixels for a highlighted one.
     */
    private static BasicStroke thinStroke = new BasicStroke(1.0f);
    private static BasicStroke thickStroke = new BasicStroke(3.0f);
    private boolean disabled;
    /**
     * Index 0 is a font two points below the graphics font and index 1 is the component font;
     * fontMetrics holds their metrics in the same order.
     */
    private static Font[] fonts = null;
    private static FontMetrics[] fontMetrics = null;

    public BorderedWidget(ScreenControl screenControl) {
        super(screenControl);
    }

    @Override
    protected void updateExtras() {
        super.updateExtras();
        if (this.screenControl != null) {
            // Cached so paint need not query the control each time; with no control the widget
            // counts as enabled.
            this.disabled = this.screenControl.getBooleanValue(Param.DISABLED);
        } else {
            this.disabled = false;
        }
    }

    /**
     * Drops one character at a time from the end until the rest plus "..." is narrower than
     * maxWidth, and returns "..." alone if no prefix fits. With "..." 9 pixels wide, 7 pixels per
     * letter and maxWidth 40, "Volume" becomes "Volu...": 4 letters give 28 + 9 = 37 < 40, while 5
     * letters give 44.
     */
    private String truncateText(String str, int maxWidth, int fontIndex) {
        try {
            int stringWidth = fontMetrics[fontIndex].stringWidth("...");
            while (str.length() > 0) {
                str = str.substring(0, str.length() - 1);
                if (fontMetrics[fontIndex].stringWidth(str) + stringWidth < maxWidth) {
                    return str + "...";
                }
            }
            return "...";
        } catch (StringIndexOutOfBoundsException e) {
            MidiTranslator.showMessage("Cutting String: " + str + " failed: " + e.getMessage());
            return str;
        }
    }

    @Override
    public void paint(Graphics graphics) {
        Graphics2D graphics2D = (Graphics2D) graphics;
        Object renderingHint = graphics2D.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Built once and lazily, because font metrics need a Graphics; the sizes follow whichever
        // Graphics reaches this point first.
        if (fonts == null) {
            fonts = new Font[2];
            fonts[0] = new Font(graphics2D.getFont().getName(), graphics2D.getFont().getStyle(), graphics2D.getFont().getSize() - 2);
            fonts[1] = getFont();
            fontMetrics = new FontMetrics[fonts.length];
            for (int i = 0; i < fonts.length; i++) {
                fontMetrics[i] = graphics2D.getFontMetrics(fonts[i]);
            }
        }
        int x = 0;
        int y = 0;
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0 || !isVisible()) {
            return;
        }
        // Fill opacity is 100 when flagged, 150 when active but neither highlighted nor disabled,
        // and fully opaque otherwise.
        int alpha = 255;
        if (flagged) {
            alpha = 100;
        } else if (isActive()) {
            if (!highlighted && !this.disabled) {
                alpha = 150;
            }
        }
        // A highlighted control is drawn one pixel in from each edge so the three-pixel border is
        // not clipped; a 50 by 20 control then paints a 48 by 18 area at (1, 1).
        int inset = highlighted ? 1 : 0;
        int innerWidth = (width - inset) - inset;
        int innerHeight = (height - inset) - inset;
        fillBackground(graphics2D, inset + x, inset + y, innerWidth, innerHeight, alpha);
        drawBorder(graphics2D, inset + x, inset + y, innerWidth, innerHeight, highlighted);
        drawLabel(graphics2D, inset + x, inset + y, innerWidth);
        // Restores the caller's antialiasing setting, which drawLabel turns off for the text.
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
    }

    /**
     * The translucent variant keeps the RGB of color and only swaps the alpha. One pixel comes off
     * the width and height so the rounded shape stays inside the area.
     */
    protected void fillBackground(Graphics2D graphics2D, int x, int y, int width, int height, int alpha) {
        if (alpha < 255) {
            graphics2D.setColor(new Color(this.color.getRed(), this.color.getGreen(), this.color.getBlue(), alpha));
        } else {
            graphics2D.setColor(this.color);
        }
        graphics2D.fillRoundRect(x, y, width - 1, height - 1, 5, 5);
    }

    protected void drawBorder(Graphics2D graphics2D, int x, int y, int width, int height, boolean thick) {
        if (thick) {
            graphics2D.setStroke(thickStroke);
        } else {
            graphics2D.setStroke(thinStroke);
        }
        graphics2D.setColor(this.shadowColor);
        graphics2D.drawRoundRect(x, y, width - 1, height - 1, 5, 5);
    }

    /**
     * Tries the component font first and drops to the smaller font only when the caption is not
     * narrower than width minus 4. The smaller font is used even if the caption is still too wide,
     * and the caption is then cut.
     */
    protected void drawLabel(Graphics2D graphics2D, int x, int y, int width) {
        if (this.caption != null && this.caption.length() > 0) {
            // pick the largest font that fits, falling back to the smallest one
            int fontIndex = fonts.length - 1;
            while (true) {
                int stringWidth = fontMetrics[fontIndex].stringWidth(this.caption);
                if (stringWidth < width - 4 || fontIndex == 0) {
                    String str = this.caption;
                    if (stringWidth > width - 4) {
                        str = truncateText(str, width, fontIndex);
                    }
                    graphics2D.setFont(fonts[fontIndex]);
                    // White text on a dark fill and black text on a light fill keep the caption
                    // readable.
                    if (isDark(this.color)) {
                        graphics2D.setColor(Color.white);
                    } else {
                        graphics2D.setColor(Color.black);
                    }
                    graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                    // Text starts 3 pixels in from the left, with its baseline one ascent below
                    // the top, so it hangs from the top edge.
                    graphics2D.drawString(str, x + 3, y + fontMetrics[fontIndex].getAscent());
                    return;
                }
                fontIndex--;
            }
        }
    }
}
