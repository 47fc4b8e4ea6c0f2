/*
 * Combo box model over project window names loaded from ScreenAction. The names are shared by
 * every instance, while each instance keeps its own selection. markStale flags the names, and the
 * next refreshNames reloads them once and notifies listeners over the whole range. Listeners sit
 * in one static list, each entry tagged with its model so events name the right source.
 * Notifications raised off the Swing event thread are queued onto it.
 */
package unnamed;

import com.selrimex.mt.jni.screens.ScreenAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public final class ControlNameModel implements ComboBoxModel {

    private static List listeners;
    private static String[] projectWindowNames = new String[0];
    private static boolean namesAreStale = true;

    private String selectedName;

    public static synchronized void markStale() {
        namesAreStale = true;
    }

    public static synchronized void refreshNames() {
        if (namesAreStale) {
            projectWindowNames = ScreenAction.getProjectWindowNames();
            // 0 to Integer.MAX_VALUE marks every index as changed, whatever the new length.
            fireContentsChangedOnEdt(0, Integer.MAX_VALUE);
            namesAreStale = false;
        }
    }

    @Override
    public final Object getSelectedItem() {
        return this.selectedName;
    }

    @Override
    public final void setSelectedItem(Object selectedName) {
        // Fires only on a real change; equal names, or null to null, leave the selection and
        // listeners untouched. The stored value is the item's toString.
        if (this.selectedName != null && !this.selectedName.equals(selectedName)
                || this.selectedName == null && selectedName != null) {
            this.selectedName = selectedName == null ? null : selectedName.toString();
            // The -1,-1 range is the usual signal that the selection, not the list, changed.
            fireContentsChangedOnEdt(-1, -1);
        }
    }

    @Override
    public final void addListDataListener(ListDataListener l) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(new ListenerEntry(l, this));
    }

    @Override
    public final void removeListDataListener(ListDataListener l) {
        if (listeners == null) return;
        for (int i = 0, listenerCount = listeners.size(); i < listenerCount; i++) {
            ListenerEntry entry = (ListenerEntry) listeners.get(i);
            // Matched by identity and by model, so the same listener added to another model stays
            // registered; only the first match is removed.
            if (entry.listener == l && entry.model == this) {
                listeners.remove(i);
                return;
            }
        }
    }

    private synchronized String elementAt(int index) {
        // Out-of-range indices yield null instead of throwing.
        if (index < 0 || index >= this.getSize()) return null;
        return projectWindowNames[index];
    }

    @Override
    public final synchronized int getSize() {
        return projectWindowNames.length;
    }


    static void fireContentsChanged(int index0, int index1) {
        if (listeners != null) {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ListenerEntry entry = (ListenerEntry) iterator.next();
                entry.listener.contentsChanged(new ListDataEvent(entry.model, ListDataEvent.CONTENTS_CHANGED, index0, index1));
            }
        }
    }

    private static void fireContentsChangedOnEdt(final int index0, final int index1) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new ContentsChangedTask(index0, index1));
        } else {
            fireContentsChanged(index0, index1);
        }
    }

    @Override
    public final Object getElementAt(int index) {
        return this.elementAt(index);
    }
}
