/*
 * A frame that shows one screen chosen from a combo, with a toolbar to open another window or
 * print. A static registry keeps the windows by name. Windows are created reflectively through
 * windowClass and registered under a given name or the lowest unused number; close removes the
 * entry. syncCombo keeps the combo and the panel's screen in step, and it sets updating so that
 * actionPerformed ignores the combo events it causes. suppressEvents does the same for every
 * window while state loads. Window bounds and the screen index are saved under keys scoped by the
 * window name.
 */
package unnamed;

import com.selrimex.mt.jni.screens.Screen;
import com.selrimex.mt.jni.screens.ScreenManager;
import com.selrimex.mt.swing.Constants;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A window that shows one selected screen and can open further windows or print it.
 */
public class VisualizerWindow extends BaseFrame implements ScreenRefreshListener, ActionListener,
        ListDataListener {
    protected ScreenPanel model;
    protected JToolBar toolBar;
    /**
     * Set by start2 and cleared by stop. While it is set, start2 does nothing.
     */
    private volatile boolean running;

    private JComboBox screenCombo;
    private JButton openButton;
    private JButton printButton;

    protected volatile boolean updating = false;

    /**
     * Display the title string and a number instead of just the title string.
     */
    public boolean numbered;

    /**
     * Name of this window.
     */
    public String name;

    /**
     * Global class used to instantiate new windows. Must extend
     * VisualizerWindow and have a no-argument constructor.
     */
    public static Class windowClass = VisualizerWindow.class;

    /**
     * Loaded once, when the class is initialised, and shared by every window.
     */
    private static ImageIcon addIcon = loadIcon("add");
    private static ImageIcon printIcon = loadIcon("print");

    /**
     * Maps a window name to its window. HashMap iteration order is unspecified, so reopenLast
     * picks an arbitrary entry.
     */
    private static HashMap windows = new HashMap();
    protected static boolean suppressEvents = false;

    public static ImageIcon loadIcon(String name) {
        return ImageLoader.loadIcon("/icons/toolbar_" + name + ".png");
    }

    /**
     * The window registers for its model's refresh callbacks, which update the title.
     */
    public VisualizerWindow(String name) {
        super(name);
        this.name = name;
        model = createModel();
        model.addRefreshListener(this);
        getPanel();
        initWindow();

        bindKeys();
    }

    /**
     * getOrCreateWindow calls this constructor reflectively and sets the name and numbering
     * afterwards.
     */
    public VisualizerWindow() {
        this("");
    }

    public void bindKeys() {
        // Command-P on macOS and Ctrl-P elsewhere both call printSelected.
        int modifierKey = Constants.isMacOs() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;

        bindKey(KeyEvent.VK_P, modifierKey, "print", new PrintAction(this));
    }

    protected final void bindKey(
            int keyCode,
            int modifier,
            String actionName,
            Action action
    ) {
        JComponent component = getKeyBindingComponent();

        // The binding fires whenever focus is anywhere inside the key binding component.
        component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(keyCode, modifier),
                actionName);
        component.getActionMap().put(actionName, action);
    }

    protected ScreenPanel createModel() {
        return new ScreenPanel();
    }

    /**
     * Sets the model first, so that syncCombo can push that screen into the combo.
     */
    public final void setScreen(Screen screen) {
        model.setScreen(screen);

        syncCombo();
        updatePrintButton();
    }

    /**
     * Returns "Screen " plus the name for numbered windows, otherwise the name alone.
     */
    private String onSelectionCleared() {
        if (numbered) {
            return "Screen " + name;
        }

        return name;
    }

    @Override
    public final void close() {
        stop();

        // The entry is removed only for a non-empty name. Blanking the name afterwards means a
        // second close removes nothing.
        if (name != null && name.length() > 0) {
            windows.remove(name);
        }

        name = "";
    }

    @Override
    public void start() {
        start2();
    }

    @Override
    public JComponent getContent() {
        return model;
    }

    public void updateView() {
        getPanel();

        boolean shouldShow = running;
    }

    public final void start2() {
        if (!running) {
            Constants.logDebug(getClass(), "Starting Visualizer: " + onSelectionCleared());
            running = true;

            syncCombo();
            updateView();
            updatePrintButton();
        }
    }

    public final void stop() {
        Constants.logDebug(getClass(), "Stopping " + onSelectionCleared());
        running = false;
        updateView();

        // With items in the combo, syncCombo then selects and applies the first one, so the model
        // ends up on that screen rather than null.
        setScreen((Screen) null);
    }

    public final boolean isRunning() {
        return running;
    }

    public void addToolbarButtons() {
        openButton = ComponentUtils.createIconButton(addIcon, "open a new visualizer window", this);
        toolBar.add(openButton);
        toolBar.add(getPrintButton());
    }

    @Override
    public JComponent createToolBar() {
        // toolBar must be assigned before addToolbarButtons, which adds to it.
        toolBar = new JToolBar();
        toolBar.setMinimumSize(new Dimension(100, 20));
        toolBar.setFloatable(false);
        toolBar.setFocusable(false);
        toolBar.setRollover(true);
        toolBar.setOpaque(true);

        addToolbarButtons();
        return toolBar;
    }

    protected JComboBox createScreenCombo() {
        JComboBox combo = new JComboBox(new ScreenComboModel(false));

        combo.setMaximumRowCount(20);

        return combo;
    }

    /**
     * Created on first use. Besides selection events it listens to model changes, so adding or
     * removing screens resyncs the combo.
     */
    protected final JComboBox getScreenCombo() {
        if (screenCombo == null) {
            screenCombo = createScreenCombo();
            screenCombo.setMaximumSize(new Dimension(400, 21));
            screenCombo.setMinimumSize(new Dimension(50, 21));
            screenCombo.addActionListener(this);

            screenCombo.getModel().addListDataListener(this);
        }

        return screenCombo;
    }

    protected final JButton getPrintButton() {
        if (printButton == null) {
            printButton = ComponentUtils.createIconButton(printIcon, "print the selected screen", this);

            Dimension size = printButton.getPreferredSize();
            // Narrows the button to the icon width plus 4 pixels.
            size.width = printIcon.getIconWidth() + 4;
            printButton.setMaximumSize(size);
        }

        return printButton;
    }

    @Override
    public JComponent createScreenPanel() {
        final int gap = 3;

        JPanel comboPanel = PanelUtil.createSpacedPanel(gap, true, true);
        comboPanel.setBackground(getPanel().getBackground());
        comboPanel.add(new JLabel("Screen:"));
        comboPanel.add(getScreenCombo(), "variable");

        return comboPanel;
    }

    protected final ScreenPanel getModel() {
        return model;
    }

    public final Screen getSelectedScreen() {
        return (Screen) getScreenCombo().getSelectedItem();
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Combo events raised by syncCombo, copying or state loading are ignored here.
        if (suppressEvents || updating)
            return;

        if (ev.getSource().equals(getScreenCombo())) {
            applySelection();
            // Resyncing after a user selection also picks the first item if the chosen screen
            // could not be applied.
            syncCombo();
        }
        else if (openButton != null && ev.getSource().equals(openButton)) {
            // A null name creates a new numbered window that copies this window's current screen.
            getOrCreateWindow(null, name, false);
        }
        else if (printButton != null && ev.getSource().equals(printButton)) {
            printSelected();
        }
    }

    public final void printSelected() {
        // Passes the combo's selection, which is null when nothing is selected.
        PrintSetup.getInstance().printScreen(getSelectedScreen());
    }

    @Override
    public final void refresh() {
        updateTitle();
    }

    public void updatePrintButton() {
        if (printButton != null)
            printButton.setEnabled(getSelectedScreen() != null);
    }

    public void updateTitle() {
        Screen screen = model.screen;

        if (screen == null) {
            setTitle(onSelectionCleared());
        }
        else {
            // Gives titles such as "Main - Screen 2" for a numbered window named 2.
            setTitle(screen.getName() + " - " + onSelectionCleared());
        }
    }

    private void applySelection() {
        // A disabled combo, which happens only when it is empty, clears the model's screen.
        if (getScreenCombo().isEnabled()) {
            model.setScreen(getSelectedScreen());
        }
        else {
            model.setScreen((Screen) null);
        }
    }

    /**
     * Pushes the model's screen into the combo. If the combo is empty it is disabled and the model
     * is cleared. Otherwise, when the combo's selection is not the model's screen or the model has
     * none, the first item is selected and applied. updating is cleared in finally even if a step
     * throws.
     */
    private void syncCombo() {
        updating = true;

        try {
            Screen screen = model.screen;
            // The window pushes its screen into the combo.
            getScreenCombo().setSelectedItem(screen);

            if (getScreenCombo().getItemCount() == 0) {
                screenCombo.setSelectedItem(null);
                screenCombo.setEnabled(false);
                applySelection();
            } else {
                getScreenCombo().setEnabled(true);

                Screen currentScreen = model.screen;

                // Compares references. The combo keeps its old selection when the model's screen
                // is not in its list, and this check catches that case.
                if (screenCombo.getSelectedItem() != currentScreen
                        || currentScreen == null) {
                    screenCombo.setSelectedIndex(0);
                    applySelection();
                }
            }

            updatePrintButton();
        }
        finally {
            updating = false;
        }
    }

    /**
     * Copies the combo selection of the other window, which may differ from that window's model
     * screen.
     */
    public void copyScreenFrom(VisualizerWindow w) {
        Screen toCopy = w.getSelectedScreen();

        model.setScreen(toCopy);
        syncCombo();
        updatePrintButton();
    }

    public static void reopenLast() {
        String name = null;

        // With no windows registered, the name stays null and a new numbered window is created.
        if (!windows.isEmpty())
            name = ((VisualizerWindow) windows.values().iterator().next()).name;

        getOrCreateWindow(name, null, false);
    }

    public static VisualizerWindow openWindow(String name, String copyName) {
        return getOrCreateWindow(name, copyName, false);
    }

    /**
     * A registered name returns the existing window. A missing name gets the lowest free number,
     * so with "1" and "3" registered a new window is named "2". Only windows created here copy a
     * screen. Any reflection failure is rethrown as a RuntimeException.
     */
    public static VisualizerWindow getOrCreateWindow(
            String name,
            String copyName,
            boolean display) {
        VisualizerWindow window = null;
        boolean named = (name != null && name.length() > 0);

        if (named) {
            // See if there's a named window to attach to.
            window = (VisualizerWindow) windows.get(name);
        }

        // Open a new window if necessary.
        if (window == null) {
            try {
                // Without a name, use the first free number.
                if (!named) {
                    int namesToTry = 1;
                    name = "";
                    Set existingNames = windows.keySet();

                    for (;; namesToTry++) {
                        name = Integer.toString(namesToTry);

                        if (!existingNames.contains(name))
                            break;
                    }
                }

                Constructor constructor = windowClass.getConstructor();
                window = (VisualizerWindow) constructor.newInstance();
                window.name = name;
                // Unnamed windows are always numbered, and named ones only when display is true.
                window.numbered = !named || display;
                window.updateTitle();
                windows.put(name, window);
            }
            catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            catch (InstantiationException e) {
                throw new RuntimeException(e);
            }
            catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            }
            catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
            catch (SecurityException e) {
                throw new RuntimeException(e);
            }
            catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }

            if (copyName != null && copyName.length() > 0) {
                VisualizerWindow copyFrom = (VisualizerWindow) windows.get(copyName);

                if (copyFrom != null) {
                    if (copyFrom != null) {
                        // The syncCombo run inside copyScreenFrom clears this flag when it
                        // finishes, so updating covers only the copy up to that point.
                        window.updating = true;

                        try {
                            window.copyScreenFrom(copyFrom);
                        }
                        finally {
                            window.updating = false;
                        }
                    }
                }
            }
        }

        // Every call shows the window, whether it was found or newly created.
        window.updatePrintButton();
        window.setShown(true);
        return window;
    }

    public static void closeWindow(String name) {
        // Only hides the window and leaves it registered. An unknown name does nothing.
        VisualizerWindow window = (VisualizerWindow) windows.get(name);

        if (window != null)
            window.setShown(false);
    }

    public static Collection getAllWindows() {
        // Returns the live values view of the registry, so it follows later additions and
        // removals.
        return windows.values();
    }

    protected static void refreshWindows(String name) {
        Collection allWindows = windows.values();

        try {
            suppressEvents = true;

            for (Iterator i = allWindows.iterator(); i.hasNext();) {
                VisualizerWindow w = (VisualizerWindow) i.next();

                if (w.name.equals(name)) {
                    w.name.equals(name);
                }
            }
        }
        finally {
            // suppressEvents is restored even if the loop throws.
            suppressEvents = false;
        }
    }

    /**
     * Changes the scope on the shared key object and returns that same object, so each key must be
     * scoped right before it is used.
     */
    public final PreferenceKeys scopedKey(PreferenceKeys key) {
        key.setScope(name);
        return key;
    }

    @Override
    public void loadState() {
        restoreWindowBounds(
                scopedKey(PreferenceKeys.keyScreenVisualizerLeft),
                scopedKey(PreferenceKeys.keyScreenVisualizerTop),
                scopedKey(PreferenceKeys.keyScreenVisualizerWidth),
                scopedKey(PreferenceKeys.keyScreenVisualizerHeight),
                scopedKey(PreferenceKeys.keyScreenVisualizerDialog));

        // suppressEvents stops every window from handling combo events while the stored screen is
        // applied. setScreen then syncs the combo, which falls back to the first item if that
        // screen is not in the list.
        try {
            suppressEvents = true;
            int screenIndex = SettingsManager.getInstance().getIntSetting(
                    scopedKey(PreferenceKeys.keyScreenVisualizerIndex));
            setScreen(ScreenManager.instance().getScreen(screenIndex));
        }
        finally {
            suppressEvents = false;
        }
    }

    @Override
    public void saveState() {
        storeWindowBounds(
                scopedKey(PreferenceKeys.keyScreenVisualizerLeft),
                scopedKey(PreferenceKeys.keyScreenVisualizerTop),
                scopedKey(PreferenceKeys.keyScreenVisualizerWidth),
                scopedKey(PreferenceKeys.keyScreenVisualizerHeight),
                scopedKey(PreferenceKeys.keyScreenVisualizerDialog));

        // Stores the model's screen index, which loadState passes back to the screen manager.
        SettingsManager.getInstance().setIntSetting(
                scopedKey(PreferenceKeys.keyScreenVisualizerIndex),
                model.getScreenIndex());
    }

    /**
     * Any change to the combo's list content triggers a resync between combo and model.
     */
    @Override
    public void intervalAdded(ListDataEvent e) {
        syncCombo();
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        syncCombo();
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        syncCombo();
    }
}
