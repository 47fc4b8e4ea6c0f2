/*
 * Shows one Screen's controls as child ScreenControlView components and keeps them in step with
 * it. setScreen moves the Screen.Listener registration to the new screen and calls reset, which
 * matches existing views to controls by ID, moves or creates views, removes views whose controls
 * are gone, reloads the background image and notifies each ScreenRefreshListener. Paint fills the
 * background or draws the scaled image, and while print runs it paints white with corner crop
 * marks. Resizing asks every view to refreshBounds.
 */
package unnamed;

import com.selrimex.mt.jni.screens.Screen;
import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.swing.Constants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

public class ScreenPanel extends JComponent implements Screen.Listener, ComponentListener {
    public Screen screen;
    /**
     * Notified after every reset and after a rename of the current screen; addRefreshListener
     * keeps duplicates out.
     */
    protected List refreshListeners = new ArrayList();
    protected boolean mouseSelectionEnabled;
    /**
     * True only inside print, so paintComponent can switch to print styling.
     */
    private boolean printing = false;
    private Image backgroundImage;
    /**
     * Name of the image held in backgroundImage, compared in reset so the file is not reloaded
     * while the name stays the same.
     */
    private String backgroundImageName;
    /**
     * Static, so one rectangle is shared by every panel and refilled on each paint instead of
     * allocating a new one.
     */
    private static Rectangle clipBounds = new Rectangle();

    public ScreenPanel() {
        setLayout(null);
        addComponentListener(this);
        setBackground(Color.white);
        setOpaque(true);
        mouseSelectionEnabled = false;
    }

    public final void addRefreshListener(ScreenRefreshListener listener) {
        // contains uses equals, so adding the same listener twice registers it once.
        if (!refreshListeners.contains(listener)) {
            refreshListeners.add(listener);
        }
    }

    public final int getScreenIndex() {
        if (screen != null) {
            return screen.getIndex();
        } else {
            return -1;
        }
    }

    /**
     * Returns false and does nothing when the same screen is passed again; otherwise it stops
     * listening to the old screen, listens to the new one (null means no screen) and rebuilds the
     * views with reset.
     */
    public synchronized boolean setScreen(Screen screen) {
        if (screen != this.screen) {
            if (this.screen != null) {
                this.screen.removeListener(this);
            }
            this.screen = screen;
            if (screen != null) {
                screen.addListener(this);
            }
            reset();
            return true;
        } else {
            return false;
        }
    }

    protected final ScreenControlView findControlComponent(ScreenControl control) {
        if (control != null) {
            return getComponentByID(control.getID());
        }
        return null;
    }

    /**
     * Linear scan over the children; returns the first view whose control has the given ID, or
     * null.
     */
    public final ScreenControlView getComponentByID(int id) {
        int componentCount = getComponentCount();
        for (int ii = 0; ii < componentCount; ++ii) {
            Component c = getComponent(ii);
            if (c instanceof ScreenControlView) {
                ScreenControlView view = (ScreenControlView) c;
                if (view.getScreenControl().getID() == id) {
                    return view;
                }
            }
        }
        return null;
    }

    public ScreenControlView createComponent(ScreenControl control) {
        // The assert runs only with assertions enabled; a null type still throws
        // NullPointerException at the enum switch.
        assert (control != null && control.getType() != null);

        switch (control.getType()) {
            case BUTTON: {
                return new RoundedTextBox(control);
            }
            case REGION: {
                return new BorderedWidget(control);
            }
            case LABEL: {
                return new TextLabel(control);
            }
            case SLIDER: {
                return new SliderBar(control);
            }
            case KNOB: {
                return new CircularGauge(control);
            }
            case XY_AREA: {
                return new KnobSlider(control);
            }
            case TEXT: {
                return new TextFieldPanel(control);
            }
            case IMAGE: {
                return new ImageWidget(control);
            }
            case IMAGECONTROL: {
                return new FrameStripWidget(control);
            }
        }

        // A type with no case gives null, and insertComponent then adds nothing and returns null.
        return null;
    }

    public void removeControlComponent(ScreenControlView component) {
        // Detaches the control from the view before the view leaves the panel.
        component.setScreenControl(null);
        remove(component);
    }

    /**
     * Empty hook called by reset after at least one view was removed.
     */
    public void onControlsRemoved() {
    }

