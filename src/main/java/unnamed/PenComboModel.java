/*
 * Combo box model that lists an any/all entry followed by five pen entries for the tablet chosen
 * in a second combo box. Entries are built lazily on the first size or element request. They are
 * rebuilt in place whenever that combo fires an action or select or reset is called. The model
 * registers with EventDispatcher as a button listener while it has list data listeners.
 */
package unnamed;

import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.swing.Constants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ListDataListener;

/**
 * This custom data model provides entries for each pen position for
 * the tablet selected in an associated combo box.
 */
public final class PenComboModel implements SelectionListener, ActionListener, ComboBoxModel {

    public PenComboModel() {}

    /**
     * Listens to the tablet combo so that choosing another tablet rebuilds the pen names; the
     * combo must not be null.
     */
    public PenComboModel( boolean anyMode, JComboBox combo ) {
        
        this();
        
        this.anyPenMode = true;
        this.comboBox = combo;
        this.comboBox.addActionListener( this );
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
            Constants.logDebug( getClass(), "added listener" );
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
        
        // Items stay null while the tablet combo has no selection, so the list reports zero
        // entries.
        if ( items == null )
            return 0;
        else
            return items.length;
    }

    private synchronized void populateItems() {

        int iTab = comboBox.getSelectedIndex();
        
        // With no tablet selected, items stays as it was, which is null on the first call.
        if ( iTab == -1 )
            return;

        // The six holders are created once and later refreshes only rewrite their values, so
        // holders already handed out, such as the selected item, stay the same objects.
        if ( items == null ) {
            
            items = new ObjectHolder[ 6 ];
            
            if ( anyPenMode )
                items[0] = new ObjectHolder( "Any Pen" );
            else
                items[0] = new ObjectHolder( "All Pens" );
            
            for ( int i = 1; i <= 5; i++ )
                items[i] = new ObjectHolder();
        }
        
        // Combo index iTab maps to native tablet iTab - 1, so combo entry 0 passes -1; pen 3 with
        // mapped name "Grip" reads "#3 [Grip]", or plain "#3" when the name is empty.
        for ( int iPen = 1; 
        iPen <= 5; iPen++ ) {
            
            String item = "#" + iPen;
            
            // note: the native tablet and pen indices are zero-based.
            
            String name = 
                TabletJNI.getMappedPenName( iTab - 1, iPen - 1 );
            
            if ( name.length() > 0 )
                item += " [" + name + "]";
            
            items[iPen].value = item;
        }
    }

    public final void removeListDataListener( ListDataListener l ) {
        
        if ( this.listeners != null )
            this.listeners.remove( l );
        // The dispatcher registration is dropped once the last listener is removed.
        if ( listeners.size() == 0 ) {
            Constants.logDebug( getClass(), "removed listener" );
            EventDispatcher.getInstance().removeButtonListener( this );
        }       
    }
    
    private Object selected;

    private java.util.List listeners;

    private ObjectHolder[] items;

    private boolean anyPenMode = false;

    // the combo box whose selected index picks the tablet
    
    private JComboBox comboBox;

    public final void setFlag(int flag, boolean isMapping ) {
    }
    
    /**
     * Refreshes the entries.
     */
    public final void select(int index) {
        
        populateItems();
    }
    
    /**
     * Refreshes the entries.
     */
    public final void reset() {
        
        populateItems();
    }
    
    /**
     * Refreshes the entries when the associated combo box fires an action.
     */
    public final void actionPerformed( ActionEvent e ) {
    
        populateItems();
    }
}
