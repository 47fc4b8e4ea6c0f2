/*
 * Paints a one-axis slider: a rounded background and a bar-shaped thumb placed by value between
 * minValue and maxValue. The thumb moves along the width when horizontal and along the height
 * otherwise. updateExtras reads orientation and range from the screen control and must run before
 * paint uses them. Painting stops early when the view is empty, hidden, or has no highlight color.
 */
package unnamed;

import com.selrimex.mt.jni.screens.ScreenControl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

public final class SliderBar extends ScreenControlView {
    private static final BasicStroke thinStroke = new BasicStroke(1.0f);
    private static final BasicStroke thickStroke = new BasicStroke(3.0f);
    private boolean horizontal;
    private int minValue;
    private int maxValue;
    private Rectangle thumbBounds;
    /**
     * Length of the thumb from the last paint.
     */
    private int thumbLength;

    public SliderBar(ScreenControl sc) {
        super(sc);
        this.thumbBounds = new Rectangle();
    }

    @Override
    protected final void updateExtras() {
        this.horizontal = super.screenControl.getBooleanValue(ScreenControl.Param.HORIZONTAL);
        this.minValue = super.screenControl.getIntValue(ScreenControl.Param.MIN_VALUE);
        this.maxValue = super.screenControl.getIntValue(ScreenControl.Param.MAX_VALUE);
    }

    @Override
    protected final void updateColors(boolean updatePrimaryColors) {
        super.updateColors(updatePrimaryColors);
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
        if (highlightColor == null) return;

        // Alpha 100 when flagged, 150 when active but not highlighted, otherwise opaque.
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
        // Highlighted views shrink one pixel per side to make room for the 3-pixel outline.
        int inset = super.highlighted ? 1 : 0;
        x += inset;
        y += inset;
        w -= inset << 1;
        h -= inset << 1;
        g2.fillRoundRect(x, y, w - 1, h - 1, 5, 5);

        // minDim is the length the thumb travels along; maxDim is the crosswise length.
        int minDim = this.horizontal ? this.getWidth() : this.getHeight();
        int maxDim = this.horizontal ? this.getHeight() : this.getWidth();
        double thumbWidth = 0.015;
        // Thumb length is 1.5% of the parent height, at least 5 pixels, and no more than the view
        // in either direction.
        int thumbLength = (int) (thumbWidth * super.parentSize.height);
        if (thumbLength < 5) {
            thumbLength = 5;
        }
        if (thumbLength > minDim) {
            thumbLength = minDim;
        }
        if (thumbLength > maxDim) {
            thumbLength = maxDim;
        }
        int range = this.maxValue - this.minValue;
        int dimValue = super.clamp(super.value, this.minValue, this.maxValue) - this.minValue;
        if (!this.horizontal) {
            // invert axis so that range [min..max] maps to
            // [bottom..top]
            dimValue = range - dimValue;
        }
        // Travel is scaled only when positive with a non-empty range; otherwise it keeps its raw
        // value. Example, vertical, height 200, thumb 10: raw travel is 188; with range 10 and
        // offset 10, dimValue becomes 0 and the thumb's top lands at y=1.
        int travel = minDim - thumbLength - 2;
        if (travel > 0 && range != 0) {
            travel = (travel * dimValue) / range;
        }
        if (this.horizontal) {
            this.thumbBounds.setBounds(travel + 1, 1, thumbLength, this.getHeight() - 2);
        } else {
            this.thumbBounds.setBounds(1, travel + 1, this.getWidth() - 2, thumbLength);
        }
        this.thumbLength = thumbLength;
        g2.setColor(shadowColor);
        // The thumb is narrowed by one more pixel on each crosswise side, then drawn as a shadow
        // shape with the highlight color filled one pixel inside it.
        if (horizontal) {
            thumbBounds.y++;
            thumbBounds.height -= 2;
        } else {
            thumbBounds.x++;
            thumbBounds.width -= 2;
        }
        g2.fillRoundRect(thumbBounds.x, thumbBounds.y, thumbBounds.width, thumbBounds.height, 5, 5);
        g2.setColor(highlightColor);
        g2.fillRoundRect(thumbBounds.x + 1, thumbBounds.y + 1, thumbBounds.width - 2, thumbBounds.height - 2, 5, 5);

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
