package unnamed;

import com.selrimex.mt.jni.screens.Screen;
import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.swing.Constants;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Extends a ScreenPanel to allow selecting controls.
 * 
 * @see SelectionListener2
 */
public class SelectionPanel extends ScreenPanel implements MouseListener {
    /** If there is exactly one item selected, this is it. */
    public ScreenControlView selected = null;

    /**
     * If true, we are allowing the user to select multiple items. If false,
     * only the "selected" field is valid.
     */
    private boolean multiSelect = false;

    /** This is a list of all selected items when multiSelect == true. */
    public LinkedList selectedList = new LinkedList();

    /**
     * Used to detect nested notification updating. When the notification depth is
     * greater than zero, we disable updating.
     */
    private volatile int updateDepth = 0;

    /** Whether an update has been requested while update was disabled. */
    private volatile boolean pendingRefresh = false;

    /**
     * Constructor.
     */
    public SelectionPanel() {
        // The panel listens to its own background presses so that clicking empty space can clear
        // the selection.
        addMouseListener(this);
        // mouseSelectionEnabled doubles as the switch that enables mouse selection handling; every mouse
        // callback returns early while it is false.
        mouseSelectionEnabled = true;
    }

    /**
     * Begins a nested update; at the outermost level, cancels any pending
     * refresh.
     */
    private void beginUpdate() {
        // Only the outermost reset clears pendingRefresh, so a refresh requested by an inner
        // update still fires when the outermost endUpdate runs.
        if (updateDepth == 0)
            pendingRefresh = false;
        updateDepth++;
    }

    /**
     * Re-enables updating.
     */
    private void endUpdate() {
        // Must pair with beginUpdate() in a finally block; an unbalanced call leaves updateDepth above
        // zero and suppresses all later notifications.
        updateDepth--;
        if (updateDepth == 0) {
            // Force fresh
            if (pendingRefresh) {
                // A null view makes listeners receive onSelectionCleared instead of one
                // notification per control changed during the batch.
                notifySelectionChanged(null, false);
            }
        }
    }

    /**
     * Whether nested updating is currently disabled.
     * 
     * @return True iff updating.
     */
    private boolean isUpdating() {
        if (updateDepth > 0)
            return true;

        return false;
    }

