/*
 * Combo box model that lists an any/all tablet entry followed by five entries, one per native
 * tablet index, each labelled with that tablet's mapped name. Entries are built lazily on the
 * first request. reset rebuilds them in place and notifies every list data listener. The model
 * registers with EventDispatcher as a button listener while it has listeners.
 */
package unnamed;

import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.swing.Constants;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * This custom data model provides entries for each tablet index.
 */
public final class TabletComboModel implements SelectionListener, ComboBoxModel {

    public TabletComboModel() {
    }

    public TabletComboModel( boolean anyMode ) {

        this();

        this.anyTabletMode = true;
    }

    public final Object getSelectedItem() {

        return selected;
    }

    public final void setSelectedItem( Object anItem ) {

        this.selected = anItem;
    }

    public final void addListDataListener( ListDataListener l ) {

        if ( this.listeners == null )
            this.listeners = new ArrayList();
        
        // Registers only when a non-null listener arrives while the list is empty, so later adds
        // do not register the model again.
        if ( l != null && listeners.size() == 0 ) {
            Constants.logDebug( getClass(), "TabletComboModel: added listener" );
            EventDispatcher.getInstance().addButtonListener( this );
        }

        this.listeners.add( l );
    }

    public final synchronized Object getElementAt( int index ) {
        
        if ( items == null )
            populateItems();
        
        return items[index];
    }
    
    public final synchronized int getSize() {
        
        if ( items == null )
            populateItems();
        
        // Always six once populated: the heading entry plus tablets 1 to 5.
        return items.length;
    }

    private synchronized void populateItems() {
        
        // Holders are created once and later only have their values rewritten, so references held
        // elsewhere, such as the selected item, stay the same objects.
        if ( items == null ) {
            
            items = new ObjectHolder[ 6 ];
            
            if ( anyTabletMode )
                items[0] = new ObjectHolder( "Any Tablet" );
            else
                items[0] = new ObjectHolder( "All Tablets" );
            
            for ( int i = 1; i <= 5; i++ )
                items[i] = new ObjectHolder();
        }
        
        // Entry i shows native tablet i - 1; with i = 2 and mapped name "Left" it reads "#2
        // [Left]", or plain "#2" when the name is empty.
        for ( int iPen = 1; iPen <= 5; iPen++ ) {
            
            String item = "#" + iPen;
            
            // note: the native tablet indices are zero-based.
            
            String name = 
                TabletJNI.getMappedTabletName( iPen - 1 );
            
            if ( name.length() > 0 )
                item += " [" + name + "]";
            
            items[iPen].value = item;
        }
    }

    public final void removeListDataListener( ListDataListener l ) {
        
        if ( this.listeners != null )
            this.listeners.remove( l );
        // The dispatcher registration is dropped when the last listener is removed.
        if ( listeners.size() == 0 ) {
            Constants.logDebug( getClass(), "TabletComboModel: removed listener" );
            EventDispatcher.getInstance().removeButtonListener( this );
        }       
    }

    public final void setFlag(int flag, boolean isMapping ) {
    }
    
    public final void select(int index) {
    }
    
    /**
     * Refreshes the entries and tells the listeners that they changed.
     */
    public final void reset() {
        
        // list contents changed, we'll repopulate them.
        populateItems();
        
        Iterator iterator = listeners.iterator();
        while ( iterator.hasNext() ) {
            ListDataListener ldl = ( ListDataListener ) iterator.next();
            // The event covers indices 1 to getSize() - 1, that is 1 to 5; entry 0 keeps its label
            // after creation and is left out.
            ldl.contentsChanged( new ListDataEvent(
                    this, ListDataEvent.CONTENTS_CHANGED, 1, getSize()-1 ) );
        }
    }
    
    private Object selected;

    private java.util.List listeners;

    private ObjectHolder[] items;

    private boolean anyTabletMode = false;

}
