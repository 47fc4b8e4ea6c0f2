/*
 * Draws one frame from a strip image whose frames sit side by side or stacked, either as a
 * component centred within its insets or as an Icon. Each frame's size is the image size divided
 * by the frame count along the strip's axis. setFrame picks the frame and repaints the repaint
 * target, or the component itself when no target is set.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JComponent;

public class LedIndicator extends JComponent implements Icon {

	private Image image;

	/**
	 * If horizontal, frames placed left->right
	 * If vertical, frames placed top->bottom!
	 */
	public LedIndicator(Image image, int frameCount, boolean horizontal) {
		this.image = image;
		this.frameSize = frameCount;
		frameHeight = image.getHeight(null);
		frameWidth = image.getWidth(null);
		this.horizontal = horizontal;
		// If the image size is not yet known (width or height not positive), the whole image size
		// is kept. Example: a 10 by 50 vertical strip with 5 frames gives 10 by 10 frames.
		if (frameWidth > 0 && frameHeight > 0) {
			if (horizontal)
				frameWidth /= frameSize;
			else
				frameHeight /= frameSize;
		}
	}
	
	private boolean horizontal;
	protected int frameSize;
	protected volatile int frame = 0;
	private int frameWidth;
	private int frameHeight;
	public boolean visible = true;

	protected JComponent repaintTarget;
	public final void setRepaintTarget(JComponent component) {
		repaintTarget = component;
	}
	
	private static void drawFrame(Image image, int img_x, int img_y, Graphics gfx, int x, int y, int width, int height) {
		if (image == null || gfx == null) return;
		gfx.drawImage(image, x, y, x + width, y + height, img_x, img_y, img_x + width, img_y + height,
			null);
	}

	private Insets insets;
	
	@Override
	public void paint(Graphics gfx) {
		// Passing the cached Insets lets getInsets fill it in place instead of allocating one on
		// every paint.
		insets = this.getInsets(insets);
		paintIcon(this, gfx, 
			insets.left + (this.getWidth()-insets.left-insets.right)/2 - frameWidth/2, 
			insets.top + (this.getHeight()-insets.top-insets.bottom)/2  - frameHeight/2);
	}

	@Override
	public Dimension getPreferredSize() {
		insets = this.getInsets(insets);
		return new Dimension(frameWidth + insets.left + insets.right, frameHeight + insets.top + insets.bottom);
	}

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(0, 0);
	}

	@Override
	public Dimension getMaximumSize() {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public final void setFrame(int newFrame) {
		if (this.frame != newFrame) {
			// A frame at or past the count wraps to 0, so a driver can simply increment; an
			// unchanged frame skips the repaint. Example: with 5 frames, setFrame(5) shows frame
			// 0.
			if (newFrame >= frameSize) newFrame = 0;
			this.frame = newFrame;
			if (repaintTarget != null)
				repaintTarget.repaint();
			else
				repaint();
		}
	}
	
	public final int getFrameSize() {
		return frameSize;
	}
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// The source offset is the frame number times the frame size along the strip; for example,
		// frame 3 of 10-pixel-high frames reads rows 30 to 40.
		if (horizontal)
			drawFrame(image, frame*frameWidth, 0, g, x, y, frameWidth, frameHeight);
		else
			drawFrame(image, 0, frame*frameHeight, g, x, y, frameWidth, frameHeight);
	}
	
	
	@Override
	public int getIconWidth() {
		return frameWidth;
	}
	
	
	@Override
	public int getIconHeight() {
		return frameHeight;
	}
}
