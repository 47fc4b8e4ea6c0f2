/*
 * Opens a popup menu where the popup trigger occurs on a listened component. It first focuses an
 * owner component and, if the owner is a PopupRowHandler, tells it the table row under the mouse.
 * attach creates the listener and adds it to the listening component, which may differ from the
 * owner.
 */
package unnamed;

import com.selrimex.mt.swing.Constants;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public final class PopupMenuMouseListener extends MouseAdapter { 
	public static PopupMenuMouseListener attach(JPopupMenu childPopup, JComponent componentToOpenAt) {
		return attach(childPopup, componentToOpenAt, componentToOpenAt);
	}

	public static PopupMenuMouseListener attach(JPopupMenu childPopup, JComponent componentToOpenAt, JComponent componentToListenOnMouse) {
		PopupMenuMouseListener l = new PopupMenuMouseListener(childPopup, componentToOpenAt);
		componentToListenOnMouse.addMouseListener(l);
		return l;
	}
	
	private JPopupMenu popupMenu;
	private JComponent owner;
	
	private PopupMenuMouseListener(JPopupMenu popupMenu, JComponent owner) {
		this.popupMenu = popupMenu;
		this.owner = owner;
	}
	
	@Override
	public final void mousePressed(MouseEvent e) {
		showPopup(e);
	}
	
	@Override
	public final void mouseReleased(MouseEvent e) {
		// The trigger is checked on press everywhere and also on release except on macOS, because
		// platforms differ in which event reports it.
		if (!Constants.isMacOs()) {
			showPopup(e);
		}
	}
	
    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
			if (owner != null)
            	owner.requestFocusInWindow();
            if (owner instanceof PopupRowHandler) {
            	int popupRow;
            	// The row is -1 when the click is not on a JTable; rowAtPoint also gives -1 below
            	// the last row.
            	if (e.getComponent() instanceof JTable)
		     		popupRow = ((JTable)e.getComponent()).rowAtPoint(e.getPoint());
	     		else
	     			popupRow = -1;
	     		((PopupRowHandler)owner).handlePopupAtRow(this, popupRow);
			}
            popupMenu.show(e.getComponent(),
                       e.getX(), e.getY());
        }
    }	
}