    /**
     * Empty hook called by reset after at least one view was moved.
     */
    public void onControlsReordered() {
    }

    public ScreenControlView addControl(ScreenControl control, int desiredIndex) {
        return insertComponent(createComponent(control), desiredIndex);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //    P R I V A T E    S U P P O R T    M E T H O D S
    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * insert the view at the given position among the control views, counted from the last one
     */
    private ScreenControlView insertComponent(final ScreenControlView component, int desiredIndex) {
        // Positions count control views backward from the last child: 0 appends at the end, 1 goes
        // just before the last view, and so on; with views A, B, C, index 1 yields A, B, X, C and
        // index 2 yields A, X, B, C.
        if (component != null) {
            if (desiredIndex == 0) {
                add(component);
            } else {
                int added = 0;
                int count = getComponentCount();
                for (int ii = count - 1, valid = 1; ii >= 0; --ii) {
                    Component c = getComponent(ii);
                    if (c instanceof ScreenControlView) {
                        // Inserting at ii pushes the matched view one place later, leaving exactly
                        // desiredIndex views after the new one.
                        if (valid == desiredIndex) {
                            add(component, ii);
                            added = 1;
                            break;
                        }
                        ++valid;
                    }
                }
                // The index is past the number of views (or negative, which never matches since
                // valid starts at 1): insert before the first view, or append when there is none.
                if (added == 0) {
                    for (int ii = 0; ii < count; ++ii) {
                        Component c = getComponent(ii);
                        if (c instanceof ScreenControlView) {
                            add(component, ii);
                            added = 1;
                            break;
                        }
                    }
                    if (added == 0) {
                        add(component);
                    }
                }
            }
        }
        return component;
    }

    /**
     * synchronizes the control views with the controls of the current screen
     */
    private synchronized void reset() {
        // Sized to all children, so slots past the last view stay null when some children are not
        // control views.
        ScreenControlView[] oldViews;
        {// collect the control views, last component first
            int count = getComponentCount();
            oldViews = new ScreenControlView[count];
            // Filled from the last child backward, so oldViews[t] is the view t places from the
            // end, the same counting insertComponent uses for newIndex.
            for (int ii = count - 1, t = 0; ii >= 0; --ii) {
                Component c = getComponent(ii);
                if (c instanceof ScreenControlView) {
                    oldViews[t++] = (ScreenControlView) c;
                }
            }
        }

        boolean removed = false;
        boolean reordered = false;
        if (screen != null) {

            // pass 1: move existing views to the control's position, add views for new controls
            int newControls = screen.getControlCount();
            for (int newIndex = 0; newIndex < newControls; ++newIndex) {
                ScreenControl control = screen.getControl(newIndex);
                // Match is by control ID, not by object identity, so a view survives when the
                // screen hands back a new ScreenControl with the same ID.
                int oldIndex = getIndexOfControl(oldViews, control);
                // found
                if (oldIndex >= 0) {
                    if (oldIndex != newIndex) {// reorder the views to match the controls
                        ScreenControlView view = oldViews[oldIndex];
                        if (view != null) {
                            Constants.logDebug(getClass(), getName() + ": changing position of '" + view.getScreenControl().toString3() + "' from " + oldIndex + " to +" + newIndex);

                            remove(view);
                            // Re-inserting at newIndex puts the view where a new view for that
                            // control would go.
                            insertComponent(view, newIndex);
                            reordered = true;
                        }
                    }
                    // Clearing the slot keeps the view out of pass 2 and stops a later control
                    // from matching it again.
                    oldViews[oldIndex] = null;// mark as still in use
                }
                // control not found
                else
                {
                    // No view has this control's ID, so a new one is created by type and inserted
                    // at newIndex.
                    addControl(control, newIndex);
                }
            }
            String name;
            if ((name = screen.getBackgroundImage()) == null || name == "") {
                backgroundImage = null;
            } else {// only reload when the image changed
                // The image is reloaded only when the name differs from the cached one or no image
                // is held, so an unchanged name keeps the already loaded image.
                if (!name.equals(backgroundImageName) || backgroundImage == null) {
                    backgroundImageName = name;
                    backgroundImage = ImageWidget.loadImage(name);
                }
            }
        } else {// no screen
            // With no screen, the cached name is reset and the background falls back to a plain
            // color.
            backgroundImageName = "";
            backgroundImage = null;
        }
        // pass 2: remove old views whose controls no longer exist
        for (ScreenControlView view : oldViews) {
            // Any slot still set belongs to a view whose control ID no longer appears on the
            // screen.
            if (view != null) {
                removeControlComponent(view);
                removed = true;
            }
        }
        // clean up once all components have been added
        if (removed) {
            // Hooks run only after all adding, moving and removing is done, and only when
            // something actually changed.
            onControlsRemoved();
        }
        if (reordered) {
            onControlsReordered();
        }
        repaint();
        // notify the refresh listeners
        Iterator it = refreshListeners.iterator();
        while (it.hasNext()) {
            ScreenRefreshListener listener = (ScreenRefreshListener) it.next();
            // Listeners run on the calling thread while this panel's lock is held, since reset is
            // synchronized.
            listener.refresh();
        }
    }

    /**
     * index of the view showing the given control, or -1
     */
    private int getIndexOfControl(ScreenControlView[] views, ScreenControl control) {
        if (control != null) {
            for (int ii = 0; ii < views.length; ++ii) {
                ScreenControlView view = views[ii];
                if (view != null && view.getScreenControl().getID() == control.getID()) {
                    return ii;
                }
            }
        }
        return -1;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //    O V E R R I D D E N    M E T H O D S
    ////////////////////////////////////////////////////////////////////////////////////

    public void paintComponent(Graphics g) {
        // Only the clipped area is filled when there is no image, instead of the whole panel.
        g.getClipBounds(clipBounds);

        Image background = backgroundImage;
        // Printing forces white; otherwise the panel background (white from the constructor) when
        // a screen is set, or AppMetalTheme.mediumGray with no screen.
        Color backgroundColor = printing ? Color.white : (screen != null ? getBackground() : AppMetalTheme.mediumGray);
        if (background == null) {
            g.setColor(backgroundColor);
            g.fillRect(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
        } else {
            // Stretches the image to the panel size; the color fills transparent pixels.
            g.drawImage(background, 0, 0, getWidth(), getHeight(), backgroundColor, this);
        }
        if (printing) {
            g.setColor(Color.black);
            // Crop marks are 30 pixels long and run outward from each corner, at negative
            // coordinates or beyond width and height, so they sit outside the panel's own area.
            int length = 30;

            //upper left
            g.drawLine(-length, 0, 0, 0);
            g.drawLine(0, -length, 0, 0);

            //upper right
            g.drawLine(getWidth(), 0, getWidth() + length, 0);
            g.drawLine(getWidth(), -length, getWidth(), 0);

            //lower left
            g.drawLine(-length, getHeight(), 0, getHeight());
            g.drawLine(0, getHeight(), 0, getHeight() + length);


            //lower right
            g.drawLine(getWidth(), getHeight(), getWidth() + length, getHeight());
            g.drawLine(getWidth(), getHeight(), getWidth(), getHeight() + length);
        }
    }

    public void print(Graphics g) {
        printing = true;
        try {
            // finally clears the flag even if printing throws, so later screen paints do not keep
            // print styling.
            super.print(g);
        } finally {
            printing = false;
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////
    //  L I S T E N E R    I N T E R F A C E S
    ///////////////////////////////////////////////////////////////////////////////////

    public void screenChanged(Screen screen) {
        // Events for other screens are ignored; only the shown screen triggers a rebuild.
        if (screen == this.screen) {
            reset();
        }
    }

    public void screenNameChanged(Screen screen) {
        // A rename changes no controls, so listeners are notified without rebuilding the views.
        if (screen == this.screen) {
            Iterator it = refreshListeners.iterator();
            while (it.hasNext()) {
                ScreenRefreshListener listener = (ScreenRefreshListener) it.next();
                listener.refresh();
            }
        }
    }


    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentResized(ComponentEvent e) {
        try {
            // The count is read once; if children are removed during the loop, getComponent throws
            // ArrayIndexOutOfBoundsException, which is swallowed and skips the repaint.
            int componentCount = getComponentCount();
            for (int ii = 0; ii < componentCount; ++ii) {
                Component c = getComponent(ii);
                if (c instanceof ScreenControlView) {
                    ((ScreenControlView) c).refreshBounds();
                }
            }

            repaint();
        } catch (ArrayIndexOutOfBoundsException e2) {
            // ignored
        }
    }

    public void componentShown(ComponentEvent e) {
    }

}
