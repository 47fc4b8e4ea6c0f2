/*
 * Editor screen panel that draws a light grid, snaps normalized coordinates to it, and forwards
 * mouse events to listeners. Each added control view is built from the control's initial-value
 * clone and disabled. The panel registers itself as motion listener on each added view and
 * unregisters on removal, so moves and drags reach dispatchMouseEvent. Press, release, drag and
 * move events on highlighted views, and presses on the panel itself, go to every refresh listener
 * that also implements ControlMouseListener. Removing or reordering controls re-indexes them in
 * the screen, in component order, before the base class is told.
 */
package unnamed;

import com.selrimex.mt.jni.screens.ScreenControl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;

/**
 * Screen panel with the additional features needed by the editor, like a grid and coordinate snapping, notification of control
 * changes or user interaction.
 * 
 */
public final class GridScreenPanel extends SelectionPanel implements MouseMotionListener
{
    /**
     * Also decides whether the grid is painted at all.
     */
    boolean snapToGrid = true;
    private Color gridColor = new Color( 230, 230, 230 );

    /**
     * Number of grid cells across the panel, not a pixel distance: both paintComponent and snapX
     * divide by it.
     */
    double gridSpacingX = 40;
    double gridSpacingY = 25;

    /**
     * clip rectangle for repainting, used to minimize the size of the repainted grid
     */
    private Rectangle clipRect = new Rectangle();

    @Override
    public final ScreenControlView createComponent( ScreenControl ctl )
    {
        // The view wraps the clone returned by createInitialValueClone, not ctl itself, and is
        // disabled before it is returned.
        ScreenControlView view = super.createComponent( ctl.createInitialValueClone() );
        // deactivate the created view
        view.setEnabledState( false );
        return view;
    }

    @Override
    public final ScreenControlView addControl( ScreenControl ctl, int at )
    {
        ScreenControlView view = super.addControl( ctl, at );
        // A null view from the base gets no listener, which matches the null check in
        // removeControlComponent.
        if( view != null )
            view.addMouseMotionListener( this );
        return view;
    }

    @Override
    public final void removeControlComponent( ScreenControlView view )
    {
        if( view != null )view.removeMouseMotionListener( this );
        super.removeControlComponent( view );
    }

    /**
     * Switch snapping to the grid on or off
     * @param snap
     */
    public final void setSnapToGrid( boolean snap )
    {
        this.snapToGrid = snap;
        repaint();
    }

    public final double getInverseSpacingX()
    {
        // Width of one cell in normalized units, for example 1/40 = 0.025; a spacing of zero or
        // less yields 0 instead of dividing by zero.
        return gridSpacingX > 0 ? 1 / gridSpacingX : 0;
    }

    public final double getInverseSpacingY()
    {
        return gridSpacingY > 0 ? 1 / gridSpacingY : 0;
    }

    public final double snapX( double x )
    {
        // x is a fraction of the width. With 40 cells, x = 0.33 gives 13.2 + 0.5 = 13.7, which
        // truncates to 13, so x becomes 13 / 40 = 0.325.
        if( snapToGrid )
        {
            // to nearest grid line
            int xx = (int)( x * gridSpacingX + .5 );
            x = (double)xx / gridSpacingX;
        }
        return x;
    }

    public final double snapY( double y )
    {
        if( snapToGrid )
        {
            // to nearest grid line
            int yy = (int)( y * gridSpacingY + .5 );
            // Same rounding as snapX with the vertical cell count; with 25 cells, y = 0.5 becomes
            // 13 / 25 = 0.52.
            y = (double)yy / gridSpacingY;
        }
        return y;
    }

    /**
     * Calls screen.reIndex for each ScreenControlView in the order of the panel's children and
     * skips other components. It does nothing while no screen is set.
     */
    private void reindexControls()
    {
        if( screen != null )
        {
            int count = getComponentCount();
            for( int i = 0; i < count; i++ )
            {
                Component c = getComponent( i );
                if( c instanceof ScreenControlView )
                {
                    screen.reIndex( ( (ScreenControlView)c ).getScreenControl() );
                }
            }
        }
    }

    @Override
    public final void onControlsRemoved()
    {
        // Re-indexing runs before the base notification, so that call sees the new order.
        reindexControls();
        super.onControlsRemoved();
    }

