/*
 * Draws a two-axis control: a rounded background plus a round thumb. The thumb's horizontal place
 * follows value and its vertical place follows value2, both across minValue to maxValue.
 * updateExtras must have read the range before paint positions the thumb. The thumb rectangle is
 * kept in a field and rewritten on each paint.
 */
package unnamed;

import com.selrimex.mt.jni.screens.ScreenControl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

public final class KnobSlider extends ScreenControlView {

    private static final BasicStroke thinStroke = new BasicStroke(1.0f);
    private static final BasicStroke thickStroke = new BasicStroke(3.0f);
    private int minValue;
    private int maxValue;
    private Rectangle thumbBounds;

    public KnobSlider(ScreenControl sc) {
        super(sc);
        this.thumbBounds = new Rectangle();
    }

    @Override
    protected final void updateExtras() {
        this.minValue = super.screenControl.getIntValue(ScreenControl.Param.MIN_VALUE);
        this.maxValue = super.screenControl.getIntValue(ScreenControl.Param.MAX_VALUE);
    }

    @Override
    public final void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        Object aa = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int x = 0;
        int y = 0;
        int w = this.getWidth();
        int h = this.getHeight();
        if (w == 0 || h == 0) return;
        if (!this.isVisible()) return;

        // Flagged controls draw at alpha 100, active ones that are not highlighted at 150, all
        // others fully opaque.
        int alpha = 0xff;
        if (super.flagged) {
            alpha = 100;
        } else if (this.isActive()) {
            if (!super.highlighted) {
                alpha = 150;
            }
        }
        if (alpha < 0xff) {
            g2.setColor(new Color(super.color.getRed(), super.color.getGreen(), super.color.getBlue(), alpha));
        } else {
            g2.setColor(super.color);
        }
        // A highlighted control shrinks by one pixel per side, leaving room for the 3-pixel
        // outline.
        int inset = super.highlighted ? 1 : 0;
        x += inset;
        y += inset;
        w -= inset << 1;
        h -= inset << 1;
        g2.fillRoundRect(x, y, w - 1, h - 1, 5, 5);

        g2.setColor(shadowColor);
        int hv = this.getHeight();
        int wv = this.getWidth();
        double thumbWidth = 0.02;
        // The thumb is 2% of the parent height, at least 5 pixels, and never larger than this view
        // in either direction.
        int thumbLength = (int) (thumbWidth * super.parentSize.height);
        if (thumbLength < 5) {
            thumbLength = 5;
        }
        if (thumbLength > hv) {
            thumbLength = hv;
        }
        if (thumbLength > wv) {
            thumbLength = wv;
        }
        int range = this.maxValue - this.minValue;
        int dimValue1 = super.clamp(super.value, this.minValue, this.maxValue) - this.minValue;
        // vertical axis is inverted so that the minimum is at the bottom
        int dimValue2 = range - (super.clamp(super.value2, this.minValue, this.maxValue) - this.minValue);
        // Travel starts as the full free length and is scaled only when positive with a non-empty
        // range, so with min equal to max the thumb sits at the far end. Example: height 100 and
        // thumb 10 give 88; a clamped offset of 25 in a range of 100 makes dimValue2 75 and
        // travel1 66, putting the thumb's top at y=67.
        int travel1 = hv - thumbLength - 2;
        if (travel1 > 0 && range != 0) {
            travel1 = (travel1 * dimValue2) / range;
        }
        int travel2 = wv - thumbLength - 2;
        if (travel2 > 0 && range != 0) {
            travel2 = (travel2 * dimValue1) / range;
        }
        this.thumbBounds.setBounds(travel2 + 1, travel1 + 1, thumbLength, thumbLength);
        g2.fillOval(thumbBounds.x, thumbBounds.y, thumbBounds.width, thumbBounds.height);

        if (super.highlighted) {
            g2.setStroke(thickStroke);
        } else {
            g2.setStroke(thinStroke);
        }
        g2.setColor(shadowColor);
        g2.drawRoundRect(x, y, w - 1, h - 1, 5, 5);

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
    }
}
