package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

/**
 * Utility methods for working with Swing components.
 */
public final class ComponentUtils 
{
	/**
	 *  Invoke the specified Runnable in the EventQueue. If delayMS is
	 *  zero or less, it is queued at once, otherwise time is allowed
	 *  to elapse (using a Timer) first, then it is invoked.
	 */
	public static void invokeAfterDelay( Runnable doThis, int delayMS ) {
		// A zero or negative delay skips the Timer and just queues the task; the Timer fires on
		// the event dispatch thread as well, so both paths run the task there.
		if ( delayMS <= 0 ) {
			SwingUtilities.invokeLater( doThis );
			return;
		}
		ActionListener listener = new RunnableActionListener( doThis );
		Timer timer = new Timer( delayMS, listener );
		// Without this the Timer would fire again every delayMS and run the task repeatedly.
		timer.setRepeats( false );
		timer.start();
	}

	/**
	 * Center the given window on its parent, if it has one.
	 */
	public static void centerOnParent( Component window ) {
		if ( window == null ) return;
		Component parent = window.getParent();
		centerOn( window, parent );
	}
	
	/**
	 * Center the given window on the specified component, and ensure it 
	 * appears within the screen. If parent is null, or not visible, 
     * then this will center on the desktop
	 */
	private static void centerOn( Component window, Component parent ) {
		if ( window == null ) return;
		// A parent that is null, or a hidden parent when the component is a Window, hands
		// placement to setLocationRelativeTo. A non-Window with a null parent stays where it is.
		if ( parent == null || ( !parent.isVisible() && window instanceof Window )) {
			if ( window instanceof Window ) ( (Window)window ).setLocationRelativeTo( parent );
			return;
		}
		// Centers are taken from getX/getY, which are relative to the parent's own container, so
		// this matches screen centering only when the parent is a top-level window.
		int parentCenterX = ( parent.getX() + parent.getWidth() / 2 );
		int parentCenterY = ( parent.getY() + parent.getHeight() / 2 );
		// Example: parent at x 100 with width 400 has center 300; a 200 wide window then goes to x
		// 200.
		int x = parentCenterX - window.getWidth() / 2 ;
		int y = parentCenterY - window.getHeight() / 2;
		window.setLocation(x, y);
		if ( window instanceof Window )
		    keepInScreen( ( Window ) window );
	}
 
	/**
	 * Move the given window so that it lies within the screen bounds; if it
	 * is larger than the screen, its left and top edges are kept on screen.
	 */
	public static void keepInScreen( Window window ) {
		Rectangle windowRect = window.getBounds();
		Rectangle screenRect = WindowPlacement.getScreenBounds();
		// Right and bottom overflow are corrected first, and left and top after, so a window wider
		// or taller than the screen ends with its left or top edge on the screen edge.
		if ( windowRect.x + windowRect.width > screenRect.x + screenRect.width )
			windowRect.x = ( screenRect.x + screenRect.width ) - windowRect.width;
		if ( windowRect.y + windowRect.height > screenRect.y + screenRect.height )
			windowRect.y = ( screenRect.y + screenRect.height ) - windowRect.height;
		if ( windowRect.x < screenRect.x )
			windowRect.x = screenRect.x;
		if ( windowRect.y < screenRect.y )
			windowRect.y = screenRect.y;
		window.setBounds( windowRect );
	}

	/**
	 * Resize the given component so that it can not be resized.
	 */
	public static void setFixedSize( Component component, int preferredWidth, int preferredHeight ) {
		// Min, preferred and max all being equal leaves a layout manager nothing to stretch or
		// shrink.
		Dimension size = new Dimension( preferredWidth, preferredHeight );
		component.setMinimumSize( size );
		component.setPreferredSize( size );
		component.setMaximumSize( size );
	}

	/**
	 * Resize the given component so that it can be widened or shrunk, but
	 * not made taller or shorter from its current preferred size.
	 */
	public static void setFixedHeight( Component component ) {
		Dimension size = component.getPreferredSize();
		setHeight( component, size.height );
	}
	
	/**
	 * Resize the given component so that it can be widened or shrunk, but
	 * not made taller or shorter from the given height.
	 */
	public static void setHeight( Component component, int height ) {
		// Preferred width is zero, so the width comes from the layout and the maximum of
		// Integer.MAX_VALUE, while the height stays pinned at the given value.
		component.setMinimumSize( new Dimension( 0, height ) );
		component.setPreferredSize( new Dimension( 0, height ) );
		component.setMaximumSize( new Dimension( Integer.MAX_VALUE, height ) );
	}


