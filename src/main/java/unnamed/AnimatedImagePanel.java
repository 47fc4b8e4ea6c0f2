package unnamed;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Specialized {@link LedIndicator} that animates through its frames, bouncing back and
 * forth (ping-pong) until the target frame is reached.
 */
public final class AnimatedImagePanel extends LedIndicator implements ActionListener
{
  /** Set to false on construction; not read here */
  private boolean active,
  /** Direction of playback (true = forward, false = reverse) */
      forward = false,
  /** Cleared whenever a new target is set */
      pending = false;

  /** Target frame of the animation */
  private int currentFrame = 0;

  /** Animation timer driving frame transitions */
  private Timer animationTimer = null;

  /**
   * Constructs an animated indicator with 7 frames from a source image.
   *
   * @param image source image containing all animation frames
   * @param frames not used
   * @param horizontalFrames not used
   * @param bidirectional not used
   */
  public AnimatedImagePanel(Image image, int frames, boolean horizontalFrames, boolean bidirectional)
  {
    // The frame count is always 7 whatever frames says, with the boolean fixed to true.
    super(image, 7, true);
    active = false;
  }

  /**
   * Sets the target animation frame. Starts the animation timer if the target differs from the current frame.
   *
   * @param target the target frame index
   * @param visibleAfter not used
   */
  public final synchronized void setTarget(int target, boolean visibleAfter)
  {
    // Sets the playback direction toward the target; the empty statement after the if does
    // nothing.
    if (!(forward = target > frame)) ;

    // Reaching the target directly stops a running timer; if no timer exists yet nothing happens.
    if (target == frame)
    {
      if (animationTimer != null)
      {
        currentFrame = frame;
        pending = false;
        animationTimer.stop();
      }
    }
    else
    {
      pending = false;
      // Holds the target, not the displayed frame; frame is what is drawn.
      currentFrame = target;
      if (animationTimer == null)
      {
        // About 30 frames per second: 1000 / 30 = 33 ms per tick, with the first step fired at
        // once.
        animationTimer = new Timer(1000 / 30, this);
        animationTimer.setInitialDelay(0);
      }
      if (!animationTimer.isRunning()) animationTimer.start();
    }
  }

  /** Steps one frame, turning around at either end, stops at the target and repaints. */
  @Override
  public final void actionPerformed(ActionEvent e) {
    synchronized (this) {
      // Checked before stepping so the timer stops as soon as the displayed frame matches the
      // target.
      if (currentFrame == frame) {
        animationTimer.stop();
        return;
      }

      int next = forward ? frame + 1 : frame - 1;

      // Ping-pong turnaround: overshooting the last index (6 with 7 frames) turns back to 5, and
      // going below 0 turns forward to 1.
      if (next >= frameSize) {
        forward = false;
        next = frameSize - 2;
      } else if (next < 0) {
        forward = true;
        next = 1;
      }

      frame = next;
    }

    // Repaints outside the lock so painting does not hold the monitor that setTarget needs.
    if (repaintTarget != null) {
      repaintTarget.repaint();
    } else {
      repaint();
    }
  }
}
