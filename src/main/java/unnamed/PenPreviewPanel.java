package unnamed;

import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.jni.screens.ScreenControl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

/**
 * This panel shows the screen controls and draws the current positions
 * of the pens on top of them.
 */
public class PenPreviewPanel extends ScreenPanel implements 
        SelectionListener, ItemListener2, ColorListener, MouseListener {

    public PenPreviewPanel() {
        this( -1 );
    }

    /**
     * The argument is not used; the panel starts out painting all pens.
     */
    private PenPreviewPanel( int activePen ) {
        
        // initialize must come before setActivePen, which reads the state set up there.
        super();
        initialize();
        
        // setActivePen(-1) with activeIndex still 0 takes the rebuild path and fills indices from
        // the native side.
        setActivePen( -1 );
    }
    
    private void initialize() {
        
        for ( int i=0; i<5; i++ ) {
            penTypes[i] = PenType.ANY;
            positions[i] = new PenPosition();
            // -1 puts a fresh pen off the panel until the first real position arrives.
            positions[i].x = -1.0;
            positions[i].y = -1.0;
        }
        
        setBackground( Color.white );
        addComponentListener( this );
        setOpaque( true ); 
    }
    
    /**
     * Adds a view for the given control and listens to mouse events on it.
     */
    public final ScreenControlView addControl( ScreenControl control, int index ) {
        ScreenControlView view = super.addControl( control, index );
        if (view != null)
            view.addMouseListener( this );
        return view;
    }
    
    /**
     * Returns the slot (0 - 4) that holds the given pen index, or -1 if
     * no slot holds it.
     */
    private final int findSlot( int index ) {
        
        // The mappedIndex check is tried first, though with activeIndex -1 a mappedIndex of -1
        // makes a pen index of -1 return -1 anyway.
        assert ( indices.length == 5 );
        
        // find the right index, by first trying the fast and cheap
        // ways...
        if ( mappedIndex == index )
            return activeIndex;
        else if ( indices[0] == index )
            return 0;
        else if ( indices[1] == index )
            return 1;
        else if ( indices[2] == index )
            return 2;
        else if ( indices[3] == index )
            return 3;
        else if ( indices[4] == index )
            return 4;
        else
            return -1;
    }
    
    private void drawPen( Graphics2D g2d, int count ) {
        
        // ANY marks an empty slot, and nothing is drawn for it.
        if ( penTypes[count] != PenType.ANY ) {
            
            int x = NormalizedPoint.scaleCeil( positions[count].x, size.width );
            int y = NormalizedPoint.scaleCeil( positions[count].y, size.height );

            boolean isEraser = penTypes[count] == PenType.ERASER;
            
            // Odd diameters keep the dot centered on the pixel: (11 - 1) / 2 = 5 pixels to each
            // side.
            int diameter = ( isEraser ? 11 : 5 );

            // the color is picked by slot
            
            int length = 10;

            // The crosshair is drawn without antialiasing so the one-pixel lines stay crisp; the
            // outline is drawn with it.
            g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING, 
                RenderingHints.VALUE_ANTIALIAS_OFF);

            g2d.setColor( penColors[count] );
            // Colors are picked by slot, so only the first five entries of penColors are used.
            g2d.fillOval( x - (diameter - 1) / 2, y - (diameter - 1) / 2, diameter, diameter );

            g2d.setColor( Color.black );
            g2d.setStroke( thinStroke );
            g2d.drawLine( x-length, y, x+length, y );
            g2d.drawLine( x, y-length, x, y+length );

            g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING, 
                RenderingHints.VALUE_ANTIALIAS_ON);

            if ( isEraser ) {
                g2d.setStroke( thickStroke );
            }

            g2d.drawOval( x - (diameter - 1) / 2, y - (diameter - 1) / 2, diameter, diameter );
        }
    }

	/**
	 * Paints the background and the controls, then the active pen, or
	 * all pens if no single pen is active.
	 */
	public void paint( Graphics g ) {
		
        g.setColor( this.getBackground() );
        // The fill uses the size cached in componentResized, which stays zero until the first
        // resize event.
        g.fillRect( 0, 0, size.width, size.height ); 
        
        super.paint( g );

        Graphics2D g2d = ( Graphics2D ) g;

        // The hint is saved because drawPen changes it, and restored at the end.
        Object antialiasing = 
            g2d.getRenderingHint( RenderingHints.KEY_ANTIALIASING );
        
        if ( activeIndex >= 0 && activeIndex < 5 ) {

            // only paint the active pen
	        drawPen( g2d, activeIndex );

        } else {
            
            // paint ALL pens.
                
            for ( int i=0; i<5; i++ ) {
                drawPen( g2d, i );
            }
        }
        
        g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, antialiasing );
	}

	/**
	 * Remembers the new size before passing the event on.
	 */
    public void componentResized( ComponentEvent e ) {
        
        // The cached size is the one drawPen scales normalized coordinates by.
        getSize( size );
        
        super.componentResized( e );
    }
    
    /**
     * Registers for tablet events once the panel is shown.
     */
    public void componentShown( ComponentEvent e ) {
        // Dispatcher registration happens on show only; nothing here removes it on hide.
        EventDispatcher.getInstance().addChannelListener( this );
        EventDispatcher.getInstance().addButtonListener( this );
        EventDispatcher.getInstance().addValueListener( this );
    }

    public final void setEnabledAt(int index, int mappedIndex, boolean enabled) {
    }

    public final void onItemChanged(int index, int mappedIndex, 
    		PenType value ) {
                
        int slot = findSlot( index );
        
        // With all pens painted any held slot is accepted; an unknown index (slot -1) is ignored.
        if ( slot >= 0 && ( slot == activeIndex || activeIndex < 0 ) ) {
        
            penTypes[ slot ] = value;
            repaint(); 
        }
    }
    
    /**
     * Clears the pen in the slot holding the given index, if any.
     */
    public final void onRemove( int index ) {
        
        int slot = findSlot( index );

        if ( slot >= 0 ) {
            penTypes[ slot ] = PenType.ANY; // clear paint state.
            // -2 differs from any stored position, so the views' focus is recomputed and the panel
            // repaints.
            updatePosition( slot, -2, -2, -1 );
        }
    }
    
    private void updatePosition( int slot, double x, double y, double z ) {
        
        // x and y are normalized positions; z is not used.
        
        PenPosition pos = (PenPosition) positions[ slot ];
        // Views are updated only when the position changes, and each view is focused exactly when
        // it contains the pen.
        if ( ( pos.x != x ) || ( pos.y != y ) ) {
            pos.x = x;
            pos.y = y;
            int count = getComponentCount();
            ScreenControlView scv;
            for ( int iVis = 0; iVis < count; iVis++ ) {
                Component component = getComponent( iVis );
                if ( component instanceof ScreenControlView ) {
                    scv = ( ScreenControlView ) component;
                    boolean shouldFocus = 
                        scv.containsPoint( x, y );
                    scv.setFocused( shouldFocus, false );
                }
            }
            repaint();
        }
    }
    
    /**
     * Moves the pen with the given index to a new position.
     */
    public final void setColorAt(int index, double x, double y, double z) {
        
        int slot = findSlot( index );
        
        // The same slot rule as onItemChanged applies; an unknown index with all pens painted
        // gives slot -1 and is ignored.
        if ( slot >= 0 && ( slot == activeIndex
        || activeIndex < 0 ) ) {
            // the y axis is flipped
            updatePosition( slot, x, 1.0 - y, z ); 
        }
    }
    
    /**
     * Returns true if all pens are painted rather than a single one.
     */
    private boolean isAnyPenActive() {
        if ( activeIndex < 0 ) return true;
        else return false;
    }
    
    /**
     * Sets the slot of the pen to paint, or a negative value for all pens.
     * Returns true if the pen indices of all slots were re-read because
     * a single pen was active before and all pens are painted now.
     */
    public final boolean setActivePen( int penIndex ) {
        
        boolean doRebuild = false;

        // A rebuild is needed only on the change from one active pen to all pens.
        if ( ( !isAnyPenActive() ) && ( penIndex < 0 ) )
            doRebuild = true;
        
        // Every negative value is kept as -1, which means all pens.
        if ( penIndex < 0 ) penIndex = -1;
        activeIndex = penIndex;
        
        if ( activeIndex >= 0 ) {
            mappedIndex = TabletJNI.getIndexFromMappedIndex( activeIndex );
        } else {
            mappedIndex = -1;
        }
        
        if ( doRebuild )
            refreshMappedIndices();
        
        return doRebuild;
    }
    
    private void refreshMappedIndices() {
        
        for ( int i = 0; i < 5; i++ ) {
            indices[i] = TabletJNI.getIndexFromMappedIndex( i );
        }
    }
    
    /**
     * Clears the pen with the given index.
     */
    public final void setFlag(int flag, boolean isMapping) {
        
        // item change
        onRemove( flag );
    }

    public final void select(int index) {
    }
    
    /**
     * Re-reads the pen index of the active slot, or of all slots when
     * all pens are painted.
     */
    public final void reset() {

        // When setActivePen did not rebuild and all pens are painted, the indices are re-read
        // here.
        if ( ! setActivePen( activeIndex )
        && ( isAnyPenActive() ) ) {
            refreshMappedIndices();
        }
    }
    
    //
    // mouse listener interface
    //
    
    public void mousePressed( MouseEvent e ) {
    }
    
    public void mouseClicked( MouseEvent e ) {
    }
    
    public void mouseExited( MouseEvent e ) {
    }

    public void mouseReleased( MouseEvent e ) {
    }
    
    public void mouseEntered( MouseEvent e ) {
        
        for ( ScreenRefreshListener listener : (List<ScreenRefreshListener>) refreshListeners ) {
            if ( listener instanceof PenHoverListener ) {
                ((PenHoverListener) listener).onHover( e );
            }       
        }
    }

	/**
	 * Colors are indexed by slot, 0 to 4.
	 */
	private static final Color[] penColors = { 
			Color.yellow, 
			Color.cyan,
			Color.blue, 
			Color.red, 
			Color.green,
            Color.gray,
            Color.magenta,
            Color.white
		};
    
    /**
     * Each of the five arrays holds one entry per slot, 0 to 4.
     */
    private volatile PenType[] penTypes = new PenType[ 5 ];
    
    private PenPosition[] positions = new PenPosition[ 5 ];
	
    // indices[] holds the pen index of each slot. activeIndex is the slot
    // painted alone (-1 paints all slots), mappedIndex its pen index.
    
    int activeIndex;
	private int mappedIndex;
    
    private int[] indices = new int[ 5 ];
	
	private Dimension size = new Dimension();

	private static final BasicStroke thinStroke = new BasicStroke( 1 );
	private static final BasicStroke thickStroke = new BasicStroke( 3 );
}