	/**
	 * Let the given component shrink to nothing, but grow no larger than
	 * its current preferred size; its preferred width becomes zero.
	 */
    public static void setCompactSize( Component component ) {
		Dimension dim = component.getPreferredSize();
		// The current preferred size is read before it is overwritten and becomes the maximum.
		component.setMinimumSize( new Dimension( 0, 0 ) );
		component.setPreferredSize( new Dimension( 0, dim.height ) );
		component.setMaximumSize( new Dimension( dim.width, dim.height ) );
	}

    /**
     * Force the specified component to have a standard row height of 21
     * but allow it to widen/narrow on demand.
     */
 	public static void setStandardRowSize( Component component, int width ) {
		// The width argument is not used here, and the preferred size is left as it was.
		final int ROW_HEIGHT = 21;
		component.setMinimumSize( new Dimension( 0, ROW_HEIGHT ) );
		component.setMaximumSize( new Dimension( Integer.MAX_VALUE, ROW_HEIGHT ) );
	}
	
	/**
	 * Make the preferred width as narrow as possible, so that it can
	 * be stretched as desired.
	 */
 	public static void setNarrowWidth( Component component ) {
		Dimension dim = component.getPreferredSize();
		// Any component gets this width, not only combo boxes, and the current preferred height is
		// kept.
		final int MIN_COMBO_WIDTH = 20;
		component.setPreferredSize( new Dimension( MIN_COMBO_WIDTH, dim.height ) );
	}
	
	/**
	 * Call validate() on the ancestor the given number of levels above the
	 * component's parent, stopping at the topmost one, if the component
	 * has a parent at all.
	 */
	public static void validateAncestors( Component component, int depth ) {
		Container c = component.getParent();
		if ( c == null ) return;
		// The loop stops climbing at the topmost container, so a depth larger than the hierarchy
		// validates the root and does not fail.
		while ( depth > 0 ) {
			if ( c.getParent() != null )
				c = c.getParent();
			depth--;
		}
		c.validate();
	}
	
	/**
	 * This component will stretch its full width within the layout of
	 * its container.
	 */
	public static void stretchMaximumWidth( JComponent component ) {
		Dimension dim = component.getMaximumSize();
		dim.width = Integer.MAX_VALUE;
		component.setMaximumSize( dim );
		// 0.5 centers the component horizontally in layouts that honour alignmentX, such as
		// BoxLayout.
		component.setAlignmentX( (float) .5 );
	}
	
	/**
	 * Return true if one of the components in this container, or a descendant
	 * container, has focus.
	 */
	public static boolean isFocusInside( Container container ) {
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// The permanent focus owner is used, so a temporary focus change such as an open menu
		// still counts as focus inside. When nothing has focus this is null and the result is
		// false.
		Component focused = manager.getPermanentFocusOwner();
		return isDescendantOf( focused, container );
	}

	/**
	 * Return true if this component is on the given Container's hierarchy.
	 */
	public static boolean isDescendantOf( Component component, Container container ) {
		// A component is not its own descendant, so passing the container itself gives false, as
		// does a null component or container.
		while ( ( container != null ) && ( component != null ) ) {
			if ( component.getParent() == container )
				return true;
			component = component.getParent();
		}
		return false;
	}
	
	/**
	 * Returns true if this container or one of its descendents is successful
	 * in requestFocusInWindow() on one of its components.
	 */
	public static boolean requestFirstFocus( Container root ) {
		int count = root.getComponentCount();
		for ( int loop = 0; loop < count; loop++ ) {
			Component c = root.getComponent( loop );
			// Children are searched depth first before the container itself is tested, so the
			// first focusable field deepest in the earliest branch wins.
			if ( c instanceof Container ) {
				Container inside = ( Container ) c;
				if ( requestFirstFocus( inside ) ) return true;
			}
			if ( !c.isVisible() || !c.isFocusable() ) continue;
			if ( c instanceof SectionHeader ) continue;
			if ( c instanceof JTextField
			|| c instanceof JComboBox
			|| c instanceof JRadioButton
			|| c instanceof JButton
			|| c instanceof JCheckBox
			|| c instanceof JToggleButton ) { 
				// True is returned as soon as focus is requested, whether or not
				// requestFocusInWindow succeeds.
				c.requestFocusInWindow();
				return true;
			}
		}
		return false;
	}
	
	public static void scrollToVisible(JComponent component, boolean ignoreNestedScrollPanes) {
		// a text component inside a scroll pane is scrolled to as a whole
		
		if(component instanceof JTextComponent && component.getParent() instanceof JViewport && 
				component.getParent().getParent() instanceof JScrollPane) {
			// With the text component swapped for its scroll pane, the bounds below are the pane's
			// bounds in its own parent, not the text's bounds in the viewport.
			component = (JComponent) component.getParent().getParent();
		}
		if(component != null && (component.getParent() != null) && (component.getParent() instanceof JComponent)) {
			// getBounds is in the parent's coordinates, which is what scrollRectToVisible on the
			// parent expects.
			Rectangle bounds = component.getBounds();
			((JComponent) component.getParent()).scrollRectToVisible(bounds);
		}
	}

