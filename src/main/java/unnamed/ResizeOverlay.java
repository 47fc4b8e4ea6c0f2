/*
 * A transparent, focusable Swing overlay that sits on a selection frame over a parent canvas. The
 * user moves the frame by dragging its body, resizes it with eight edge and corner handles, or
 * steps it with accelerator plus arrow keys. The frame is kept in normalized coordinates (0 to 1
 * of the parent size) in frame; applyFrame turns it into pixel bounds, and toRelativeX/Y turn
 * mouse pixels back into fractions. A drag starts in mousePressed, which records anchorFrame,
 * anchorPoint and anchorOffset. It continues through moveHandle from mouseDragged and ends in
 * mouseReleased, or Escape aborts it; both reset handle to NONE. Each change goes to the
 * EditorListener as a translation plus scale measured from the frame where the drag began. While
 * dragging, a modifier key change replays the last point through reapplyDrag, so snapping and
 * aspect locking switch on the fly.
 */
package unnamed;

import com.selrimex.mt.swing.Constants;

import java.awt.BasicStroke;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import static java.lang.Math.abs;

/**
 * Registered as its own listener for mouse, key, focus and component events, as the mouse listener
 * of every handle, and as a component listener of its parent, so one set of callbacks serves all
 * three sources.
 */
public final class ResizeOverlay
        extends JComponent
        implements ComponentListener, FocusListener, KeyListener, MouseListener, MouseMotionListener {

    static final BasicStroke outlineStroke = new BasicStroke(2.0f);

    // Grid or lineal alignment
    boolean snap = true;
    /**
     * Grid steps per unit of normalized space, so 40 columns give a horizontal step of 1/40 =
     * 0.025 of the parent width.
     */
    double gridX = 40;
    double gridY = 25;

    /**
     * Smallest width or height, in pixels, that a handle drag may produce; it is converted to a
     * fraction with toRelativeX/Y at the current parent size.
     */
    private int minSize = 7;

    /**
     * Read and cleared by mouseReleased, where it blocks the click-to-insert path; nothing in this
     * class sets it to true.
     */
    boolean moved;

    private boolean resizing = false;

    private int dragThreshold = 3; // Minimum pixels dragged before resizing

    private EditorListener listener;
    private Container parentContainer;

    private Dimension parentSize = new Dimension();
    private ResizeDirection handle = ResizeDirection.NONE; // Current handle being draged

    private CopyRectangle anchorFrame = new CopyRectangle(); // Frame before dragging started
    private NormalizedPoint anchorPoint = new NormalizedPoint(); // Point of reference on canvas coordinates
    private NormalizedPoint anchorOffset = new NormalizedPoint(); // Offset between mouse position and canvas point

    /**
     * Arrow key steps stop at this frame's edge when they would step across it, so a frame can be
     * nudged back to where it was when the accelerator went down.
     */
    private CopyRectangle backupFrame = new CopyRectangle(); // Frame when the modifier key was pressed

    private ResizeHandle[] handles = new ResizeHandle[ResizeDirection.count];

    /**
     * Modifier mask (Cmd on macOS, Ctrl elsewhere) that arrow keys need before they move or
     * resize; modifierKey is the matching key code that makes keyPressed save backupFrame.
     */
    private int gridMask;
    private int modifierKey;

    /**
     * Current frame as fractions of the parent size; this, not the pixel bounds, is the source of
     * truth that is reprojected whenever the parent resizes.
     */
    private CopyRectangle frame = new CopyRectangle();
    private Dimension size = new Dimension();
    /**
     * Scratch rectangle for arrow key steps, reused so each key press allocates nothing.
     */
    private CopyRectangle tempFrame = new CopyRectangle();
    /**
     * Raw mouse point of the last moveHandle call, kept before any offset or snapping so
     * reapplyDrag can replay it with new modifiers.
     */
    private NormalizedPoint lastPoint = new NormalizedPoint();

    // Snapshot of last keyboard modifiers state
    private int modifiers = 0;

    /**
     * Shared point filled by each mouse handler; moveHandle changes the point it gets, so it is
     * overwritten on every event.
     */
    private NormalizedPoint mousePoint = new NormalizedPoint();

    public ResizeOverlay(EditorListener listener, ScreenToolBar toolBar) {

        this.listener = listener;

        setLayout(null); // Use absolute positioning for child components

        // This component should be transparent
        setOpaque(false);
        // The body cursor is the CENTER direction's cursor; moveHandle and mousePressed switch to
        // a handle's cursor only once a resize really starts.
        setCursor(ResizeDirection.CENTER.cursor);

        // Listen for changes in layout size
        addComponentListener(this);

        addMouseListener(this); // Listen to mouse events on the frame itself
        addMouseMotionListener(this);

        addKeyListener(this);
        addFocusListener(this);
        setFocusable(true);

        // Build resize handles
        for (ResizeDirection resizeDirection : ResizeDirection.values()) {
            // Only directions with a non-negative index get a slot; NONE and CENTER get null, so
            // only the eight real handles are created and added as children.
            if (resizeDirection.index >= 0) {
                handles[resizeDirection.index] = (resizeDirection != ResizeDirection.NONE && resizeDirection != ResizeDirection.CENTER) ? new ResizeHandle(resizeDirection) : null;
                if (handles[resizeDirection.index] != null) {
                    // The overlay listens on each handle, so a press on a handle arrives with the
                    // handle as event source, and mousePressed reads its direction from it.
                    handles[resizeDirection.index].addMouseListener(this);
                    handles[resizeDirection.index].addMouseMotionListener(this);
                    add(handles[resizeDirection.index]);
                }
            }
        }

        // Accelerator key
        if (Constants.isMacOs()) {
            // On macOS the grid and shortcut modifier is Meta (Cmd); on other systems it is Ctrl.
            gridMask = InputEvent.META_DOWN_MASK;
            modifierKey = KeyEvent.VK_META;
        } else {
            gridMask = InputEvent.CTRL_DOWN_MASK;
            modifierKey = KeyEvent.VK_CONTROL;
        }

        if (toolBar != null) {
            // Same platform mask as gridMask, used for the clipboard and duplicate bindings.
            int offset = Constants.isMacOs() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;

            bindKey(KeyEvent.VK_D, offset, "duplicate", toolBar.findAction(ToolbarCommand.DUPLICATE));
            bindKey(KeyEvent.VK_X, offset, "cut", toolBar.findAction(ToolbarCommand.CUT));
            bindKey(KeyEvent.VK_C, offset, "copy", toolBar.findAction(ToolbarCommand.COPY));
            bindKey(KeyEvent.VK_V, offset, "paste", toolBar.findAction(ToolbarCommand.PASTE));

            if (Constants.isMacOs()) {
                bindKey(KeyEvent.VK_BACK_SPACE, 0, "delete", toolBar.findAction(ToolbarCommand.DELETE));
            } else {
                bindKey(KeyEvent.VK_DELETE, 0, "delete", toolBar.findAction(ToolbarCommand.DELETE));
                // These Windows-style shortcuts reuse the action ids bound just above, so they
                // trigger the same toolbar actions without new ActionMap entries.
                getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK), "cut");
                getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, offset), "copy");
                getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK), "paste");
            }
        }
    }

    private void bindKey(int code, int modifiers, String id, Action action) {
        // getInputMap() with no argument is the WHEN_FOCUSED map, so these shortcuts fire only
        // while the overlay has focus; setFocusable and requestFocus in mousePressed make that
        // possible.
        getInputMap().put(KeyStroke.getKeyStroke(code, modifiers), id);
        getActionMap().put(id, action);
    }

    // Activate/Deactivate grid alignment
    public final void setSnap(boolean value) {
        snap = value;
        // A snap toggle during a drag recomputes the frame at once from the last mouse point
        // instead of waiting for the next mouse move.
        reapplyDrag();
    }

    private void applyFrame(double x, double y, double width, double height) {
        // The normalized frame is stored before the size check, so a frame set while the parent
        // has zero size is still placed later, when componentResized calls setFrame(frame).
        frame.setFrame(x, y, width, height);

        if (parentContainer == null) {
            updateParent();
        }

        if (parentSize.width == 0 || parentSize.height == 0) {
            return;
        }

        // The component extends 2 pixels past the frame on every side so the outline and handles
        // are not clipped. For x = 0.25 on an 800-pixel-wide parent, ix = 200 and the bounds start
        // at 198 with width iw + 4.
        final int offset = 2;

        int ix = (int) (x * parentSize.width);
        int jx = (int) (y * parentSize.height);
        int iw = (int) (width * parentSize.width);
        int jh = (int) (height * parentSize.height);

        // A size change here fires componentResized on this component, which moves the handles to
        // the new corners and midpoints.
        setBounds(
                ix - offset, // Adjust for transparent border
                jx - offset, // Adjust for transparent border
                iw + offset + offset, // Add two offsets for both corners
                jh + offset + offset // Add two offsets for both corners
        );
    }

    public final void setFrame(CopyRectangle rectangle) {
        applyFrame(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }

    // Update parent components
    private void updateParent() {
        // When the overlay has been moved to another container, the resize listener moves with it,
        // so componentResized keeps hearing the canvas it is drawn on.
        if (parentContainer != getParent()) {
            if (parentContainer != null) {
                parentContainer.removeComponentListener(this);
            }
            parentContainer = getParent();
            parentContainer.addComponentListener(this);
        }

        if (parentContainer != null) {
            // The parent size is cached in parentSize; every pixel and fraction conversion in this
            // class reads this cache, not the live size.
            parentContainer.getSize(parentSize);
        }
    }

    // Translate absolute x-coordinate to a relative location on canvas
    private double toRelativeX(int x) {
        if (parentContainer == null) {
            updateParent();
        }
        // A zero width yields 0 instead of a division by zero. For example, 4 pixels on an
        // 800-pixel parent is 0.005.
        return parentSize.width == 0 ? 0 : x / (double) parentSize.width;
    }

    // translate relative canvas point to absolute x-coordinate
    private int toPixelsX(double x) {
        if (parentContainer == null) {
            updateParent();
        }
        // Adding 0.99 before truncating rounds up unless the fraction is tiny. For example, 0.004
        // on 800 pixels is 3.2, giving 4.19 and then 4 pixels, which keeps minSize and threshold
        // checks from passing on a shortfall of part of a pixel.
        return (int) (parentSize.width * x + 0.99);
    }

    private double toRelativeY(int y) {
        if (parentContainer == null) {
            updateParent();
        }
        return parentSize.height == 0 ? 0 : y / (double) parentSize.height;
    }

    private int toPixelsY(double y) {
        if (parentContainer == null) {
            updateParent();
        }
        return (int) (parentSize.height * y + 0.99);
    }

    // Inform the editor that a transformation has been applied to all selected items
    private void fireFrameChanged(CopyRectangle beginningFrame) {
        if (listener != null) {
            // Sends the starting origin, the translation of the origin, and the scale factor per
            // axis. For example, a start width of 0.2 grown to 0.3 gives a scale of 1.5. A zero
            // start size sends a scale of 0, not a division by zero.
            listener.applyTransform(beginningFrame.x, beginningFrame.y, frame.x - beginningFrame.x, frame.y - beginningFrame.y, beginningFrame.width == 0 ? 0 : frame.width / beginningFrame.width, beginningFrame.height == 0 ? 0 : frame.height / beginningFrame.height);
        }
    }

    @Override
    protected final void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
    }

    // Recalculate resize frame
    final void reapplyDrag() {
        if (isDragging()) {
            // The point is copied because moveHandle changes its argument and also writes it back
            // into lastPoint.
            moveHandle(new NormalizedPoint(lastPoint), modifiers);
        }
    }

    // Test if resizing handle is being dragged
    private boolean isDragging() {
        return handle != ResizeDirection.NONE;
    }

    // Commit frame change to editor history
    private void commitFrame(CopyRectangle value) {
        if (listener == null) {
            return;
        }
        // Equal frames commit nothing, so an arrow key that cannot move the frame any further
        // records no history step.
        if (!value.equals(frame)) {
            // The old frame is copied first because setFrame overwrites frame, and the listener
            // needs the starting values both for selection and for the transform.
            CopyRectangle old = new CopyRectangle(frame);
            listener.selectItem(old);
            setFrame(value);
            fireFrameChanged(old);
            listener.endChange();
        }
    }

    // Adjust point to align with alignment indicators:
    // Alt disables snapping back to the anchor point
    // and temporarily inverts grid snap
    private void snapPoint(NormalizedPoint point, NormalizedPoint anchor, int modifiers) {
        // Attempt snap back onto the anchor point
        boolean checkTarget = (modifiers & InputEvent.ALT_DOWN_MASK) == 0;

        // Lineal alignment
        boolean snapGrid = snap;

        // Test for overrides on grid snap
        if ((modifiers & InputEvent.ALT_DOWN_MASK) != 0) {
            // Alt turns off snapping to the anchor and inverts the grid setting, so with snap on,
            // Alt drags freely, and with snap off, Alt snaps to the grid.
            snapGrid = !snapGrid;
        }

        // Target
        double dx = 1000, dy = 1000;

        // The value 1000 marks a candidate as not applicable; every real distance in normalized
        // space is far below it, hence the later checks against 999.
        if (checkTarget) {
            // Convert absolute snap distances to relative
            double snapDistanceX = toRelativeX(4);
            // The anchor catches the point within 4 screen pixels, converted per axis because the
            // parent's width and height differ.
            double snapDistanceY = toRelativeY(4);

            // Distance to the anchor point
            dx = abs(point.x - anchor.x);

            // A distance beyond the catch radius is turned into the 1000 marker, so the anchor can
            // no longer win on this axis.
            if (dx > snapDistanceX) {
                dx = 1000;
            }

            dy = abs(point.y - anchor.y);

            if (dy > snapDistanceY) {
                dy = 1000;
            }
        }

        // Grid
        double px = 1000;
        double py = 1000;

        // px is the signed offset from the nearest grid line. With gridX = 40 and point.x = 0.51,
        // round(20.4) = 20 gives 0.5 and px = 0.01, and subtracting it puts the point on 0.5.
        if (snapGrid) {
            // Proximity to grid-aligned points by independent axis
            px = point.x - Math.round(point.x * gridX) / gridX;
            py = point.y - Math.round(point.y * gridY) / gridY;
        }

        // Choose least influential and closest snap points
        if (dx < abs(px) && dx < 999) {
            // The anchor wins only when it is strictly closer than the grid line. With an anchor
            // at 0.512 and 800 pixels, dx = 0.002 is within 0.005 and below px = 0.01, so x
            // becomes 0.512.
            point.x = anchor.x;
        } else if (abs(px) < 999) {
            point.x -= px;
        }

        if (dy < abs(py) && dy < 999) {
            point.y = anchor.y;
        } else if (abs(py) < 999) {
            point.y -= py;
        }
    }

    // Constrain size aspect ratio
    private void constrainAspect(CopyRectangle beginningFrame, NormalizedPoint location, int modifiers) {
        // A zero start side has no ratio to keep, so the point is left as is.
        if (beginningFrame.height == 0 || beginningFrame.width == 0) {
            return;
        }

        // Proportions are locked only while Shift is held.
        if ((modifiers & InputEvent.SHIFT_DOWN_MASK) == 0) {
            // This modifier lock proportions by using the shift key
            return;
        }

        // Original object proportions
        double aspectRatio = beginningFrame.height / beginningFrame.width;
        // Once a bound has been hit, the axis chosen by that bound is kept on later passes instead
        // of being chosen again from the raw drag.
        boolean useHorizontal = false;
        // Set once a bound has forced the alignment choice
        boolean constrained = false;

        // Relative to handle quadrant
        double dx = beginningFrame.width + location.x;
        // location is the drag offset of the bottom-right corner from its start, so these are the
        // new signed width and height. A negative value means the corner has crossed to the left
        // of or above the frame's origin.
        double dy = beginningFrame.height + location.y;
        boolean left = dx < 0;
        // The quadrant is recorded and the sizes made positive so one set of bound checks covers
        // drags that flip the frame.
        boolean top = dy < 0;

        if (left) {
            dx = -dx;
        }

        if (top) {
            dy = -dy;
        }

        double w = dx;
        double h = dy;

        // The loop repeats until no bound is crossed; each crossed bound clamps one side, forces
        // the other axis to follow the ratio, and tries again.
        while (true) {
            // Use the height that produces all constraints with the smallest amount change
            double hw = h / aspectRatio;
            // hw is the width that matches the current height, and vw is the height that matches
            // the current width, both at the starting aspect ratio.
            double vw = w * aspectRatio;

            // Apply horizontal alignment
            // as the first priority
            if (!constrained) {
                // Widening is chosen when the height implies a wider frame than was dragged;
                // otherwise the height is derived from the width.
                useHorizontal = hw > dx;

                if (useHorizontal && vw > dy) {
                    // Vertical alignment did not work
                    // Apply the alignment producing the least change instead
                    useHorizontal = abs(hw - dx) > abs(vw - dy);
                }
            }

            if (useHorizontal) {
                // Use horizontal alignment
                w = hw;
            } else /* !useHorizontal */ {

                // Use vertical alignment

                h = vw;
            }

            // Test if constraints are correct
            if (!left && beginningFrame.x + w > 1) {
                // Cannot expand right
                w = 1 - beginningFrame.x;
                // Example: with ratio 0.5, x = 0.6 and w = 0.5, the right edge would reach 1.1. w
                // becomes 0.4, and the next pass sets h = 0.2 from it.
                useHorizontal = false;
                constrained = true;

                continue;
            }

            if (!top && beginningFrame.y + h > 1) {
                // Cannot expand bottom
                h = 1 - beginningFrame.y;
                useHorizontal = true;
                constrained = true;

                continue;
            }

            if (left && beginningFrame.x - w < 0) {
                // Cannot expand left
                w = beginningFrame.x;
                useHorizontal = false;
                constrained = true;

                continue;
            }

            if (top && beginningFrame.y - h < 0) {
                // Cannot expand top
                h = beginningFrame.y;
                useHorizontal = true;
                constrained = true;

                continue;
            }

            // No bound is crossed, so w and h keep the ratio and fit inside the unit square.
            break;
        }

        // Use correct quadrant sign
        if (left) {
            w = -w;
        }
        if (top) {
            h = -h;
        }

        // Turned back into an offset from the starting corner, the inverse of the dx and dy
        // computed at the top.
        location.x = w - beginningFrame.width;
        location.y = h - beginningFrame.height;
    }

    // Apply transform to frame propagated to multiple selected items
    private void moveHandle(NormalizedPoint point, int modifiers) {
        // The raw point and modifiers are saved first, so reapplyDrag can replay this exact call
        // after a modifier key changes.
        lastPoint.setLocation(point);
        this.modifiers = modifiers;

        // A drag that has not yet passed the threshold is still a candidate; for a snapped edge
        // drag or any body drag, mousePressed leaves resizing false until then.
        final boolean initialDrag = !resizing;

        // Adjust drag point
        point.subtract(anchorOffset);

        // Constrain absolute point moved
        snapPoint(point, anchorPoint, modifiers);

        // Normalize before constraining point
        point.clamp();
        // After this step the point is the displacement of the dragged edge or corner from its
        // position at press time, not a canvas position, which is what the branches below expect.
        point.subtract(anchorPoint);

        if (initialDrag) {
            // The threshold is tested in pixels on either axis; with dragThreshold 3, a
            // displacement of 2 pixels both ways changes nothing and leaves the frame where it
            // was.
            int dragDistanceX = abs(toPixelsX(point.x));
            int dragDistanceY = abs(toPixelsY(point.y));

            // This is not a resize request unless we drag past the threshold
            resizing = dragDistanceX >= dragThreshold || dragDistanceY >= dragThreshold;

            // Below the threshold the call returns before any change, so a plain click on the body
            // leaves resizing false and can count as an insert in mouseReleased.
            if (!resizing) {
                return;
            }

            if (listener != null) {
                // Show resize cursor now
                setCursor(handle.cursor);
                if (getParent() != null) {
                    getParent().setCursor(handle.cursor);
                }

                // Make sure the current frame is the one that we want as reference
                listener.selectItem(anchorFrame);
            }
        }

        // Constrain points
        if (handle == ResizeDirection.RIGHT_BOTTOM) {
            // Aspect locking applies only to the bottom-right corner handle, whose offset
            // constrainAspect knows how to read.
            constrainAspect(anchorFrame, point, modifiers);
        }

        // Apply transformation
        double x = frame.x;
        double y = frame.y;
        double width = frame.width;
        double height = frame.height;

        if (handle.isLeft()) {
            // While the left edge stays left of the old right edge, it moves by the displacement.
            // For example, with x = 0.2 and width 0.3, point.x = 0.1 gives x = 0.3 and width 0.2.
            if (point.x <= anchorFrame.width) {
                x = anchorFrame.x + point.x;
                width = anchorFrame.getMaxX() - x;

                // Below minSize, the width is raised to minSize and the left edge is pulled back
                // so the right edge stays fixed.
                if (toPixelsX(width) < minSize) {
                    width = toRelativeX(minSize);
                    x = anchorFrame.getMaxX() - width;

                }
                if (x + width > 1) {
                    x = 1 - width;
                }
            } else {
                // Past the old right edge the frame flips, and its left edge pins to the old right
                // edge. With the same frame, point.x = 0.4 gives x = 0.5 and width 0.1.
                x = anchorFrame.getMaxX();
                width = point.x - anchorFrame.width;

                if (toPixelsX(width) < minSize) {
                    width = toRelativeX(minSize);
                }
            }
        } else if (handle.isRight()) {
            // The right edge can move left by up to the whole width before flipping. For example,
            // with x = 0.2 and width 0.3, point.x = -0.1 gives width 0.2.
            if (point.x >= -anchorFrame.width) {
                x = anchorFrame.x;
                width = anchorFrame.width + point.x;

                if (toPixelsX(width) < minSize) {
                    width = toRelativeX(minSize);
                }
            } else {
                // Flipped case: with x = 0.2 and width 0.3, point.x = -0.35 gives x = 0.15 and
                // width 0.05, so the old left edge becomes the right edge.
                x = anchorFrame.getMaxX() + point.x;
                width = anchorFrame.x - x;

                // A flipped frame that is too narrow grows leftward from the old left edge; if
                // that would go below 0, it grows rightward from that edge instead.
                if (toPixelsX(width) < minSize) {
                    x = anchorFrame.x - toRelativeX(minSize);

                    if (x < 0) {
                        x = anchorFrame.x;
                        width = toRelativeX(minSize);
                    } else {
                        width = anchorFrame.x - x;
                    }
                }
                if (x + width > 1) {
                    x = 1 - width;
                }
            }
        }

        // The vertical branches mirror the horizontal ones, with y, height and getMaxY in place of
        // x, width and getMaxX.
        if (handle.isTop()) {
            if (point.y <= anchorFrame.height) {
                y = anchorFrame.y + point.y;
                height = anchorFrame.getMaxY() - y;

                if (toPixelsY(height) < minSize) {
                    height = toRelativeY(minSize);
                    y = anchorFrame.getMaxY() - height;

                }
                if (y + height > 1) {
                    y = 1 - height;
                }
            } else {
                y = anchorFrame.getMaxY();
                height = point.y - anchorFrame.height;

                if (toPixelsY(height) < minSize) {
                    height = toRelativeY(minSize);
                }
            }
        } else if (handle.isBottom()) {
            if (point.y >= -anchorFrame.height) {
                y = anchorFrame.y;
                height = anchorFrame.height + point.y;

                if (toPixelsY(height) < minSize) {
                    height = toRelativeY(minSize);
                }
            } else {
                y = anchorFrame.getMaxY() + point.y;
                height = anchorFrame.y - y;

                if (toPixelsY(height) < minSize) {
                    y = anchorFrame.y - toRelativeY(minSize);

                    if (y < 0) {
                        y = anchorFrame.y;
                        height = toRelativeY(minSize);
                    } else {
                        height = anchorFrame.y - y;
                    }
                }
                if (y + height > 1) {
                    y = 1 - height;
                }
            }
        }

        // A body drag translates without resizing. mousePressed anchored the nearest corner, so it
        // is that corner that snaps to the grid or to its start.
        if (handle == ResizeDirection.CENTER) {
            // The displacement is added to the start origin, not to the current frame, so repeated
            // drag events do not add up.
            x = anchorFrame.x + point.x;
            y = anchorFrame.y + point.y;

            // Constrain movement
            if (x + width > 1) {
                x = 1 - width;
            }

            if (y + height > 1) {
                y = 1 - height;
            }

            // The left and top clamps come after the right and bottom ones, so a frame larger than
            // the canvas ends up pinned at 0.
            if (x < 0) {
                x = 0;
            }

            if (y < 0) {
                y = 0;
            }
        }

        // Update frame
        if (x != frame.x || y != frame.y || width != frame.width || height != frame.height) {
            // Only a real change repositions the overlay and notifies the listener, always
            // measured from anchorFrame so the listener gets the total transform of the drag.
            applyFrame(x, y, width, height);
            fireFrameChanged(anchorFrame);
        }
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
    }

    @Override
    public final void mouseExited(MouseEvent event) {
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        if (event.getButton() == MouseEvent.BUTTON1) {
            // Focus is taken on press so the arrow keys and the WHEN_FOCUSED shortcuts work right
            // after the user clicks the frame.
            if (!hasFocus() && isRequestFocusEnabled()) {
                requestFocus();
            }
            // Get click position
            int x = event.getX();
            int y = event.getY();
            ResizeDirection direction = ResizeDirection.CENTER;

            // A handle's event position is local to the handle, so the handle's location is added
            // to bring it into overlay coordinates.
            if (event.getSource() instanceof ResizeHandle) {
                ResizeHandle handle = (ResizeHandle) event.getSource();
                direction = handle.direction;
                x += handle.getX();
                y += handle.getY();
            } else if (event.getSource() != this) {
                // Presses from any other source are ignored, so no drag starts for them.
                return;
            }

            // Adding the overlay's location gives parent canvas pixels, which are then turned into
            // fractions of the parent size.
            x += getX();
            y += getY();
            int modifiers = event.getModifiersEx();

            // Start new drag handler
            // Get starting point as normalized location on the canvas component
            NormalizedPoint point = mousePoint.set(toRelativeX(x), toRelativeY(y));

            // Remember current frame
            anchorFrame.setFrame(frame);
            // Setting handle to something other than NONE is what makes isDragging true, so later
            // modifier changes replay the drag.
            handle = direction;
            anchorOffset.setLocation(0, 0);
            anchorPoint.setLocation(point);

            // Identify point of resizing
            if (handle.isLeft()) {
                // The offset keeps the gap between the click and the grabbed edge, so the edge
                // does not jump under the cursor and the edge itself, not the mouse, is snapped.
                anchorOffset.x = point.x - anchorFrame.x;
                anchorPoint.x = anchorFrame.x;
            } else if (handle.isRight()) {
                anchorOffset.x = point.x - anchorFrame.getMaxX();
                anchorPoint.x = anchorFrame.getMaxX();
            }

            if (handle.isTop()) {
                anchorOffset.y = point.y - anchorFrame.y;
                anchorPoint.y = anchorFrame.y;
            } else if (handle.isBottom()) {
                anchorOffset.y = point.y - anchorFrame.getMaxY();
                anchorPoint.y = anchorFrame.getMaxY();
            }

            if (handle == ResizeDirection.CENTER) {
                // For a body drag, each axis is anchored to the nearer edge. A click in the right
                // half anchors the right edge, so that edge is what snaps while moving.
                if (point.x < anchorFrame.x + anchorFrame.width / 2f) {
                    anchorOffset.x = point.x - anchorFrame.x;
                    anchorPoint.x = anchorFrame.x;
                } else {
                    anchorOffset.x = point.x - anchorFrame.getMaxX();
                    anchorPoint.x = anchorFrame.getMaxX();
                }

                if (point.y < anchorFrame.y + anchorFrame.height / 2f) {
                    anchorOffset.y = point.y - anchorFrame.y;
                    anchorPoint.y = anchorFrame.y;
                } else {
                    anchorOffset.y = point.y - anchorFrame.getMaxY();
                    anchorPoint.y = anchorFrame.getMaxY();
                }
            }

            // Unlock on moving only if snap is disabled
            resizing = (direction != ResizeDirection.CENTER) && !snap;

            // A resize starts at once only for a handle with snap off; otherwise the drag
            // threshold in moveHandle has to be passed first, so small jitters on a snapped canvas
            // do nothing.
            if (resizing) {
                setCursor(direction.cursor);

                if (getParent() != null) {
                    getParent().setCursor(direction.cursor);
                }
                if (listener != null) {
                    listener.selectItem(anchorFrame);
                }
            }

            // The first call has zero displacement; it sets lastPoint and may start the resize,
            // but leaves the frame as it was.
            moveHandle(point, modifiers);
        }
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        if (event.getButton() == MouseEvent.BUTTON1) {
            // Get click position
            int x = event.getX();
            int y = event.getY();

            // Release coordinates are converted the same way as in mousePressed, so the final
            // point lands in the same space as the press.
            if (event.getSource() instanceof ResizeHandle) {
                ResizeHandle handle = (ResizeHandle) event.getSource();
                x += handle.getX();
                y += handle.getY();
            }

            x += getX();
            y += getY();
            int modifiers = event.getModifiersEx();
            NormalizedPoint point = mousePoint.set(toRelativeX(x), toRelativeY(y));

            // End drag
            boolean insert = handle == ResizeDirection.CENTER && !resizing && !moved;
            // The insert decision is taken before moveHandle runs, because moveHandle may still
            // set resizing to true.
            moved = false;

            if (handle != ResizeDirection.NONE) {
                // The unsnapped release point is copied before moveHandle changes it, since the
                // insert path needs the real click location.
                NormalizedPoint original = new NormalizedPoint(point);
                moveHandle(point, modifiers);

                boolean wasResizing = resizing;
                handle = ResizeDirection.NONE;
                resizing = false;

                // Revert cursor shape to crosshair hover
                setCursor(ResizeDirection.CENTER.cursor);

                if (getParent() != null) {
                    getParent().setCursor(Cursor.getDefaultCursor());
                }
                if (listener != null) {
                    // A drag that resized ends the listener's change; a click that never started
                    // one begins a new change instead.
                    if (wasResizing) {
                        listener.endChange();
                    } else {
                        listener.beginChange();
                    }

                    if (insert) {
                        listener.insertComponent(this, original, modifiers);
                    }
                }

                repaint();
            }
        } else if (SwingUtilities.isRightMouseButton(event)) {
            // Consuming the event keeps another listener of the same right click from placing a
            // component twice.
            if (!event.isConsumed() && listener != null) {
                event.consume();

                // The event's own coordinates are passed as they are, relative to whichever
                // component sent the event.
                listener.placeComponent(this, event.getX(), event.getY());
            }
        }
    }

    @Override
    public final void mouseDragged(MouseEvent event) {
        // Get click position
        int x = event.getX();
        int y = event.getY();

        // Swing sends drag events to the component where the press began, so a handle drag keeps
        // arriving from that handle, even outside its bounds.
        if (event.getSource() instanceof ResizeHandle) {
            ResizeHandle handle = (ResizeHandle) event.getSource();
            x += handle.getX();
            y += handle.getY();
        }

        // Called even when no drag is active: with handle NONE, no branch in moveHandle changes
        // the frame, but lastPoint and resizing may still be updated.
        x += getX();
        y += getY();
        int modifiersEx = event.getModifiersEx();
        NormalizedPoint point = mousePoint.set(toRelativeX(x), toRelativeY(y));

        // Continue dragging
        moveHandle(point, modifiersEx);
    }

    @Override
    public final void mouseMoved(MouseEvent event) {
    }

    // Editor bounds have changed
    // Recalculate resize frame
    @Override
    public final void componentResized(ComponentEvent event) {
        // Called for both the overlay's and the parent's resize events; updateParent refreshes
        // parentSize first so later conversions use the new size.
        updateParent();

        // Resize handles
        if (event.getSource() == this) {
            // Reposition resize handles
            getSize(size);

            // The handle positions assume a 7-pixel handle: corners sit 7 pixels in from the far
            // edges, and midpoints sit 3 pixels before the center.
            handles[ResizeDirection.LEFT_TOP.index].setLocation(0, 0);
            handles[ResizeDirection.TOP.index].setLocation(size.width / 2 - 3, 0);
            handles[ResizeDirection.RIGHT_TOP.index].setLocation(size.width - 7, 0);
            handles[ResizeDirection.RIGHT.index].setLocation(size.width - 7, size.height / 2 - 3);
            handles[ResizeDirection.RIGHT_BOTTOM.index].setLocation(size.width - 7, size.height - 7);
            handles[ResizeDirection.BOTTOM.index].setLocation(size.width / 2 - 3, size.height - 7);
            handles[ResizeDirection.LEFT_BOTTOM.index].setLocation(0, size.height - 7);
            handles[ResizeDirection.LEFT.index].setLocation(0, size.height / 2 - 3);
        } else {
            // A parent resize reprojects the stored normalized frame, so the overlay scales with
            // the canvas instead of keeping its pixel bounds.
            setFrame(frame);
        }
    }

    @Override
    public final void componentMoved(ComponentEvent event) {
    }

    @Override
    public final void componentShown(ComponentEvent event) {
        updateParent();
    }

    @Override
    public final void componentHidden(ComponentEvent event) {
    }

    // Track modifier keys and move/resize the frame with the arrow keys
    @Override
    public final void keyPressed(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.VK_SHIFT:
            case KeyEvent.VK_CONTROL:
            case KeyEvent.VK_ALT:
            case KeyEvent.VK_META:
            case KeyEvent.VK_ALT_GRAPH:

                // Modifier key pressed
                modifiers = event.getModifiersEx();
                // During a drag the new modifier state is applied at once, so pressing Shift locks
                // the aspect without moving the mouse.
                if (isDragging()) {
                    reapplyDrag();
                } else if (event.getKeyCode() == modifierKey) {
                    // Pressing the accelerator outside a drag saves the frame, which later arrow
                    // key steps can stop at.
                    backupFrame.setFrame(frame);
                }

                // Display Alt state
                if (event.getKeyCode() == KeyEvent.VK_ALT && listener != null) {
                    // Alt inverts snapping for as long as it is held, so the listener is told the
                    // inverted state and told the real one again on release.
                    listener.setModified(!snap);
                }
                break;
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_UP:

                // Move/Resize mode
                if ((modifiers & InputEvent.SHIFT_DOWN_MASK) == 0) {
                    // Move mode
                    // Ctrl+Up, Ctrl+Down
                    if ((modifiers & gridMask) != 0) {
                        // Down moves the frame down, toward larger y; the arrow keys use the
                        // modifiers field saved at the last modifier key event, not this event's
                        // state.
                        boolean growing = (event.getKeyCode() == KeyEvent.VK_DOWN);

                        // Un-Snap modifier
                        boolean snap_x = snap;

                        if ((modifiers & InputEvent.ALT_DOWN_MASK) != 0) {
                            snap_x = !snap_x;
                        }

                        // Constrain point
                        tempFrame.setRect(frame);

                        if (snap_x) {
                            // Apply snap
                            double dy = 1 / gridY;

                            if (growing) {
                                dy += 0.00001;
                            } else {
                                dy = -0.00001;
                            }

                            // Snap steps go from grid line to grid line. With gridY = 25 and y =
                            // 0.2, moving down gives 6.00025 truncated to 6, so 0.24; moving up
                            // gives 4.99975 truncated to 4, so 0.16. The tiny bias keeps an edge
                            // sitting on a line from truncating back onto that same line.
                            tempFrame.y = ((int) ((tempFrame.y + dy) * gridY)) * (1 / gridY);
                        } else {
                            // Use default increment
                            if (growing) {
                                // With snapping off, each key press moves 0.0005 of the parent
                                // height.
                                tempFrame.y += 0.0005D;
                            } else {
                                tempFrame.y -= 0.0005D;
                            }
                        }

                        // If the step would cross the saved backup position in the direction of
                        // travel, it stops exactly on that position instead.
                        if (growing && backupFrame.y > frame.y && backupFrame.y < tempFrame.y || !growing && backupFrame.y < frame.y && backupFrame.y > tempFrame.y) {
                            // Snap to previous keypress point
                            tempFrame.y = backupFrame.y;
                        }

                        // Prevent moving the object out of bounds
                        if (tempFrame.y < 0) {
                            // The move keeps the whole frame inside the canvas; the height is
                            // never changed by a move.
                            tempFrame.y = 0;
                        } else if (tempFrame.y + frame.height > 1) {
                            tempFrame.y = 1 - frame.height;
                        }

                        // Each key press is its own history entry through commitFrame, unlike a
                        // mouse drag, which notifies on every move and ends the change only once.
                        commitFrame(tempFrame);
                        event.consume();
                    }
                } // Resize mode
                // Shift+Up, Shift+Down
                else if ((modifiers & gridMask) != 0) {
                    // Shift plus the accelerator with Up or Down resizes by moving the bottom
                    // edge, and the top edge stays fixed.
                    boolean growing = (event.getKeyCode() == KeyEvent.VK_DOWN);
                    boolean snap_x = snap;

                    if ((modifiers & InputEvent.ALT_DOWN_MASK) != 0) {
                        snap_x = !snap_x;
                    }

                    // Current bottom edge
                    double dx = frame.y + frame.height;

                    // Increase/Decrease
                    if (snap_x) {
                        // Apply snap
                        double dy = 1 / gridY;

                        if (growing) {
                            dy += 0.00001;
                        } else {
                            dy = -0.00001;
                        }

                        // The same grid stepping as the move case, applied to the bottom edge y +
                        // height.
                        dx = ((int) ((dx + dy) * gridY)) * (1 / gridY);
                    } else {
                        // Use default increment
                        if (growing) {
                            dx += 0.0005D;
                        } else {
                            dx -= 0.0005D;
                        }
                    }

                    // The step stops on the saved bottom edge if it would cross it.
                    if (growing && backupFrame.y + backupFrame.height > frame.y + frame.height && backupFrame.y + backupFrame.height < dx || !growing && backupFrame.y + backupFrame.height < frame.y + frame.height && backupFrame.y + backupFrame.height > dx) {
                        // Snap to previous resize point
                        dx = backupFrame.y + backupFrame.height;
                    }

                    // Constrain point
                    if (dx < frame.y) {
                        // The bottom edge is kept between the top edge and the canvas bottom, so
                        // the height never goes negative.
                        dx = frame.y;
                    } else if (dx > 1) {
                        dx = 1;
                    }

                    tempFrame.setRect(frame);
                    tempFrame.height = dx - tempFrame.y;

                    // A height that has shrunk to zero is not committed, but the key is still
                    // consumed.
                    if (tempFrame.height > 0) {
                        commitFrame(tempFrame);
                    }
                    event.consume();
                }
                break;
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:

                // Move/Resize mode
                if ((modifiers & InputEvent.SHIFT_DOWN_MASK) == 0) {
                    // Ctrl+Right, Ctrl+Left
                    if ((modifiers & gridMask) != 0) {
                        boolean growing = (event.getKeyCode() == KeyEvent.VK_RIGHT);

                        // Un-Snap modifier
                        boolean snap_x = snap;

                        if ((modifiers & InputEvent.ALT_DOWN_MASK) != 0) {
                            snap_x = !snap_x;
                        }

                        // Constrain point
                        tempFrame.setRect(frame);

                        if (snap_x) {
                            // Apply snap
                            double dx = 1 / gridX;

                            if (growing) {
                                dx += 0.00001;
                            } else {
                                dx = -0.00001;
                            }

                            // Horizontal move: with gridX = 40 and x = 0.5, Right gives 0.525 and
                            // Left gives 0.475.
                            tempFrame.x = ((int) ((tempFrame.x + dx) * gridX)) * (1 / gridX);
                        } else {
                            // Use default increment
                            if (growing) {
                                tempFrame.x += 0.0005;
                            } else {
                                tempFrame.x -= 0.0005;
                            }
                        }

                        // The step stops on the saved left edge if it would cross it in the
                        // direction of travel.
                        if (growing && backupFrame.x > frame.x && backupFrame.x < tempFrame.x || !growing && backupFrame.x < frame.x && backupFrame.x > tempFrame.x) {
                            // Snap to previous keypress point
                            tempFrame.x = backupFrame.x;
                        }

                        // Prevent moving the object out of bounds
                        if (tempFrame.x < 0) {
                            tempFrame.x = 0;
                        } else if (tempFrame.x + frame.width > 1) {
                            tempFrame.x = 1 - frame.width;
                        }

                        commitFrame(tempFrame);
                        event.consume();
                    }
                } // Shift+Left, Shift+Right
                else if ((modifiers & gridMask) != 0) {
                    boolean growing = (event.getKeyCode() == KeyEvent.VK_RIGHT);
                    boolean snap_x = snap;

                    if ((modifiers & InputEvent.ALT_DOWN_MASK) != 0) {
                        snap_x = !snap_x;
                    }

                    // Current right edge
                    double dx = frame.x + frame.width;

                    // Increase/Decrease
                    if (snap_x) {
                        // Apply snap
                        double dx0 = 1 / gridX;

                        if (growing) {
                            dx0 += 0.00001;
                        } else {
                            dx0 = -0.00001;
                        }

                        // Moves the right edge x + width to the next or previous grid column; the
                        // left edge stays fixed.
                        dx = ((int) ((dx + dx0) * gridX)) * (1 / gridX);
                    } else {
                        // Use default increment
                        if (growing) {
                            dx += 0.0005D;
                        } else {
                            dx -= 0.0005D;
                        }
                    }

                    if (growing && backupFrame.x + backupFrame.width > frame.x + frame.width && backupFrame.x + backupFrame.width < dx || !growing && backupFrame.x + backupFrame.width < frame.x + frame.width && backupFrame.x + backupFrame.width > dx) {
                        // Snap to previous resize point
                        dx = backupFrame.x + backupFrame.width;
                    }

                    // Constrain point
                    if (dx < frame.x) {
                        dx = frame.x;
                    } else if (dx > 1) {
                        dx = 1;
                    }

                    tempFrame.setRect(frame);
                    // The width comes from the clamped right edge, so it never goes below zero,
                    // and a zero width is skipped below.
                    tempFrame.width = dx - tempFrame.x;

                    if (tempFrame.width > 0) {
                        commitFrame(tempFrame);
                    }
                    event.consume();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void keyReleased(KeyEvent event) {
        switch (event.getKeyCode()) {
            // Abort drag
            case KeyEvent.VK_ESCAPE:
            case KeyEvent.VK_CANCEL:

                // Escape aborts only an active drag; the key is consumed either way.
                if (isDragging()) {
                    handle = ResizeDirection.NONE;
                    setCursor(ResizeDirection.CENTER.cursor);

                    if (getParent() != null) {
                        getParent().setCursor(Cursor.getDefaultCursor());
                    }

                    // Restore the object to the value it had before dragging
                    setFrame(anchorFrame);
                    // frame now holds anchorFrame's values, so the listener gets a zero
                    // translation and a scale of 1 on each side that is not zero, which restores
                    // the selected items.
                    fireFrameChanged(anchorFrame);

                    resizing = false;

                    if (listener != null) {
                        // As with a click that did not resize, the aborted drag begins a fresh
                        // change instead of ending one.
                        listener.beginChange();
                    }

                    repaint();
                }

                event.consume();
                break;
            // Modifier key released
            case KeyEvent.VK_SHIFT:
            case KeyEvent.VK_CONTROL:
            case KeyEvent.VK_ALT:
            case KeyEvent.VK_META:
            case KeyEvent.VK_ALT_GRAPH:
                // A modifier key release is applied during a drag the same way as a press, so
                // letting go of Shift or Alt at once removes the aspect lock or the snap override.
                modifiers = event.getModifiersEx();
                if (isDragging()) {
                    reapplyDrag();
                }

                // Display Alt state
                if (event.getKeyCode() == KeyEvent.VK_ALT && listener != null) {
                    listener.setModified(snap);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void keyTyped(KeyEvent event) {
    }

    @Override
    public final void focusGained(FocusEvent event) {
        // Repaint frame to correct border color
        repaint();
    }

    @Override
    public final void focusLost(FocusEvent event) {
        // Repaint frame to correct border color
        repaint();
    }
}
