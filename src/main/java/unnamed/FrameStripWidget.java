/*
 * Shows one frame of a strip image, chosen by the control's value, and stretches it over the
 * control. The image is cut into COUNT equal frames placed side by side, or stacked when COUNT is
 * negative. The value range and the frame layout are read from the control in updateExtras.
 */
package unnamed;

import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.jni.screens.ScreenControl.Param;

import java.awt.Graphics2D;
import java.awt.Image;

public final class FrameStripWidget extends ImageWidget {
    private int minValue;
    private int maxValue;
    private int count;
    private boolean horizontal;

    public FrameStripWidget(ScreenControl screenControl) {
        super(screenControl);
    }

    @Override
    protected final void updateExtras() {
        super.updateExtras();
        if (this.screenControl != null) {
            this.horizontal = this.screenControl.getBooleanValue(Param.HORIZONTAL);
            this.minValue = this.screenControl.getIntValue(Param.MIN_VALUE);
            this.maxValue = this.screenControl.getIntValue(Param.MAX_VALUE);
            this.count = this.screenControl.getIntValue(Param.COUNT);
        }
    }

    @Override
    protected final void drawImage(Graphics2D graphics2D, Image image, int x, int y, int width, int height) {
        // range counts the integer values from min to max inclusive, so 0 to 127 gives 128. With a
        // count of 4 and a value of 64, the frame is 64*4/128 = 2, so a 400 pixel wide strip is
        // read from x 200 to 300.
        int range = (this.maxValue - this.minValue) + 1;
        int position = clamp(this.value, this.minValue, this.maxValue) - this.minValue;
        // A zero count or a zero range would divide by zero, so nothing is drawn in that case.
        if (this.count != 0 && range != 0) {
            // a negative count means the frames are stacked vertically
            if (this.count < 0) {
                int frameY = ((position * (-this.count)) / range) * (image.getHeight(this) / (-this.count));
                graphics2D.drawImage(image, 0, 0, width, height, 0, frameY, image.getWidth(this), frameY + (image.getHeight(this) / (-this.count)), this);
                return;
            }
            int frameX = ((position * this.count) / range) * (image.getWidth(this) / this.count);
            graphics2D.drawImage(image, 0, 0, width, height, frameX, 0, frameX + (image.getWidth(this) / this.count), image.getHeight(this), this);
        }
    }

    @Override
    protected final boolean hasImage() {
        // Reporting no image when the count or range is zero makes the parent draw the border and
        // the cross instead.
        return super.hasImage() && this.count != 0 && (this.maxValue - this.minValue) + 1 != 0;
    }
}
