/*
 * Replaces the bordered widget's coloured fill with an image file named by the control's FILENAME
 * value. The image is stretched over the whole control and faded by the same alpha rules. No
 * caption is drawn, and the border appears only when the control is highlighted or has no image.
 * Subclasses change how the image is drawn through drawImage and hasImage.
 */
package unnamed;

import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.jni.screens.ScreenControl.Param;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.io.File;

public class ImageWidget extends BorderedWidget {
    private String fileName;
    private Image image;

    public ImageWidget(ScreenControl screenControl) {
        super(screenControl);
        // Loads the image during construction so the first paint already has it.
        updateExtras();
        if (this.image != null) {
            repaint();
        }
    }

    @Override
    protected void updateExtras() {
        super.updateExtras();
        String stringValue = this.screenControl != null ? this.screenControl.getStringValue(Param.FILENAME) : null;
        if (stringValue == null || stringValue == "") {
            this.image = null;
            this.fileName = "";
        } else if (!stringValue.equals(this.fileName) || this.image == null) {
            this.fileName = stringValue;
            this.image = loadImage(stringValue);
        }
    }

    /**
     * Returns null when the resolved path is not an existing regular file, or when the loader
     * throws a RuntimeException.
     */
    public static Image loadImage(String str) {
        Image image;
        File resolveFile = FileChooserUtil.resolveFile(str);
        if (resolveFile.exists() && resolveFile.isFile()) {
            try {
                image = ImageLoader.loadImageFile(resolveFile, true);
            } catch (RuntimeException e) {
                image = null;
            }
        } else {
            image = null;
        }
        return image;
    }

    @Override
    protected final void fillBackground(Graphics2D graphics2D, int x, int y, int width, int height, int alpha) {
        if (this.image != null) {
            Composite composite = null;
            if (alpha < 255) {
                composite = graphics2D.getComposite();
                // Rule 3 is AlphaComposite.SRC_OVER, so the image is blended at the given opacity;
                // the previous composite is put back after drawing.
                graphics2D.setComposite(AlphaComposite.getInstance(3, ((float) alpha) / 255.0f));
            }
            // Draws over the whole component, not the inset area the caller passes in.
            drawImage(graphics2D, this.image, 0, 0, getWidth(), getHeight());
            if (alpha < 255) {
                graphics2D.setComposite(composite);
            }
        }
    }

    protected void drawImage(Graphics2D graphics2D, Image image, int x, int y, int width, int height) {
        graphics2D.drawImage(image, 0, 0, width, height, null, this);
    }

    @Override
    protected final void drawBorder(Graphics2D graphics2D, int x, int y, int width, int height, boolean thick) {
        // An image that is not highlighted gets no outline at all.
        if (this.highlighted || this.image == null) {
            super.drawBorder(graphics2D, x, y, width, height, thick);
            // cross out the control when there is nothing to show
            if (!hasImage()) {
                graphics2D.drawLine(x, y, x + width, y + height);
                graphics2D.drawLine(x, y + height, x + width, y);
            }
        }
    }

    protected boolean hasImage() {
        return this.image != null;
    }

    @Override
    protected final void drawLabel(Graphics2D graphics2D, int x, int y, int width) {
    }
}
