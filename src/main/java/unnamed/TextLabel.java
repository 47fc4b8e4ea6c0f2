/*
 * Draws the caption as plain text in the control's colour, with no box behind it. The font size
 * follows the control's height and is recomputed whenever the bounds change.
 */
package unnamed;

import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

public final class TextLabel extends ScreenControlView {
    /**
     * Metrics of the derived font; set on the first paint after each bounds update and used by
     * truncateText.
     */
    private FontMetrics metrics;
    private boolean needsFontUpdate = true;

    public TextLabel(ScreenControl screenControl) {
        super(screenControl);
    }

    /**
     * Removes characters from the end until the rest plus "..." is narrower than maxWidth, and
     * returns "..." when nothing fits.
     */
    private String truncateText(String str, int maxWidth) {
        try {
            int stringWidth = this.metrics.stringWidth("...");
            while (str.length() > 0) {
                str = str.substring(0, str.length() - 1);
                if (this.metrics.stringWidth(str) + stringWidth < maxWidth) {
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
        if (this.needsFontUpdate) {
            // the font size follows the control's height in the parent
            double fontSize = this.parentSize.height * this.screenControl.getHeight();
            // A parent height of 400 and a control height of 0.05 give a 20 point font; anything
            // under 5 is raised to 5.
            if (fontSize < 5.0d) {
                fontSize = 5.0d;
            }
            Font font = getFont();
            if (font == null) {
                font = graphics2D.getFont();
            }
            Font derivedFont = font.deriveFont((float) fontSize);
            // The derived font is stored on the component, so the next update derives its size
            // from this font instead of the first one.
            setFont(derivedFont);
            graphics2D.setFont(derivedFont);
            this.metrics = graphics2D.getFontMetrics();
            this.needsFontUpdate = false;
        }
        int x = 0;
        int y = 0;
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0 || !isVisible()) {
            return;
        }
        graphics2D.setColor(this.color);
        if (this.caption != null && this.caption.length() > 0) {
            String str = this.caption;
            int stringWidth = this.metrics.stringWidth(this.caption);
            if (stringWidth > (width - 2) - 2) {
                str = truncateText(str, width);
            }
            // The baseline sits at the ascent minus the descent, so the text is drawn higher than
            // a top-aligned baseline by the descent.
            graphics2D.drawString(str, x + 0, y + this.metrics.getAscent() + (-this.metrics.getDescent()));
        }
    }

    @Override
    protected final void updateBounds(boolean z) {
        // Marks the font for recomputation before the base class updates the bounds, so the next
        // paint resizes the text to the new height.
        this.needsFontUpdate = true;
        super.updateBounds(z);
    }
}