	private static AbstractButton styleAsIconButton(AbstractButton component) {
		// The hideActionText property keeps an Action from putting its name back into the button
		// text.
		component.putClientProperty( "hideActionText", Boolean.TRUE );
		component.setText( "" );
		// Icon buttons do not take keyboard focus, so clicking one leaves focus where it was.
		component.setFocusable( false );
		component.setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );
		component.setOpaque( false );
		return component;
	}

	private static AbstractButton configureIconButton(AbstractButton component,
			Icon icon, String toolTip, ActionListener listener) {
		styleAsIconButton(component);
		// Text is cleared again with null after styling sets it to the empty string.
		component.setText(null);
		if (icon != null) component.setIcon(icon);
		if (toolTip != null) component.setToolTipText(toolTip);
		if (listener != null) component.addActionListener(listener);
		return component;
	}

	/**
	 * Configure a new button as an icon-only button (set the icon and
	 * tool tip text, make it transparent, etc.).
	 * 
	 * @param listener An optional listener to attach; pass null to not listen.
	 */
	public static JButton createIconButton(Icon icon, String toolTip,
			ActionListener listener) {
		// The cast holds because configureIconButton returns the same button it was passed.
		return (JButton) configureIconButton(new JButton(), icon, toolTip,
				listener);
	}
	
	public static JButton createButton(Action action) {
		JButton button = new JButton(action);
		// The Action supplies the icon, tooltip and handler, and styling hides its name.
		return (JButton) styleAsIconButton(button);
	}
	
	public static JToggleButton createToggleButton(Action action) {
		JToggleButton button = new JToggleButton(action);
		return (JToggleButton) styleAsIconButton(button);
	}
	
	/**
	 * Returns the specified font in bold, with an adjusted point size.
	 * @param font   The source font
	 * @param diff   The number of points larger or smaller it is.
	 *               Negatives shrink the font; positives enlarge it.
	 */
	public static Font deriveFontSize( Font font, float diff ) {
		// Example: a 12 pt font with diff -2 gives a 10 pt bold font; the style is always bold,
		// whatever the font had before.
		float newSize = font.getSize2D() + diff;
		return font.deriveFont( Font.BOLD, newSize );
	}
	
	public static void makeBold( Component component ) {
		Font font = component.getFont();
		component.setFont( font.deriveFont( Font.BOLD ));
	}
		
	public static void setFontSize( Component component, int diff ) {
		Font font = component.getFont();
		// The int diff widens to float, and the result is bold as well as resized.
		component.setFont( deriveFontSize( font, diff ) );
	}
	
	/**
	 * Similar to JTextComponent.setText except it won't reset the caret
	 * position in the common/expected cases, i.e the input string either 
	 * changes suffix or prefix.
	 */
	public static void setTextPreservingCaret( JTextComponent component, String text ) {
		if ( text == null ) text = "";
		String oldText = component.getText();
		// Equal text returns early so that setText is not called, leaving the caret and document
		// events untouched.
		if ( oldText.equals( text ) ) return;
		component.setText( text ); 
		String newTextT = text.trim();
		String oldTextT = oldText.trim();
		// okay to not set the caret position.
		if ( oldTextT.equals( newTextT )
		|| oldTextT.startsWith( newTextT )
		|| newTextT.startsWith( oldTextT )) return;
		// otherwise move the caret to the start
		component.setCaretPosition( 0 );
	}

	/**
	 * Set all preferred, minimum, and maximum sizes to the maximum preferred
	 * width + a bit.
	 */
	public static void equalizeWidths( List components, int minWidth, 
										boolean respectMin, boolean sameMinimum ) {
		// The minWidth, respectMin and sameMinimum arguments do not take part in the result.
		int maxWidth = 0;
		for ( Iterator iter = components.iterator(); iter.hasNext(); ) {
			Component c = ( Component ) iter.next();
			int width = c.getPreferredSize().width;
			if ( width > maxWidth ) maxWidth = width;
		}
		// Example: preferred widths 80 and 95 give 101 for every component. An empty list changes
		// nothing.
		maxWidth += 6;
		for ( Iterator iter = components.iterator(); iter.hasNext(); ) {
			Component c = ( Component ) iter.next();
			Dimension dim = c.getPreferredSize();
			dim.width = maxWidth;
			c.setPreferredSize( dim );
			// One Dimension object is shared by all three sizes of a component, each component
			// getting its own from getPreferredSize.
			c.setMinimumSize( dim );
			c.setMaximumSize( dim );
		}
	}

	public static void packOnOpen( JDialog dialog ) {
		// The dialog is packed now and again when it opens, since sizes can change once it is
		// displayable.
		dialog.pack();
		dialog.addWindowListener( new PackOnOpenListener( dialog ) );
	}
}