    /**
     * Public so that {@link KeyForwarder} can hand key events of the control views to the panel.
     */
    @Override
    public void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
    }

    /**
     * false begins deferring selection notifications, true ends that again.
     */
    public final void setUpdating(boolean enabled) {
        if (!enabled)
            beginUpdate();
        else if (isUpdating())
            endUpdate();
    }

    /**
     * @see unnamed.ScreenPanel#setScreen(com.selrimex.mt.jni.screens.Screen)
     */
    @Override
    public final synchronized boolean setScreen(Screen s) {
        // Views of the old screen are about to go away, so the selection is dropped before the
        // screen changes and none of them stays in selectedList.
        if (s != screen) {
            // Clear selection
            setAllSelected(false, false);
        }

        return super.setScreen(s);
    }

    /**
     * Sets whether mouse selection handling is enabled.
     */
    public final void setActive(boolean a) {
        mouseSelectionEnabled = a;
    }

    /**
     * @see unnamed.ScreenPanel#onControlsReordered()
     */
    @Override
    public void onControlsReordered() {
        super.onControlsReordered();
        
        // Flags depend on stacking order, so reordering must recompute which unselected controls
        // lie above a selected one.
        updateControlStates();
    }

    /** Handles keyboard events. */
    private KeyForwarder keyForwarder = new KeyForwarder(this);

    /**
     * @see unnamed.ScreenPanel#addControl(com.selrimex.mt.jni.screens.ScreenControl, int)
     */
    @Override
    public ScreenControlView addControl(ScreenControl control, int index) {
        ScreenControlView p = super.addControl(control, index);
        if (p != null) {
            // Each control view forwards presses and double and right clicks here;
            // removeControlComponent undoes exactly these two listeners.
            p.addMouseListener(this);
            p.addKeyListener(keyForwarder);
        }
        return p;

    }

    /**
     * @see unnamed.ScreenPanel#removeControlComponent(unnamed.ScreenControlView)
     */
    @Override
    public void removeControlComponent(ScreenControlView p) {
        if (p != null) {
            p.removeMouseListener(this);
            p.removeKeyListener(keyForwarder);
        }
        super.removeControlComponent(p);
    }

    /**
     * Sets whether we are allowing the user to select multiple controls.
     * 
     * @param multi
     *            If true, we support multiple selection.
     */
    public final void setMultiSelect(boolean multi) {
        // Short circuit
        if (multiSelect == multi)
            return;

        // Keep the current single selection.
        ScreenControlView sel = selected;

        // Disable all the selected stuff from before
        ScreenControlView[] list = (ScreenControlView[]) selectedList
                .toArray(new ScreenControlView[selectedList.size()]);
        // The array copy is needed because setSelection removes entries from selectedList while
        // this loop runs. The kept single selection stays highlighted and becomes the sole
        // selection.
        for (ScreenControlView c : list) {
            if (c != sel)
                setSelection(c, false, false);
        }

        multiSelect = multi;
        // Reassigned because the loop's setSelection calls may have cleared or replaced selected.
        selected = sel;
    }

    /**
     * Sets whether a particular ScreenControlView is selected.
     * 
     * @param p
     *            The Component.
     * @param select
     *            If true, select it.
     */
    public final void setSelection(ScreenControlView p, boolean select,
            boolean force) {
        // This is for MultiSelect
        if (multiSelect) {
            if (p == null)
                return;

            if (select) {
                // Keep list ordered

                // The list will be small, so just linear search for the insert
                // point
                // (at least for now)
                if (!selectedList.contains(p)) {
                    boolean used = false;
                    for (int i = 0, size = selectedList.size(); i < size; i++) {
                        ScreenControlView c = (ScreenControlView) selectedList
                                .get(i);
                        if (c.getScreenControl() == null)
                            continue;

                        // Keeps selectedList sorted by ascending control index: a new view goes
                        // before the first entry whose index is equal or greater, e.g. indexes
                        // 2,5,9 plus 6 gives 2,5,6,9. Entries without a control are skipped and
                        // never mark the insert point.
                        if (c.getScreenControl().getIndex() >= p.getScreenControl().getIndex()) {
                            selectedList.add(i, p);
                            used = true;
                            break;
                        }
                    }

                    // If we didn't find it, then put it at the end
                    if (!used)
                        selectedList.add(p);
                }
            } else {
                // In multi-select mode selected is then set to null only if p was the single
                // selection; otherwise it keeps pointing at the last view selected.
                selectedList.remove(p);
            }
        } else {
            // Deselecting without a component means the current selection
            if (!select && p == null)
                p = selected;

            // If we select this and there's something else, then remove
            // the other selection.
            if (select && selected != null && p != selected) {
                // Clear this
                if (selected.highlighted) {
                    selected.setHighlighted(false, force);

                    // Defer the notification while updating
                    if (isUpdating()) {
                        // Deselecting the previous view sends no notification of its own, so
                        // outside an update listeners only hear about the new view.
                        pendingRefresh = true;
                    }
                }
            }
        }

        // Track the single selection
        if (select)
            selected = p;
        else if (!multiSelect)
            selected = null;

        // Apply the new highlight state
        if (p != null && select != p.highlighted) {
            p.setHighlighted(select, force);

            // Fires only when the highlight actually changes, so repeating a selection causes no
            // duplicate event.
            notifySelectionChanged(p, select);
        }
    }

    /**
     * Sets a selection of a ScreenControl.
     * 
     * @param p
     *            The ScreenControl.
     * @param select
     *            If true, select it.
     * @param repaint
     *            If true, force repaint.
     */
    public final void setControlSelection(ScreenControl p, boolean select,
            boolean repaint) {
        setSelection(findControlComponent(p), select, repaint);
    }

    /**
     * Selects a set of controls (and deselects others). This is meant for
     * setting the selection to the results of queries.
     * 
     * @param controls
     *            Controls.
     */
    public final void setControls(ScreenControl[] controls) {
        // Batching turns the clear and each per-control selection into one onSelectionCleared at
        // endUpdate.
        beginUpdate();
        try {
            // Clear all the selection
            setAllSelected(false, false);

            // Iterate though and add
            for (int i = 0; i < controls.length; i++)
                setControlSelection(controls[i], true, false);

            repaint();
        } finally {
            endUpdate();
        }
    }

    /**
     * @return Returns a list of ScreenControlView components representing the
     *         controls that are selected.
     */
    public final List getSelection() {
        if (!multiSelect) {
            // In single mode selectedList is rebuilt from selected on each call; the returned list
            // is the live field, not a copy.
            selectedList.clear();
            if (selected != null)
                selectedList.add(selected);
        }

        return selectedList;
    }

    /**
     * Returns the number of items selected.
     * 
     * @return Number of items selected (0+).
     */
    public final int getSelectionCount() {
        if (!multiSelect) {
            if (selected != null)
                return 1;
            else
                return 0;
        }
        return selectedList.size();
    }

    /**
     * Returns a the first selected control.
     * 
     * @return the ScreenControl that is selected.
     */
    public final ScreenControl getSelectedControl() {
        if (selected != null)
            return selected.getScreenControl();
        else
            return null;
    }

    /**
     * Selects all components or selects none (deselects all components).
     * 
     * @param select
     *            If true, select all. Otherwise, deselect all.
     * @param force
     *            If true, force a repaint.
     */
    public final void setAllSelected(boolean select, boolean force) {
        setAllSelectedExcept(select, force, null);
    }

    /**
     * Sets all components to the selected or deselected state, except for those
     * that match the given component.
     * 
     * @param select
     *            If true, select all. Otherwise, deselect all.
     * @param force
     *            If true, force a repaint.
     * @param except
     *            The component to ignore. This can be null.
     */
    private void setAllSelectedExcept(boolean select, boolean force,
            ScreenControlView except) {
        // This is kludgy.
        if (selected != null)
            setSelection(selected, select, false);

        if (!select) {
            // Deselection walks only selectedList, while selection walks every child view; in
            // single mode the first step above already handled selected.
            ScreenControlView list[] = (ScreenControlView[]) selectedList
                    .toArray(new ScreenControlView[selectedList.size()]);
            for (ScreenControlView c : list) {
                if (c != except)
                    setSelection(c, false, false);
            }
        } else {
            int count = getComponentCount();
            for (int i = 0; i < count; i++) {
                Component comp = getComponent(i);
                if (!(comp instanceof ScreenControlView))
                    continue;

                ScreenControlView p = (ScreenControlView) comp;
                if (p != except)
                    setSelection(p, true, false);
            }
        }

        if (force)
            repaint();
    }

    /**
     * Selects a particular component; removes other selected controls.
     * 
     * @param p
     *            The control to select.
     */
    public final void selectControlExclusive(ScreenControl p) {
        selectExclusive(findControlComponent(p));
    }

    /**
     * Selects a component; removes other selected components.
     * 
     * @param c
     *            The component.
     */
    private void selectExclusive(ScreenControlView c) {
        beginUpdate();
        try {
            // The target is left untouched so it does not flicker off and on, and no deselect
            // event is sent for it.
            setAllSelectedExcept(false, false, c);
            setSelection(c, true, false);
            repaint();
        } finally {
            endUpdate();
        }
    }

    /**
     * Tells the listener that the selection has changed.
     * 
     * @param p
     *            The ScreenControlView whose status changed.
     * @param highlight
     *            If true, the ScreenControlView was selected.
     */
    public final void notifySelectionChanged(ScreenControlView p,
            boolean highlight) {
        // If this is being done while we are updating, then
        // wait until we're done.
        if (isUpdating()) {
            pendingRefresh = true;
            return;
        }

        // Process updating of the flagged boolean
        updateControlStates();

        // Tell all listeners
        Iterator iter = refreshListeners.iterator();
        while (iter.hasNext()) {
            Object l = iter.next();
            if (l instanceof SelectionListener2) {
                SelectionListener2 s = (SelectionListener2) l;

                if (p != null)
                    s.onSelectionChanged(p, highlight);
                else
                    s.onSelectionCleared();
            }
        }
    }

    /**
     * Updates the Flagged boolean status of all known ScreenControlViews.
     */
    private void updateControlStates() {
        // Snapshot of the selection used to test which unselected views are covered by it.
        ScreenControlView[] selectedComponents = (ScreenControlView[]) getSelection()
                .toArray(new ScreenControlView[getSelectionCount()]);
        int count = getComponentCount();

        // Reflag everything
        for (int i = 0; i < count; i++) {
            Component comp = getComponent(i);
            if (!(comp instanceof ScreenControlView))
                continue;

            ScreenControlView p = (ScreenControlView) comp;
            boolean hit = false;

            if (!p.highlighted) {
                // Make sure this didn't get hit by one of the selected
                // controls
                if (selectedComponents.length > 0) {
                    for (ScreenControlView s : selectedComponents) {
                        if (p.getScreenControl() == null
                                || s.getScreenControl() == null)
                            continue;

                        // A view is flagged when it is unselected, its index is above some
                        // selected control's index and the two overlap; highlighted views are
                        // never flagged.
                        if (p.getScreenControl().getIndex() > s
                                .getScreenControl().getIndex() && p.overlaps(s)) {
                            hit = true;
                            break;
                        }
                    }
                }
            }

            p.setFlagged(hit);
        }
    }

    /**
     * Called when a control is pressed.
     * 
     * @param p
     *            The control pressed.
     * @param e
     *            The mouse event..
     */
    protected void handleControlPress(ScreenControlView p, MouseEvent e) {
        // Maintain selection
        if (e.getButton() == MouseEvent.BUTTON1) {
            // Toggle selection with Ctrl, or Command (meta) on macOS; a plain left press selects
            // the view alone.
            if ((!Constants.isMacOs() && e.isControlDown())
                    || (Constants.isMacOs() && e.isMetaDown()))
                setSelection(p, !p.highlighted, true);
            else
                selectExclusive(p);
        }
    }

    // ////////////////////////// MOUSELISTENER /////////////////////////////

    public void mouseClicked(MouseEvent e) {
        // Double clicks are reported whether or not the view is selected; the event is consumed so
        // other handlers can skip it.
        if (!mouseSelectionEnabled)
            return;
        if ((e.getSource() instanceof ScreenControlView)
                && (e.getClickCount() == 2)) {
            ScreenControlView c = (ScreenControlView) e.getSource();

            // Consume if not processed
            e.consume();

            // Tell all listeners
            Iterator iter = refreshListeners.iterator();
            while (iter.hasNext()) {
                Object l = iter.next();
                if (l instanceof SelectionListener2)
                    ((SelectionListener2) l).onControlDoubleClicked(c);
            }
        }
    }

    public void mouseEntered(MouseEvent e) {
        if (!mouseSelectionEnabled)
            return;
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        if (!mouseSelectionEnabled)
            return;

        // If on the panel, clear selection
        if (e.getSource() == this) {
            // Only the left button clears, so a right press on empty space keeps the selection.
            if (e.getButton() == MouseEvent.BUTTON1) {
                setAllSelected(false, true);
            }
        } else if (e.getSource() instanceof ScreenControlView) {
            // Pass to control pressed
            handleControlPress((ScreenControlView) e.getSource(), e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (!mouseSelectionEnabled)
            return;
        if (e.getSource() instanceof ScreenControlView) {
            ScreenControlView c = (ScreenControlView) e.getSource();

            // Handle right click
            if (SwingUtilities.isRightMouseButton(e) && !e.isConsumed()) {
                // If this is deselected, then make it the only one selected
                if (!c.highlighted) {
                    setAllSelectedExcept(false, true, c);
                    setSelection(c, true, true);
                }

                e.consume();

                // Tell all listeners
                Iterator iter = refreshListeners.iterator();
                while (iter.hasNext()) {
                    Object l = iter.next();
                    if (l instanceof SelectionListener2)
                        ((SelectionListener2) l).onControlRightClicked(c, e
                                .getX(), e.getY());
                }
            }
        }
    }
}
