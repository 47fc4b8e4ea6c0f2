package unnamed;

import com.selrimex.mt.jni.screens.ScreenControl;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * ScreenControlView is a base class for Views that represent
 * a ScreenControl on a Screen.
 */
public class ScreenControlView extends JComponent
	implements ScreenControl.Listener, MouseListener
{
	// the ScreenControl represented by the ScreenControlView
	protected ScreenControl  screenControl;
	
    // is the control hovered over?
    private boolean hovered;

    // does the control have focus?
    private boolean focused = false;

    // is the Screen control highlighted?
    public boolean highlighted = false;

    // is the Screen control Flagged?
    protected boolean flagged;

    /**
     * Read into a local by each update method, but its value is never used in them.
     */
    private volatile int lastState = 0;

    // enabled state, see setEnabledState()
    protected boolean enabled;

    // property dirty flags
    private volatile boolean boundsDirty = false;
    /**
     * Declared as change flags, but this class never reads or sets them.
     */
    private volatile boolean colorsDirty = false;
    private volatile boolean valuesDirty = false;
    private volatile boolean captionDirty = false;

    // cached int value for the $Param.VALUE ScreenControl Param
    protected int value;

    // cached int value for the $Param.VALUE2 ScreenControl Param
    protected int value2;

    // cached value of the ScreenControl $Param.COLOR param
    protected Color color;

    // cached shadowed and highlighted versions of the color value
    protected Color highlightColor;
    /**
     * Derived from color in updateColors(); both are null until a ScreenControl has been set.
     */
    protected Color shadowColor;

    // cached value of the ScreenControl $Param.CAPTION param
    protected String caption;

    // normalized values for the Bounds Rect of the Screencontrol
    private double viewX, viewY, viewWidth, viewHeight;

    // cached Dimension of the parent Container; this
    // is reused by updateBounds() to avoid excess object creation.
    protected Dimension parentSize = new Dimension();

	/**
	 * Constructor
	 */
	public ScreenControlView(ScreenControl screenControl)
	{
		super();
		this.enabled = true;
		setOpaque(false);
		// Registers this view as a listener and reads every value at once, so the cached fields
		// are filled before first paint.
		setScreenControl(screenControl);
		addMouseListener(this);
	}
	
	/**
	 * setEnabledState() allows subclasses to update their state
	 * when the enabled state changes.
	 *
	 * @param  enabled  true, if and only if the ScreenControl is enabled
	 */
	public void setEnabledState(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	/**
	 * Update all values for this ScreenControlView.
	 *
	 * @param  repaint  ignored; repaint() is always called
	 */
	private void updateAll(boolean repaint)
	{
		// updateAll() always ends with repaint(), whatever its argument.
		int screenState = this.lastState;
		ScreenControl screenControl = this.screenControl;
		if (screenControl != null) 
		{
			// Visibility and tooltip are refreshed only here. A change to any param other than
			// COLOR, VALUE or CAPTION routes through updateAll().
			setVisible(screenControl.getBooleanValue(ScreenControl.Param.VISIBLE));
			String toolTipText = screenControl.getStringValue(ScreenControl.Param.DESCRIPTION);
			// A null or empty description clears the tooltip instead of showing an empty one.
			if ((toolTipText != null) && (toolTipText.length() > 0))
			{
			    setToolTipText(toolTipText);
			}
			else
			{
			    setToolTipText(null);
			}

			// Subclass extras update first, before bounds, values, colors and caption.
			updateExtras();
			updateBounds(false);
			updateValues(false);
			updateColors(false);
			updateCaption(false);
		}
		repaint();
	}

	/**
	 * updateExtras() is an overridden virtual method that allows
	 * subclasses to update extra params for their state. The default
	 * implementation does nothing.
	 */
	protected void updateExtras()
	{
		// empty, because the default implementation does nothing
	}
	
	/**
	 * Update all normalized bounds values for this ScreenControlView.
	 */
	protected void updateBounds(boolean repaint)
	{
		// The control's x, y, width and height are fractions of the parent size. Example: a parent
		// 400 px wide with x 0.25 and width 0.5 gives left 100 and width 200, truncated to int.
		int screenState = this.lastState;
		ScreenControl screenControl = this.screenControl;
		if (screenControl != null) 
		{
			// cache the normalized values for relative Control size
			this.viewX = screenControl.getX();
			this.viewY = screenControl.getY();
			this.viewWidth = screenControl.getWidth();
			this.viewHeight = screenControl.getHeight();
	
			// Without a parent only the normalized values are cached; the pixel bounds stay
			// unchanged.
			Container parent = getParent();
			if (parent != null)
			{
				parent.getSize(this.parentSize);
				setBounds((int)(this.parentSize.width * this.viewX), (int)(this.parentSize.height * this.viewY), (int)(this.parentSize.width * this.viewWidth), (int)(this.parentSize.height * this.viewHeight));
				// If this view is the selection or in the selected list, the panel is told again
				// so the selection display follows the new bounds.
				if (parent instanceof SelectionPanel)
				{
					SelectionPanel selPanel = (SelectionPanel)parent;
					if ((selPanel.selected == this) ? true : selPanel.selectedList.contains(this))
					{
						selPanel.notifySelectionChanged(this, true);
					}
				}
			}
		}
		if (repaint)
		{
			repaint();
		}
	}
	
	/**
	 * Update all integer value properties for this ScreenControlView.
	 */
	private boolean updateValues(boolean repaint)
	{
		int screenState = this.lastState;
		ScreenControl screenControl = this.screenControl;
		if (screenControl != null) 
		{
			// VALUE2 is refreshed here too, but a change reported as VALUE2 alone goes through
			// updateAll().
			this.value = screenControl.getIntValue(ScreenControl.Param.VALUE);
			this.value2 = screenControl.getIntValue(ScreenControl.Param.VALUE2);
		}
		if (repaint)
		{
			repaint();
		}
		return true;
	}
	
	/**
	 * Update all color properties for this ScreenControlView.
	 */
	protected void updateColors(boolean repaint)
	{
		int screenState = this.lastState;
		ScreenControl screenControl = this.screenControl;
		if (screenControl != null) 
		{
			this.color = screenControl.getColorValue(ScreenControl.Param.COLOR);
			
			// Dark colors get lighter variants (+60, then +30 more) and light colors get darker
			// ones (-60, then -30 more). This keeps the variants in contrast with the base color.
			if (isDark(this.color))
			{
			    this.highlightColor = AppMetalTheme.offsetColor(this.color, 60);
			    this.shadowColor    = AppMetalTheme.offsetColor(this.highlightColor, 30);
			}
			else
			{
			    this.highlightColor = AppMetalTheme.offsetColor(this.color, -60);
			    this.shadowColor    = AppMetalTheme.offsetColor(this.highlightColor, -30);
			}
		}
		if (repaint)
		{
			repaint();
		}
	}
	
	/**
	 * Determine whether the given color is "dark" or not
	 * by evaluating average brightness of its RGB value.
	 */
	protected final boolean isDark(Color color)
	{
		int rgbColor = color.getRGB();
		// Blue is halved before averaging, so it weighs less. Example: (100 + 20 + 40/2) / 3 = 46,
		// below 60, so the color counts as dark.
		int avgBrightness = (color.getRed() + color.getGreen() + color.getBlue() / 2) / 3;
		return avgBrightness < 60 ? true : false;
	}

	/**
	 * Update all caption properties for this ScreenControlView.
	 */
	protected void updateCaption(boolean repaint)
	{
		int screenState = this.lastState;
		ScreenControl screenControl = this.screenControl;
		if (screenControl != null) 
		{
			this.caption = screenControl.getStringValue(ScreenControl.Param.CAPTION);
		}
		if (repaint)
		{
			repaint();
		}
	}
	
	/**
	 * Refresh the bounds (normalized x,y, width, height)
	 * of the ScreenControlView. 
	 */
	public final void refreshBounds()
	{
		updateBounds(false);
	}

	/**
	 * Get the ScreenControl represented by this View.
	 *
	 * @return  the ScreenControl represented by this View
	 */
	public final ScreenControl getScreenControl()
	{
		return this.screenControl;
	}

	/**
	 * Set the ScreenControl to be represented by this View.
	 */
	public final void setScreenControl(ScreenControl screenControl)
	{
		// Detaches from the old control before attaching, so this view listens to one control at
		// most.
		if (this.screenControl != null)
		{
			// Swapping controls is only allowed between controls of the same type; null is always
			// allowed.
			assert (screenControl == null 
					|| screenControl.getType() == this.screenControl.getType());
			this.screenControl.removeListener(this);
		}
		this.screenControl = screenControl;
		if (screenControl != null)
		{
			screenControl.addListener(this);
		}
		updateAll(true);
	}

	/**
	 * Get the frame of the View, using the normalized x, y, width and height values
	 *
	 * @return  the frame of this View as a CopyRectangle
	 */
	public final CopyRectangle getFrame()
	{
		return fillFrame(null);
	}

	/**
	 * Fills the given rect or a new one with the normalized frame. With no control the rect is
	 * returned unchanged.
	 */
	public final CopyRectangle fillFrame(CopyRectangle rect)
	{
		if (rect == null)
		{
			rect = new CopyRectangle();
		}
		ScreenControl screenControl = this.screenControl;
		if (screenControl != null)
		{
			rect.setFrame(screenControl.getX(), screenControl.getY(), screenControl.getWidth(), screenControl.getHeight());
		}
		return rect;
	}
	
	/**
	 * Return whether the Screen control represented by this View is active;
	 * i.e. whether it's hovered over or has keyboard focus.
	 *
	 * @return  true, if the ScreenControlView is active
	 */
	public final boolean isActive()
	{
		return this.focused || this.hovered;
	}

	/**
	 * Set whether the ScreenControlView has keyboard focus.
	 *
	 * @param  focused  true, if the ScreenControlView has
	 *                  keyboard focus
	 */
	public final void setFocused(boolean focused, boolean repaint)
	{
		this.focused = focused;
		repaint();
	}

	/**
	 * Set whether the ScreenControlView is highlighted
	 *
	 * @param  highlighted  true, if the ScreenControlView is
	 *                      highlighted
	 */
	public final void setHighlighted(boolean highlighted, boolean repaint)
	{
		this.highlighted = highlighted;
		repaint();
	}

	public final void setFlagged(boolean flagged)
	{
		if (this.flagged != flagged)
		{
			this.flagged = flagged;
			// Repaint is requested only on an actual change, within 20 ms.
			repaint(20L);
		}
	}

	// overridden
	public void invalidate()
	{
		super.invalidate();
		// Every invalidation re-reads the control's bounds and re-lays out relative to the
		// parent's current size.
		updateBounds(false);
	}

    /**
     * Determine whether the given normalized point is
     * contained in this View's bounds.
     *
     * @param  x  normalized x-coordinate of the point to test
     * @param  y  normalized y-coordinate of the point to test
     * @return    true, if the point is contained
     */
    public final boolean containsPoint(double x, double y)
    {
        // Half-open test in normalized units: the left and top edges count as inside, the right
        // and bottom edges do not.
        return x >= this.viewX
        		&& x < (this.viewX + this.viewWidth)
        		&& y >= this.viewY
        		&& y < (this.viewY + this.viewHeight);
    }
	
    /**
     * Determine whether the given normalized point is
     * contained in this View's bounds.
     *
     * @param  point  the NormalizedPoint to test
     * @return    true, if the point is contained
     */
    public final boolean containsPoint(NormalizedPoint point)
    {
        return point.x >= this.viewX
        		&& point.x < (this.viewX + this.viewWidth)
        		&& point.y >= this.viewY
        		&& point.y < (this.viewY + this.viewHeight);
    }

    /**
     * Check whether the given ScreenControlView has an overlapping region
     * with this ScreenControlView.
     *
     * @param  other  the other ScreenControlView whose overlapping state 
	 *                should be tested for this ScreenControlView
     * @return        true if and only if the given ScreenControlView overlaps
	 *                this ScreenControlView
     */
    public final boolean overlaps(ScreenControlView other)
    {
        // Compares pixel bounds, not normalized ones. Edges that merely touch count as
        // overlapping, because the comparisons are inclusive.
        if (other == null)
        {
            return false;
        }

        boolean overlapsX = (this.getX() >= other.getX() && this.getX() <= other.getX() + other.getWidth())
                         || (this.getX() + this.getWidth() >= other.getX() && this.getX() + this.getWidth() <= other.getX() + other.getWidth())
                         || (this.getX() <= other.getX() && this.getX() + this.getWidth() >= other.getX() + other.getWidth());

        boolean overlapsY = (this.getY() >= other.getY() && this.getY() <= other.getY() + other.getHeight())
                         || (this.getY() + this.getHeight() >= other.getY() && this.getY() + this.getHeight() <= other.getY() + other.getHeight())
                         || (this.getY() <= other.getY() && this.getY() + this.getHeight() >= other.getY() + other.getHeight());

        return overlapsX && overlapsY;
    }

    //------------------------------------------------------------------------------------
    // utility methods

    /**
     * clamp() restricts a value to the range between two bounds,
     * which may be given in either order.
     *
     *  @param  val    the value to check
     *  @param  min    the first bound
     *  @param  max    the second bound
     *  @return        val, or the nearest bound if val lies outside the range
     */
    protected static final int clamp(int val, int min, int max)
    {
        // Bounds in reverse order are handled by swapping their roles. Example: clamp(15, 10, 0)
        // returns 10.
        if (min > max)
        {
            if (val > min)
            {
                return min;
            }
            if (val < max)
            {
                return max;
            }
        }
        else
        {
            if (val < min)
            {
                return min;
            }
            if (val > max)
            {
                return max;
            }
        }
        return val;
    }

    /**
     * clamp() restricts a value to the range between two bounds,
     * which may be given in either order.
     *
     *  @param  val    the value to check
     *  @param  min    the first bound
     *  @param  max    the second bound
     *  @return        val, or the nearest bound if val lies outside the range
     */
    protected static final double clamp(double val, double min, double max)
    {
        if (min > max)
        {
            if (val > min)
            {
                return min;
            }
            if (val < max)
            {
                return max;
            }
        }
        else
        {
            if (val < min)
            {
                return min;
            }
            if (val > max)
            {
                return max;
            }
        }
        return val;
    }

	// implement ScreenControl.Listener interface
	public void screenControlChanged(ScreenControl screenControl, ScreenControl.Param param, Object newValue)
	{
		// Only COLOR, VALUE and CAPTION have targeted refreshes. Every other param, including
		// VISIBLE and bounds, refreshes everything.
		switch (param)
		{
		case COLOR:
			updateColors(true);
			break;
		case VALUE:
			updateValues(true);
			break;
		case CAPTION:
			updateCaption(true);
			break;
		default:
			updateAll(true);
			break;
		}
	}

	// implement ScreenControl.Listener interface
	public void screenControlChanged(ScreenControl screenControl)
	{
		this.updateAll(true);
	}

	// implement MouseListener interface
	public void mouseClicked(MouseEvent event)
	{
	}

	// implement MouseListener interface
	public void mouseEntered(MouseEvent event)
	{
		Container parent = getParent();
		// Hover is set when the parent is not a ScreenPanel, or when that panel reports
		// mouseSelectionEnabled.
		if (((parent instanceof ScreenPanel) ? ((ScreenPanel)parent).mouseSelectionEnabled : true))
		{
		    /*
		     * No hovering when the left mouse button is pressed
		     */
		    if (!SwingUtilities.isLeftMouseButton(event))
		    {
		        this.hovered = true;
		        repaint();
		    }
		}
	}

	// implement MouseListener interface
	public void mouseExited(MouseEvent event)
	{
		if (this.hovered)
		{
			this.hovered = false;
			repaint();
		}
	}

	// implement MouseListener interface
	public void mousePressed(MouseEvent event)
	{
	}

	// implement MouseListener interface
	public void mouseReleased(MouseEvent event)
	{
	}
}
