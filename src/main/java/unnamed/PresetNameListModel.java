/*
 * Combo box model over the project's preset names. The names sit in one static array, next to a
 * static registry of the instances that currently have data listeners. The first registered
 * instance attaches a single PresetEventHandler to the event dispatcher, and preset events then
 * call refreshAllPresets or refreshPreset. Both reload names from the native layer and notify each
 * registered instance. Names load lazily on the first size or element query, and only while some
 * instance is registered.
 */
package unnamed;

import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.jni.ProjectJNI;
import com.selrimex.mt.swing.Constants;

import java.util.ArrayList;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

/*
 * Combo box model of the preset names. The names are shared by all
 * instances and refreshed on preset events while any instance has listeners.
 */
public class PresetNameListModel extends AbstractListModel implements
        ComboBoxModel {
    /**
     * The selection is per instance and does not need to be one of the shared names.
     */
    private Object selectedItem;
    /**
     * Null before the first load and again after the last instance unregisters.
     */
    private static String[] presetNames;
    /**
     * Null when no instance is registered, which also turns both refresh methods into no-ops.
     */
    private static ArrayList listeners = null;
    /**
     * Created once and reused across subscribe and unsubscribe cycles.
     */
    private static PlayerControls presetListener = null;

    /**
     * Duplicates are ignored, and the handler is attached only when the count goes from zero to
     * one.
     */
    private static synchronized void addListener(PresetNameListModel l) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        if (!listeners.contains(l)) {
            listeners.add(l);
            if (listeners.size() == 1) {
                EventDispatcher.getInstance().addControlListener(getPresetListener());
            }
        }
    }

    private static synchronized void removeListener(PresetNameListModel l) {
        if (listeners != null) {
            listeners.remove(l);
            // The handler is detached and the list dropped when the last instance leaves;
            // presetNames is dropped too, so the next subscriber reloads it.
            if (0 == listeners.size() && presetListener != null) {
                //NB: could still leak a listener if the last instance of this
                //list model was GC'd without being unsubscribed (via removing the data
                //list listener)
                EventDispatcher.getInstance().removeControlListener(presetListener);
                listeners = null;
                presetNames = null;
            }
        }
    }

    private static synchronized PlayerControls getPresetListener() {
        if (null == presetListener) {
            presetListener = new PresetEventHandler();
        }
        return presetListener;
    }

    @Override
    public void addListDataListener(ListDataListener l) {
        // Every added data listener registers the instance again, which is harmless because
        // addListener skips duplicates.
        super.addListDataListener(l);
        addListener(this);
    }

    @Override
    public void removeListDataListener(ListDataListener l) {
        super.removeListDataListener(l);
        // Unregisters only once the instance has no data listeners left.
        if (listenerList.getListenerCount() == 0) {
            removeListener(this);
        }
    }

    public synchronized static void refreshAllPresets() {
        // Reports rows 0 to length-1 as changed to each instance; with zero presets that range is
        // 0 to -1.
        if (listeners != null) {
            presetNames = ProjectJNI.getPresetNames();
            Constants.logDebug(PresetNameListModel.class, "updated all " + presetNames.length
                    + " presets");
            for (Object object : listeners) {
                PresetNameListModel l = ((PresetNameListModel) object);
                l.fireContentsChanged(l, 0, presetNames.length - 1);
            }
        }
    }

    public synchronized static void refreshPreset(int index) {
        if (listeners != null) {
            // Falls back to a full reload when names are not loaded yet, when the index is outside
            // the array (for example index 3 with 3 names, a newly added preset), or when the
            // native lookup returns null.
            if (presetNames == null || index < 0 || index >= presetNames.length) {
                refreshAllPresets();
            } else {
                String name = PresetJNI.getPresetName(index);
                if (name != null) {
                    presetNames[index] = name;
                    Constants
                            .logDebug(PresetNameListModel.class, "new name for preset " + index + ": "
                                    + name);
                    for (Object object : listeners) {
                        PresetNameListModel l = ((PresetNameListModel) object);
                        l.fireContentsChanged(l, index, index);
                    }
                } else {
                    refreshAllPresets();
                }
            }
        }
    }

    private static boolean hasPresets() {
        // Returns false while no instance is registered, because refreshAllPresets then leaves the
        // array null.
        if (presetNames == null) {
            refreshAllPresets();
        }
        return (listeners != null && presetNames != null);
    }

    @Override
    public Object getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void setSelectedItem(Object anItem) {
        // Fires only on a real change, with null handled on either side; the -1 to -1 range
        // matches what DefaultComboBoxModel fires for a selection change.
        if ((selectedItem != null && !selectedItem.equals(anItem))
                || selectedItem == null && anItem != null) {
            selectedItem = anItem;
            fireContentsChanged(this, -1, -1);
        }
    }

    private String getPresetNameAt(int index) {
        // The class lock is the same one the static synchronized methods take, so the array cannot
        // be reloaded or dropped between the bounds check and the read.
        synchronized (PresetNameListModel.class) {
            if (!hasPresets() || index < 0 || index >= presetNames.length) {
                return null; // out of bounds
            }
            return presetNames[index];
        }
    }

    @Override
    public int getSize() {
        synchronized (PresetNameListModel.class) {
            return hasPresets() ? presetNames.length : 0;
        }
    }

    @Override
    public Object getElementAt(int index) {
        return getPresetNameAt(index);
    }
}
