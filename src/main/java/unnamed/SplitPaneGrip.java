/*
 * Draggable strip that resizes a target component along one axis set by its placement: left or
 * right of the target changes the width, and over or under changes the height. A left press
 * records the target's bounds, its size limits and the mouse position in screen coordinates. Each
 * drag turns the mouse offset into a clamped new size and applies it through applyBounds. Release
 * applies a last drag and stores the final size under the optional preference key, which
 * refreshTarget reads back.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class SplitPaneGrip
  extends JComponent
  implements MouseListener, MouseMotionListener
{
  private boolean pressed;
  private boolean hovered;

  /**
   * Snapshot of the target's bounds at press time; every drag offset is added to it, not to the
   * current size.
   */
  private Rectangle startBounds      = new Rectangle();
  private Rectangle dragBounds       = new Rectangle();
  private Dimension startPreferredSize = new Dimension();
  private Dimension minimumSize;
  private Dimension maximumSize;

  /**
   * Both points are kept in screen coordinates, so the offset stays correct even when the grip
   * itself moves with the resized target.
   */
  private Point startMousePoint      = new Point();
  private Point currentMousePoint    = new Point();

  private PreferenceKeys layoutNode;
  private int gripSize;
  private AssociatePlacement association;
  private JComponent target;
  private Rectangle clipBounds    = new Rectangle();
  private boolean roundedGrip;

  public SplitPaneGrip(
      final JComponent target,
      final AssociatePlacement association,
      final int gripSize)
  {
    this(target, association, gripSize, null);
  }

  public SplitPaneGrip(
      final JComponent target,
      final AssociatePlacement association,
      final int gripSize,
      final PreferenceKeys layoutNode)
  {
    this.target          = target;
    this.association     = association;
    this.gripSize        = gripSize;
    setPreferredSize(new Dimension(5, 5));
    setOpaque(true);
    addMouseListener(this);
    addMouseMotionListener(this);
    // Horizontal placements resize the width and get an east-west cursor; over and under get a
    // north-south one.
    if (association== AssociatePlacement.LEFT_OF_ASSOCIATE ||
      association== AssociatePlacement.RIGHT_OF_ASSOCIATE)
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
    } else {
      setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
    }
    setBackground(UIManager.getColor("ResizeGrip.background"));
    roundedGrip = UIManager.getBoolean("SplitPane.roundedGrip");
    // This call comes last because refreshTarget reads target and association, which must already
    // be set.
    setLayoutNode(layoutNode);
  }

  public final void setLayoutNode(final PreferenceKeys layoutNode) {
    this.layoutNode= layoutNode;
    refreshTarget();
  }

  // applies the stored size, clamped to the target's minimum and maximum size
  private void refreshTarget() {
    if (layoutNode!= null) {
      int size= SettingsManager.getInstance().getIntSetting(layoutNode);
      boolean widthSize=
        (association== AssociatePlacement.LEFT_OF_ASSOCIATE ||
         association== AssociatePlacement.RIGHT_OF_ASSOCIATE);
      Dimension preferredSize = target.getPreferredSize();
      minimumSize = target.getMinimumSize();
      maximumSize = target.getMaximumSize();
      Rectangle bounds = target.getBounds();
      // Example: a stored width of 50 with a minimum width of 80 gives 80; the bounds are set too,
      // so the size shows before the next layout.
      if (widthSize) {
        if (size< minimumSize.width) size= minimumSize.width;
        if (size> maximumSize.width) size= maximumSize.width;
        preferredSize.width= size;
        bounds.width= size;
      } else {
        if (size< minimumSize.height) size= minimumSize.height;
        if (size> maximumSize.height) size= maximumSize.height;
        preferredSize.height= size;
        bounds.height= size;
      }
      applyBounds(preferredSize, bounds);
    }
  }

  @Override
  public final void paint(Graphics g) {
    int x, y, w, h;
    // Only the clip area is refilled with the background; the highlight box spans the whole grip,
    // shows while hovered or pressed, and is passed the pressed flag to vary its look.
    g.getClipBounds(clipBounds);
    g.setColor(getBackground());
    g.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
    if(hovered || pressed) {
      w = getWidth();
      h = getHeight();
      x = 0;
      y = 0;
      Painter.paintBoxDefault(g, x, y, w, h, roundedGrip, pressed);
    }
  }

  public final void mouseClicked(MouseEvent e) {}

  public final void mouseEntered(MouseEvent e) {
    // Entering with the left button held does not set hovered, so a drag passing over the grip
    // shows no hover highlight.
    if (SwingUtilities.isLeftMouseButton(e)) return;
    hovered = true;
    repaint();
  }

  public final void mouseExited(MouseEvent e) {
    hovered = false;
    repaint();
  }

  public final void mousePressed(MouseEvent e) {
    if (target == null || !SwingUtilities.isLeftMouseButton(e)) {
      return;
    }
    // The press captures everything later drags measure from: the target's bounds, preferred size
    // and limits, and the mouse position converted to screen coordinates.
    target.getBounds(startBounds);
    startPreferredSize = target.getPreferredSize();
    minimumSize = target.getMinimumSize();
    maximumSize = target.getMaximumSize();
    startMousePoint.x = e.getX();
    startMousePoint.y = e.getY();
    SwingUtilities.convertPointToScreen(startMousePoint, this);
    pressed = true;
    repaint();
  }

  private void dragTarget( final MouseEvent e ) {
    boolean applyBounds= false;
    // Left and over placements sit before the target, so moving the mouse toward the target must
    // shrink it, and the offset is negated.
    boolean reverseDirection= (
        association== AssociatePlacement.LEFT_OF_ASSOCIATE || 
        association== AssociatePlacement.OVER_ASSOCIATE);
    boolean widthSize= (
        association== AssociatePlacement.LEFT_OF_ASSOCIATE ||
        association== AssociatePlacement.RIGHT_OF_ASSOCIATE);

    target.getBounds(dragBounds);
    currentMousePoint.x= e.getX();
    currentMousePoint.y= e.getY();
    SwingUtilities.convertPointToScreen(currentMousePoint, this);
    if (widthSize) {
      int deltaW= currentMousePoint.x - startMousePoint.x;
      if (reverseDirection) {
        deltaW= -deltaW;
      }
      // Example for LEFT_OF_ASSOCIATE: a start width of 200 and a mouse move from screen x 500 to
      // 470 give -30, negated to +30, so the width is 230 within the limits.
      dragBounds.width= startBounds.width+ deltaW;
      if (dragBounds.width< minimumSize.width) {
        dragBounds.width= minimumSize.width;
      } else if (dragBounds.width > maximumSize.width) {
        dragBounds.width= maximumSize.width;
      }
      // The change is measured against the current width: 200 - 230 = -30 moves x left by 30, so
      // the right edge stays fixed; a zero change skips applyBounds.
      deltaW= target.getWidth()- dragBounds.width;
      if (deltaW!= 0) {
        if (reverseDirection) {
          dragBounds.x += deltaW;
        }
        startPreferredSize.width= dragBounds.width;
        applyBounds= true;
      }
    } else {
      int deltaH= currentMousePoint.y - startMousePoint.y;
      if (reverseDirection) {
        deltaH= -deltaH;
      }
      dragBounds.height= startBounds.height+ deltaH;
      if (dragBounds.height< minimumSize.height) {
        dragBounds.height= minimumSize.height;
      } else if (dragBounds.height > maximumSize.height) {
        dragBounds.height= maximumSize.height;
      }
      deltaH= target.getHeight()- dragBounds.height;
      if (deltaH!= 0) {
        if (reverseDirection) {
          dragBounds.y += deltaH;
        }
        startPreferredSize.height= dragBounds.height;
        applyBounds= true;
      }
    }
    if (applyBounds) {
      applyBounds(startPreferredSize, dragBounds);
    }
  }

  private void applyBounds( final Dimension preferredSize, final Rectangle bounds ) {
    target.setPreferredSize(preferredSize);
    target.setBounds(bounds);
    // Only OVER and UNDER placements scroll the target into view; OVER ignores nested scroll panes.
    ComponentUtils.validateAncestors( target, gripSize );
    if (association== AssociatePlacement.OVER_ASSOCIATE ||
        association== AssociatePlacement.UNDER_ASSOCIATE)
    {
      ComponentUtils.scrollToVisible(target, association== AssociatePlacement.OVER_ASSOCIATE);
    }
  }   

  public final void mouseReleased(MouseEvent e) {
    if (!pressed || !SwingUtilities.isLeftMouseButton(e)) {
      return;
    }
    // A final drag step applies the release position before the size is read back.
    dragTarget( e );
    if (layoutNode!= null) {
      boolean widthSize=
        (association== AssociatePlacement.LEFT_OF_ASSOCIATE ||
         association== AssociatePlacement.RIGHT_OF_ASSOCIATE);
      // The stored value is the target's actual size after clamping, which is the value
      // refreshTarget later restores.
      if (widthSize) {
        SettingsManager.getInstance().setIntSetting(layoutNode, target.getWidth());
      } else {
        SettingsManager.getInstance().setIntSetting(layoutNode, target.getHeight());
      }
    }
    pressed = false;
    repaint();
  }

  /**
   * Drags are handled only after a valid press and while the left button is held.
   */
  public final void mouseDragged(MouseEvent e) { if (pressed && SwingUtilities.isLeftMouseButton(e)) dragTarget( e ); }
  public final void mouseMoved(MouseEvent e) {}

}
