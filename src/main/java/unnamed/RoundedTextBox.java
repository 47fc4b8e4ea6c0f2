/*
 * Paints a button-like box with a centred caption that is sized to fit. A non-zero value shows the
 * box as pressed: it moves 2 pixels down and right and gets a different dark outline. A
 * highlighted box skips the pressed look and gets a plain outline in the shadow colour. The four
 * caption fonts and their metrics are static, shared by every instance and built from the first
 * Graphics that paints one.
 */
package unnamed;

import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public final class RoundedTextBox extends ScreenControlView {
    private static final BasicStroke borderStroke = new BasicStroke(2.0f);
    /**
     * Font sizes: index 0 is two points below the graphics font, 1 is the component font, and 2
     * and 3 are two and five points above it; the caption search walks down from index 3.
     */
    private static Font[] fonts = null;
    private static FontMetrics[] fontMetrics = null;
    /**
     * Outline shapes for the pressed and raised states, reframed on each paint.
     */
    private RoundRectPath shadowShape = RoundRectPath.createPressedOutline();
    private RoundRectPath frameShape = RoundRectPath.createRaisedOutline();

    public RoundedTextBox(ScreenControl control) {
        super(control);
    }

    /**
     * Removes characters from the end until the rest plus "..." is narrower than maxWidth, and
     * leaves "..." alone if nothing fits.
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
    public final void paint(Graphics graphics) {
        Graphics2D graphics2D = (Graphics2D) graphics;
        Object renderingHint = graphics2D.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (fonts == null) {
            fonts = new Font[4];
            fonts[0] = new Font(graphics2D.getFont().getName(), graphics2D.getFont().getStyle(), graphics2D.getFont().getSize() - 2);
            fonts[1] = getFont();
            fonts[2] = new Font(graphics2D.getFont().getName(), graphics2D.getFont().getStyle(), graphics2D.getFont().getSize() + 2);
            fonts[3] = new Font(graphics2D.getFont().getName(), graphics2D.getFont().getStyle(), graphics2D.getFont().getSize() + 5);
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
        Color color = this.color;
        // Opacity is 100 when flagged, 150 when active and not highlighted, and opaque otherwise.
        int alpha = 255;
        if (flagged) {
            alpha = 100;
        } else if (isActive()) {
            if (!highlighted) {
                alpha = 150;
            }
        }
        if (alpha < 255) {
            color = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
        }
        // Both states shrink by 2 pixels. A highlighted box also moves in by 1 so its 2 pixel
        // border stays inside, while an unpressed box stays at the origin. A pressed 60 by 30 box
        // is drawn at (2, 2) with a size of 58 by 28.
        if (highlighted) {
            x++;
            y++;
            width -= 2;
            height -= 2;
        } else {
            width -= 2;
            height -= 2;
            // a non-zero value shows the box pressed down
            if (value != 0) {
                x += 2;
                y += 2;
            }
        }
        if (!highlighted) {
            if (value != 0) {
                graphics2D.setColor(Color.darkGray);
                graphics2D.setStroke(borderStroke);
                // The pressed outline is drawn one pixel up and left of the face, and the face is
                // filled after it, so the face covers the inner half of the stroke.
                this.shadowShape.setRoundRect(x - 1, y - 1, width, height, 5.0d, 5.0d);
                graphics2D.draw(this.shadowShape);
                graphics2D.setColor(color);
                graphics2D.fillRoundRect(x, y, width, height, 5, 5);
            } else {
                graphics2D.setColor(Color.darkGray);
                graphics2D.setStroke(borderStroke);
                this.frameShape.setRoundRect(x, y, width, height, 5.0d, 5.0d);
                graphics2D.draw(this.frameShape);
                graphics2D.setColor(color);
                graphics2D.fillRoundRect(x, y, width, height, 5, 5);
            }
        } else {
            graphics2D.setColor(color);
            graphics2D.fillRoundRect(x, y, width, height, 5, 5);
            graphics2D.setStroke(borderStroke);
            graphics2D.setColor(this.shadowColor);
            graphics2D.drawRoundRect(x, y, width, height, 5, 5);
        }
        String text = this.caption;
        if (text != null && text.length() > 0) {
            // pick the largest font that fits, falling back to the smallest one
            int fontIndex = fonts.length - 1;
            while (true) {
                int stringWidth = fontMetrics[fontIndex].stringWidth(this.caption);
                int textHeight = fontMetrics[fontIndex].getHeight();
                // A font is taken only if the caption is narrower than width minus 4 and shorter
                // than the box. Index 0 is taken regardless, and the caption is cut if it is still
                // too wide.
                if (stringWidth < width - 4 && textHeight < height || fontIndex == 0) {
                    if (stringWidth > width - 4) {
                        // The cut caption is measured again so it is centered by its own width.
                        text = truncateText(text, width, fontIndex);
                        stringWidth = fontMetrics[fontIndex].stringWidth(text);
                    }
                    graphics2D.setFont(fonts[fontIndex]);
                    if (isDark(this.color)) {
                        graphics2D.setColor(Color.white);
                    } else {
                        graphics2D.setColor(Color.black);
                    }
                    graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                    int ascent = fontMetrics[fontIndex].getAscent();
                    // Centres the text horizontally and puts the baseline at the middle plus half
                    // the ascent, less 1; with a height of 28 and an ascent of 12 the baseline
                    // lands at y + 19.
                    graphics2D.drawString(text, x + width / 2 - stringWidth / 2, y + (height + ascent) / 2 - 1);
                    break;
                }
                fontIndex--;
            }
        }
        // Restores the caller's antialiasing setting, which the caption step switched off.
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
    }
}