    @Override
    public final void onControlsReordered()
    {
        reindexControls();
        super.onControlsReordered();
    }

    /**
     * paints extra stuff as the grid
     * 
     * @param g a {@link Graphics} source
     */
    @Override
    public final void paintComponent( Graphics g )
    {
        super.paintComponent( g );
        if( snapToGrid )
        {
            if( screen != null )
            {
                int i;
                g.getClipBounds( clipRect );
                // nothing to paint for an empty clip
                if( clipRect.width <= 0 || clipRect.height <= 0 )
                    return;
                g.setColor( gridColor );
                double xx = (double)getWidth();
                // stepx is the pixel width of one cell; an 800-pixel panel with 40 cells gives 20.
                double stepx = xx / gridSpacingX;

                // paint vertical lines within clip rect
                double xpos;
                // Starts at one step and stops before the width, so no line is drawn on either
                // border.
                for( xpos = stepx; xpos < xx; xpos += stepx )
                {
                    // ceiling!
                    i = (int)( xpos + .99 );
                    // The +.99 rounds a fractional position up, so 20.3 becomes 21. Only lines
                    // inside the clip range, with both ends included, are drawn.
                    if( i >= clipRect.x && i <= ( clipRect.x + clipRect.width ) )
                        g.drawLine( i, clipRect.y, i, clipRect.y + clipRect.height );
                }

                double yy = (double)getHeight();
                double stepy = yy / gridSpacingY;

                // paint horizontal lines
                for( double ypos = stepy; ypos < yy; ypos += stepy )
                {
                    // ceiling!
                    i = (int)( ypos + .99 );
                    // Horizontal lines follow the same rule, using the clip's y range.
                    if( i >= clipRect.y && i <= ( clipRect.y + clipRect.height ) )
                        g.drawLine( clipRect.x, i, clipRect.x + clipRect.width, i );
                }
            }
        }
    }

    private void dispatchMouseEvent( ScreenControlView view, MouseEvent e )
    {
        // A null view means the event came from a motion or release listener, so the view is taken
        // from the event source. Events from any other source are dropped.
        if( view == null )
        {
            if( !( e.getSource() instanceof ScreenControlView ) )
                return;
            view = (ScreenControlView)e.getSource();
        }
        // Only highlighted views forward events; the others are ignored silently.
        if( view.highlighted )
        {
            Iterator iter = refreshListeners.iterator();
            while( iter.hasNext() )
            {
                ScreenRefreshListener srl = (ScreenRefreshListener)iter.next();
                if( srl instanceof ControlMouseListener )
                {
                    ControlMouseListener cml = (ControlMouseListener)srl;
                    cml.onControlMouse( view, e );
                }
            }
        }
    }

    /**
     * Override to dispatch to the control mouse listeners
     * 
     * @param view a {@link ScreenControlView}
     * @param e a {@link MouseEvent} from source view ScreenControlView
     */
    @Override
    protected final void handleControlPress( ScreenControlView view, MouseEvent e )
    {
        // Base press handling runs first, so listeners see the state after it.
        super.handleControlPress( view, e );
        dispatchMouseEvent( view, e );
    }

    @Override
    public final void mousePressed( MouseEvent e )
    {
        super.mousePressed( e );
        // Only presses on the panel background are reported here; presses on control views go
        // through handleControlPress.
        if( e.getSource() == this )
        {
            Iterator iter = refreshListeners.iterator();
            while( iter.hasNext() )
            {
                ScreenRefreshListener srl = (ScreenRefreshListener)iter.next();
                if( srl instanceof ControlMouseListener )
                    ( (ControlMouseListener)srl ).onMousePressed( e );
            }
        }
    }

    @Override
    public final void mouseReleased( MouseEvent e )
    {
        super.mouseReleased( e );
        dispatchMouseEvent( null, e );
    }

    @Override
    public final void mouseDragged( MouseEvent e )
    {
        // Drags and moves bypass the base class and are only dispatched.
        dispatchMouseEvent( null, e );
    }

    @Override
    public final void mouseMoved( MouseEvent e )
    {
        dispatchMouseEvent( null, e );
    }
}
