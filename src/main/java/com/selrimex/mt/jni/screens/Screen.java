/*
 * Keeps a Java-side cache of one native screen, addressed by its native screen index: its name,
 * background image and an ordered list of ScreenControl objects. update() reads the control count,
 * the per-slot control IDs, the background image and the name from native code, then reconciles
 * the cached list with them, reusing controls by ID. Methods that change the screen natively, such
 * as addControl(type), duplicate and addControlFromXMLString, make the native call first and then
 * refresh through update(). Registered Listener objects are told about content and name changes
 * through fireScreenChange and fireScreenNameChange.
 */
package com.selrimex.mt.jni.screens;

import com.selrimex.mt.swing.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Screen {

    private String name;
    private String backgroundImage;
    /**
     * Raw list of Screen.Listener, notified in the order added; a listener added twice is notified
     * twice, and removeListener drops only one copy.
     */
    private List listeners = new ArrayList();
    /**
     * Fixed at construction and reported by getID; it stays -1 for screens built with the public
     * constructors.
     */
    private final int screenId;
    /**
     * After update(), position i holds the control for native slot i.
     */
    private List controls = new ArrayList();
    private int index;

    Screen(int screenId, int index) {
        this.screenId = screenId;
        this.index = index;
    }

    /**
     * Index -1 makes update() return at once until setIndex assigns a real screen index.
     */
    public Screen() {
        this(-1,-1);
    }

    public Screen(String name) {
        this();
        this.name = name;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Pushes the new screen index to every cached control, so their own native calls target this
     * screen; nothing happens when the index is unchanged.
     */
    void setIndex(int index) {
        if (this.index != index) {
            this.index = index;
            int i = 0;
            for (int count = getControlCount(); i < count; i++) {
                ((ScreenControl)this.controls.get(i)).setScreenIndex(index);
            }
        }
    }

    /**
     * After this, update() is a no-op because the index is -1, and no listener is notified again.
     */
    public void invalidate() {
        this.index = -1;
        this.controls.clear();
        this.name = "";
        this.backgroundImage = "";
        this.listeners.clear();
    }

    private static native int nGetControlCount(int screenIndex);

    private static native String nGetName(int screenIndex);

    public String getBackgroundImage() {
        return this.backgroundImage;
    }

    private static native String nGetBackgroundImage(int screenIndex);

    /**
     * Only the native value changes; the cached backgroundImage follows on the next update().
     */
    public void setBackgroundImage(String image, boolean flag) {
        nSetBackgroundImage(this.index, image, flag);
    }

    private static native void nSetBackgroundImage(int screenIndex, String image, boolean flag);

    /**
     * Synchronized, so it cannot interleave with addControl, addControlFromXMLString or another
     * update on the same screen.
     */
    public synchronized void update() {
        if (this.index < 0) {
            return;
        }
        boolean changed = false;
        int oldSize = this.controls.size();
        int count = nGetControlCount(this.index);
        int controlID;
        // Bring the cached control list in line with the native one, matching controls by ID.
        for (int i = 0; i < count; i++) {
            controlID = ScreenControl.nGetID(this.index, i);
            // A control ID of -1 stops the reconciliation at that slot.
            if (controlID == -1) {
                break;
            }
            int idIndex = getControlIndexByID(controlID);
            // A match before slot i is a control already placed at an earlier slot, so it is
            // ignored and a new control is built. Example: cache [A id 5, B id 7], native [7, 5]:
            // at i=0, B is found at 1 and moved to 0, and A swaps into slot 1; at i=1, A is found
            // at 1 but its index is 0, so it is set to 1 and refreshed.
            if ((idIndex >= 0) && (idIndex < i)) {
                idIndex = -1;
            }
            ScreenControl control;
            ScreenControl oldControl = null;
            if (idIndex < 0) {
                changed = true;
                // New controls start as REGION; control.update() below runs once the slot index is
                // set.
                control = createControl(ScreenControl.Type.REGION);
            } else {
                control = (ScreenControl)this.controls.get(idIndex);
                // A control already at slot i with index i is nulled, so it is neither refreshed
                // nor stored again.
                if (control.getIndex() == i) {
                    control = null;
                } else {
                    changed = true;
                    // The control now in slot i is kept so the swap below can move it into the
                    // slot the reused control leaves.
                    if (i < oldSize) {
                        oldControl = (ScreenControl)this.controls.get(i);
                    }
                }
            }
            if (control != null) {
                control.setIndex(i);
                control.update();
                if (i < oldSize) {
                    this.controls.set(i, control);
                } else {
                    this.controls.add(control);
                }
            }
            // Swap: the displaced control takes the moved control's old slot.
            if (idIndex > i) {
                this.controls.set(idIndex, oldControl);
            }
        }
        // Controls past the native count leave the cache without invalidate(), unlike in
        // removeControl.
        while (this.controls.size() > count) {
            this.controls.remove(this.controls.size() - 1);
            changed = true;
        }
        String stringValue = nGetBackgroundImage(this.index);
        // A null from native becomes "", so after update() the field never holds null.
        if (stringValue == null) {
            stringValue = "";
        }
        if ((this.backgroundImage == null) || (!stringValue.equals(this.backgroundImage))) {
            this.backgroundImage = stringValue;
            changed = true;
        }
        // Fires before the name is read, so screenChanged listeners still see the old name when
        // both change.
        if (changed) {
            fireScreenChange();
        }
        stringValue = nGetName(this.index);
        if (stringValue == null) {
            stringValue = "";
        }
        if ((this.name == null) || (!stringValue.equals(this.name))) {
            this.name = stringValue;
            fireScreenNameChange();
        }
        if (changed) {
            Constants.logDebug(Screen.class, "Update Screen " + this.index + ", ID=" + this.screenId + ": now " + getControlCount() + " controls.");
        }
    }

    public int getID() {
        return this.screenId;
    }

    /**
     * Protected so subclasses can supply their own control objects; each new control is bound to
     * this screen's current index.
     */
    protected ScreenControl createControl(com.selrimex.mt.jni.screens.ScreenControl.Type type) {
        ScreenControl control = new ScreenControl(this.index);
        control.setType(type);
        return control;
    }

    private static native int nAddControl(int screenIndex, int typeIndex);

    /**
     * The native call returns the new control's ID; update() loads it into the cache, and the ID
     * lookup returns null if it is not found there.
     */
    public synchronized ScreenControl addControl(com.selrimex.mt.jni.screens.ScreenControl.Type type) {
        int controlID = nAddControl(this.index, type.index);
        update();
        return getControlByID(controlID);
    }

    /**
     * The native flag is always false here. The result reflects only native success; with
     * updateNow false the cache does not show the control until a later update().
     */
    public synchronized boolean addControlFromXMLString(String xml, boolean updateNow) {
        int controlIndex = nAddControlFromXMLString(this.index, xml, false);
        if (updateNow) {
            update();
        }
        return controlIndex >= 0;
    }

    private static native int nAddControlFromXMLString(int screenIndex, String xml, boolean flag);


    private static native int nDuplicateControl(int screenIndex, int controlIndex);

    public ScreenControl duplicate(ScreenControl control) {
        // An unknown control gives index -1, which is passed on to native code as it is.
        int controlID = nDuplicateControl(this.index, getControlIndex(control));
        update();
        return getControlByID(controlID);
    }

    public void addListener(Screen.Listener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(Screen.Listener listener) {
        this.listeners.remove(listener);
    }

    protected void fireScreenChange() {
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((Screen.Listener)iterator.next()).screenChanged(this);
        }
    }

    protected void fireScreenNameChange() {
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((Screen.Listener)iterator.next()).screenNameChanged(this);
        }
    }

    /**
     * Goes through native code, unlike fireScreenChange, which notifies Java listeners directly.
     */
    public void fireNativeScreenChange() {
        nFireChangeEvent(this.index);
    }

    private static native void nFireChangeEvent(int screenIndex);

    /**
     * Each removal runs without its own event; one screenChanged fires at the end, only if
     * something was removed and fireChange is true.
     */
    public void removeControls(ScreenControl[] screenControls, boolean fireChange, boolean isTemplate) {
        boolean changed = false;
        for (ScreenControl control : screenControls) {
            boolean result = removeControl(control, false, isTemplate);
            if (result) {
                changed = true;
            }
        }
        if ((changed) && (fireChange)) {
            fireScreenChange();
        }
    }

    public boolean removeControl(ScreenControl control, boolean fireChange, boolean isTemplate) {
        return removeControl(getControlIndex(control), fireChange, isTemplate);
    }

    private static native boolean nRemoveControl(int screenIndex, int controlIndex, boolean isTemplate);

    /**
     * Out-of-range indexes return false before any native call.
     */
    public boolean removeControl(int index, boolean fireChange, boolean isTemplate) {
        if ((index < 0) || (index >= this.controls.size())) {
            return false;
        }
        ((ScreenControl)this.controls.get(index)).invalidate();
        this.controls.remove(index);
        int size = this.controls.size();
        // Renumbers the controls after the gap so each index again equals its list position;
        // removing index 1 of four turns indexes 2 and 3 into 1 and 2.
        for (int j = index; j < size; j++) {
            ((ScreenControl)this.controls.get(j)).setIndex(j);
        }
        // The cache is already updated, and the native result is ignored, so true is returned
        // whenever the index was in range.
        nRemoveControl(this.index, index, isTemplate);
        if (fireChange) {
            fireScreenChange();
        }
        return true;
    }

    public boolean moveControl(ScreenControl control, int targetIndex, boolean flag) {
        // Native only; the cached order changes only on the next update().
        return nMoveControl(this.index, getControlIndex(control), targetIndex, flag);
    }

    public boolean moveControl(int srcIndex, int targetIndex, boolean flag) {
        return nMoveControl(this.index, srcIndex, targetIndex, flag);
    }

    private static native boolean nMoveControl(int screenIndex, int srcIndex, int targetIndex, boolean flag);

    /**
     * Appends to the cache without any native call.
     */
    public void addControl(ScreenControl control) {
        this.controls.add(control);
        fireScreenChange();
    }

    public int getControlCount() {
        return this.controls.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a bad index; getControlOrNull returns null instead.
     */
    public ScreenControl getControl(int index) {
        return (ScreenControl)this.controls.get(index);
    }

    public ScreenControl getControlOrNull(int index) {
        return (index >= 0) && (index < this.controls.size()) ? (ScreenControl)this.controls.get(index) : null;
    }

    public ScreenControl getScreenControl(int index) {
        return getControl(index);
    }

    public ScreenControl getControl(String name) {
        int index = getControlIndex(name);
        return index >= 0 ? (ScreenControl)this.controls.get(index) : null;
    }

    /**
     * Linear scan for the first control whose NAME parameter equals the name; -1 when none
     * matches.
     */
    public int getControlIndex(String name) {
        int size = this.controls.size();
        for (int i = 0; i < size; i++) {
            if (((ScreenControl)this.controls.get(i)).getStringValue(ScreenControl.Param.NAME).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tries list equality first, then falls back to an ID match, so a different object for the
     * same native control still resolves.
     */
    public int getControlIndex(ScreenControl control) {
        if (control == null) {
            return -1;
        }
        int index = this.controls.indexOf(control);
        if (index < 0) {
            index = getControlIndexByID(control.getID());
        }
        return index;
    }

    public ScreenControl getControlByID(int id) {
        int lID = getControlIndexByID(id);
        return lID >= 0 ? (ScreenControl)this.controls.get(lID) : null;
    }

    public int getControlIndexByID(int id) {
        int size = this.controls.size();
        for (int i = 0; i < size; i++) {
            if (((ScreenControl)this.controls.get(i)).getID() == id) {
                return i;
            }
        }
        return -1;
    }

    public void reIndex(ScreenControl control) {
        // A control not in this screen gets index -1.
        control.setIndex(getControlIndex(control));
    }

    public String getName() {
        return this.name;
    }

    /**
     * A null name is ignored. The change is local only, so the next update() may replace it with
     * the native name.
     */
    public void setName(String name) {
        if ((name != null) && (!name.equals(this.name))) {
            this.name = name;
            fireScreenNameChange();
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Callbacks run on the calling thread; those fired from update() run while the screen's lock
     * is held.
     */
    public static abstract interface Listener {
        public abstract void screenChanged(Screen screen);

        public abstract void screenNameChanged(Screen screen);
    }
}
