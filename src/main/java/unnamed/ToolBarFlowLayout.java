package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Extension of FlowLayout that computes the toolbar's size from its wrapped rows of components.
 */
public final class ToolBarFlowLayout extends FlowLayout
{
    private ScreenToolBar toolBar;

    /**
     * Simple constructor, left aligned without gaps
     * 
     * @param screenToolBar a {@link ScreenToolBar}
     */
    public ToolBarFlowLayout( ScreenToolBar screenToolBar )
    {
        // no horizontal or vertical gaps
        super( FlowLayout.LEFT, 0, 0 );
        toolBar = screenToolBar;
    }

    /**
     * Override to take into account the toolbar-specific gaps
     */
    @Override
    public final Dimension minimumLayoutSize( Container target )
    {
        // The minimum is the narrowest button by the tallest button, which lets the toolbar shrink
        // to one column.
        return computeMinimumSize( target );
    }

    /**
     * Override to take into account the toolbar-specific gaps
     */
    @Override
    public final Dimension preferredLayoutSize( Container target )
    {
        return computePreferredSize( target );
    }

    /**
     * Determine preferred size for container component.
     * 
     * @param target a {@link Container}
     * @return preferred layout dimension
     */
    private Dimension computePreferredSize( Container target )
    {
        // Simulates FlowLayout wrapping at the current width to report the real height of all
        // rows.
        synchronized( target.getTreeLock() )
        {
            int hgap = getHgap();
            int vgap = getVgap();
            int w = target.getWidth();
            // Before the first layout, the width is 0; treating it as unlimited puts everything on
            // one row.
            if( w == 0 )
                w = Integer.MAX_VALUE;
            Insets insets = target.getInsets();
            if( insets == null )
                insets = new Insets( 0, 0, 0, 0 );
            int x = 0;
            int maxwidth = 0;
            // Space reserved horizontally: both side insets plus a gap on each side.
            int left = insets.left + insets.right + ( hgap << 1 );

            int n = target.getComponentCount();
            int y = insets.top + vgap;
            int rowh = 0;
            for( int i = 0; i < n; i++ )
            {
                Component m = target.getComponent( i );
                if( m.isVisible() )
                {
                    Dimension d = m.getPreferredSize();
                    // The first component in a row is always placed, even if it is wider than the
                    // space available.
                    if( ( x == 0 ) || ( ( x + d.width ) <= ( w - left ) ) )
                    {
                        // same line, recompute row height and continue
                        if( x > 0 )
                            x += hgap;
                        x += d.width;
                        rowh = Math.max( rowh, d.height );
                    }
                    else
                    {
                        // different line; mark current height and proceed counting
                        x = d.width;
                        // Starts a new row below the previous one; the finished row's height is
                        // added to y.
                        y += vgap + rowh;
                        rowh = d.height;
                    }
                    // The result reports the widest row, plus the side insets.
                    maxwidth = Math.max( maxwidth, x );
                }
            }
            y += rowh;
            y += insets.bottom;
            return new Dimension( maxwidth + insets.left + insets.right, y );
        }
    }

    /**
     * Determine minimum size for container component.
     * 
     * @param target a {@link Container}
     * @return minimum layout dimension
     */
    private Dimension computeMinimumSize( Container target )
    {
        synchronized( target.getTreeLock() )
        {
            // miny starts at MIN_VALUE so the first visible height replaces it. With no visible
            // components the result is 0 by 0.
            int minx = Integer.MAX_VALUE;
            int miny = Integer.MIN_VALUE;
            boolean found = false;
            int n = target.getComponentCount();
            for( int i = 0; i < n; i++ )
            {
                Component m = target.getComponent( i );
                if( m.isVisible() )
                {
                    found = true;
                    Dimension d = m.getPreferredSize();
                    minx = Math.min( minx, d.width );
                    miny = Math.max( miny, d.height );
                }
            }
            if( found )
            {
                return new Dimension( minx, miny );
            }
            return new Dimension( 0, 0 );
        }
    }

}
