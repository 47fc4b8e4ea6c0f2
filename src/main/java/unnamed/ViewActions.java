/*
 * Builds the View menu and its key bindings, and opens the main window's panels, tabs and tool
 * windows. Actions are created lazily into an array indexed by ViewAction.index, and all of them
 * point at one handler instance whose performAction switches on that index. Several cases first
 * make sure a preset row and a translator row are selected, then call showTab. showTab opens the
 * side panel, focuses the chosen table or window and scrolls to a section. The log window, event
 * monitor, screen editor and settings dialog are each held in a static field and created on first
 * request.
 */
package unnamed;

import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

public final class ViewActions implements MenuActionHandler {
    private static TranslatorAction[] actions;
    private static ViewActions instance;
    /**
     * Each window field stays null until its getter first creates it. The is...Open methods test
     * only for null, so they report whether the window exists, not whether it is shown.
     */
    private static LogWindow logWindow;
    private static EventMonitorWindow eventMonitor;
    private static ScreenEditor screenEditor;
    private static SettingsWindow settingsDialog;

    static {
        ViewActions.instance = new ViewActions();
        ViewActions.logWindow = null;
        ViewActions.eventMonitor = null;
        ViewActions.settingsDialog = null;
    }

    private ViewActions() {
    }

    private static void initActions() {
        if (ViewActions.actions != null) {
            return;
        }
        // The slots for screenVisualizer and screenEditor stay null unless Constants.hasScreens()
        // is true; createMenu and bindKeys skip null slots.
        actions = new TranslatorAction[ViewAction.count];

        // The menu shortcut plus 3 to 8 reaches project properties, preset properties and the four
        // translator sections; F5 alone toggles the sidebar.
        final KeyStroke shortPP = KeyStroke.getKeyStroke(KeyEvent.VK_3, ToolbarIcons.menuShortcutMask);
        final KeyStroke shortPRP = KeyStroke.getKeyStroke(KeyEvent.VK_4, ToolbarIcons.menuShortcutMask);
        final KeyStroke shortTG = KeyStroke.getKeyStroke(KeyEvent.VK_5, ToolbarIcons.menuShortcutMask);
        final KeyStroke shortTI = KeyStroke.getKeyStroke(KeyEvent.VK_6, ToolbarIcons.menuShortcutMask);
        final KeyStroke shortTR = KeyStroke.getKeyStroke(KeyEvent.VK_7, ToolbarIcons.menuShortcutMask);
        final KeyStroke shortTO = KeyStroke.getKeyStroke(KeyEvent.VK_8, ToolbarIcons.menuShortcutMask);
        final KeyStroke shortTPS = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);

        register(ViewAction.viewProjectProperties, "Project Properties", ToolbarIcons.midiIcon, "Edit Project properties (general settings, MIDI ports, MIDI Router, ...)", shortPP);
        register(ViewAction.viewPresetProperties, "Preset Properties", null, "Edit Preset properties (general settings, default MIDI ports, ...)", shortPRP);

        register(ViewAction.logWindow, "Log Window", ToolbarIcons.logWindowIcon, "Show Log Window [F8]", null);
        register(ViewAction.eventMonitor, "Event Monitor", ToolbarIcons.eventMonitorIcon, "Show Event Monitor", null);
        register(ViewAction.toggleSidePanel, "Properties Sidebar", null, "Show or hide the Properties Sidebar", shortTPS);

        if (Constants.hasScreens()) {
            register(ViewAction.screenVisualizer, "Screen Visualizer", null, "Screen Visualizer", null);
            register(ViewAction.screenEditor, "Screen Editor", null, "Create and edit Screens", null);
        }

        register(ViewAction.viewGeneral, "General", null, "View General Translator settings", shortTG);
        register(ViewAction.viewIncoming, "Incoming", null, "View Incoming Translator settings", shortTI);
        register(ViewAction.viewRules, "Rules", null, "View Rules Translator settings", shortTR);
        register(ViewAction.viewOutgoing, "Outgoing", null, "View Outgoing Translator settings", shortTO);

        register(ViewAction.settingsWindow, "Settings...", ToolbarIcons.settingsIcon, "Show the settings window", null);
        register(ViewAction.midiSettings, "MIDI Ports...", ToolbarIcons.midiIcon, "Show project MIDI port settings", null);
    }

    private static void register(final ViewAction id, final String name, final Icon icon, final String description, final KeyStroke shortcut) {
        // Stores at id.index, the value that bindKeys and performAction map back to a constant.
        ViewActions.actions[id.index] = new TranslatorAction(ViewActions.instance, id.index, name, icon, description, shortcut);
    }

    public static TranslatorAction getAction(final ViewAction id) {
        if (id == null) {
            return null;
        }
        initActions();
        return ViewActions.actions[id.index];
    }

    public static JMenu createMenu() {
        initActions();

        final JMenu menu = new JMenu();
        menu.setText("View");
        menu.setMnemonic('V');

        final JMenu subMenu = new JMenu("Translator");
        // Items are walked in enum order. Log window through preset properties go straight into
        // the menu. Reaching viewGeneral adds a separator and the Translator submenu, and
        // viewGeneral to viewOutgoing go into that submenu. settingsWindow follows a separator,
        // and midiSettings is skipped.
        for (final TranslatorAction a : ViewActions.actions) {
            if (a == null) {
                continue;
            }
            JMenu m = menu;
            if (a.actionIndex == ViewAction.viewGeneral.index) {
                menu.addSeparator();
                menu.add(subMenu);
            }
            // The range test relies on viewGeneral, viewIncoming, viewRules and viewOutgoing being
            // contiguous in the enum; a constant inserted between them would be pulled into the
            // submenu.
            if (a.actionIndex >= ViewAction.viewGeneral.index && a.actionIndex <= ViewAction.viewOutgoing.index) {
                m = subMenu;
            }
            if (a.actionIndex == ViewAction.settingsWindow.index) {
                // On macOS the Settings item is left out entirely, separator included.
                if (Constants.isMacOs()) {
                    continue;
                }
                menu.addSeparator();
            }
            // the MIDI ports action is not listed in the menu
            if (a.actionIndex == ViewAction.midiSettings.index) {
                continue;
            }
            m.add(a.createMenuItem());
        }
        return menu;
    }

    public static void bindKeys(final JComponent c) {
        initActions();
        // Condition 2 is JComponent.WHEN_IN_FOCUSED_WINDOW, so the shortcuts work anywhere inside
        // the component's window.
        final InputMap im = c.getInputMap(2);
        final ActionMap am = c.getActionMap();
        for (final TranslatorAction a : ViewActions.actions) {
            if (a == null) {
                continue;
            }
            final KeyStroke k = (KeyStroke) a.getValue("AcceleratorKey");
            if (k == null) {
                continue;
            }
            // The enum constant name links both maps. For example, the menu shortcut plus 3 maps
            // to "viewProjectProperties" and from there to its action.
            final String s = ViewAction.values()[a.actionIndex].name();
            im.put(k, s);
            am.put(s, a);
        }
    }

    @Override
    public final void performAction(final TranslatorAction action, final ActionEvent e) {
        try {
            // Read once and shared by the row-selection helpers below.
            final TranslatorSelection selection = TranslatorSelection.getInstance();
            switch (ViewAction.values()[action.actionIndex]) {
                case logWindow: {
                    setLogWindowVisible(true);
                    break;
                }

                case eventMonitor: {
                    setEventMonitorVisible(true);
                    break;
                }

                case screenVisualizer: {
                    VisualizerWindow.reopenLast();
                    break;
                }

                case screenEditor: {
                    setScreenEditorVisible(true);
                    break;
                }

                case viewProjectProperties: {
                    showProjectTab();
                    break;
                }

                case viewPresetProperties: {
                    showPresetTab();
                    break;
                }

                case viewGeneral: {
                    // Selects a preset row first, then a translator row, then shows section 0 of
                    // the trigger panel; the three cases below do the same for sections 1, 2 and
                    // 3.
                    selectPresetRow(selection);
                    selectTriggerRow(selection);
                    showTriggerTab();
                    break;
                }

                case viewIncoming: {
                    selectPresetRow(selection);
                    selectTriggerRow(selection);
                    showTab(PanelKind.TRIGGER, 1);
                    break;
                }

                case viewRules: {
                    selectPresetRow(selection);
                    selectTriggerRow(selection);
                    showTab(PanelKind.TRIGGER, 2);
                    break;
                }

                case viewOutgoing: {
                    selectPresetRow(selection);
                    selectTriggerRow(selection);
                    showTab(PanelKind.TRIGGER, 3);
                    break;
                }

                case settingsWindow: {
                    showSettingsDialog(null);
                    break;
                }

                case toggleSidePanel: {
                    // Passes the inverse of editorOpen, so the sidebar flips between open and
                    // closed.
                    MidiTranslator.requireMainFrame().setSidePanelOpen(!MidiTranslator.requireMainFrame().editorOpen);
                    break;
                }

                case midiSettings: {
                    // Same destination as projectDefaultPorts in the MIDI menu.
                    showProjectProperties();
                    break;
                }
            }
        } catch (Throwable t) {
            Constants.logError(this.getClass(), "Error in view actions: " + t.getLocalizedMessage(), t);
            MidiTranslator.showError(null, "executing View|" + action.getValue("Name") + ": ", t);
        }
    }

    public static void showTriggerTab() {
        showTab(PanelKind.TRIGGER, 0);
    }

    public static void showPresetTab() {
        selectPresetRow(TranslatorSelection.getInstance());
        showTab(PanelKind.PRESET, 0);
    }

    public static void showProjectTab() {
        showTab(PanelKind.PROJECT, 0);
    }

    public static void showProjectProperties() {
        // Shows section 1 of the project panel, then selects the project MIDI ports tab.
        showTab(PanelKind.PROJECT, 1);
        MidiTranslator.requireMainFrame().getRightPanel().getProjectMidiPortsTab().setSelected(true, true);
    }

    public static void showPresetProperties() {
        // Like showProjectProperties, but first makes sure a preset row is selected.
        selectPresetRow(TranslatorSelection.getInstance());
        showTab(PanelKind.PRESET, 1);
        MidiTranslator.requireMainFrame().getRightPanel().getPresetMidiPortsTab().setSelected(true, true);
    }

    /**
     * Acts only when no translator is selected. An empty table first triggers
     * EditMenuActions.selectPresetLater(-1), then row 0 is selected.
     */
    private void selectTriggerRow(final TranslatorSelection selection) {
        if (!selection.isTranslatorSelected()) {
            if (TranslatorTable.getInstance().rowCount() == 0) {
                EditMenuActions.selectPresetLater(-1);
            }
            TranslatorTable.getInstance().getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    /**
     * Acts only when no preset is selected. An empty table first gets
     * EditMenuActions.selectNextPreset(), then row 0 is selected.
     */
    private static void selectPresetRow(final TranslatorSelection selection) {
        if (!selection.hasPresetSelected()) {
            if (PresetTable.getInstance().rowCount() == 0) {
                EditMenuActions.selectNextPreset();
            }
            PresetTable.getInstance().getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    /**
     * SHARED resolves to the panel EditState currently shows. The side panel is opened if closed,
     * and the matching table or window gets focus. A non-negative index then selects that panel
     * and scrolls to the section. For example, showTab(TRIGGER, 2) focuses the translator table,
     * selects the trigger panel and calls focusSection(2, false).
     */
    public static void showTab(PanelKind panel, final int index) {
        if (panel == PanelKind.SHARED) {
            panel = EditState.getInstance().currentPanel;
        }
        final MainWindow mainFrame = MidiTranslator.requireMainFrame();
        if (!mainFrame.editorOpen) {
            MidiTranslator.requireMainFrame().setSidePanelOpen(true);
        }
        switch (panel) {
            case PROJECT: {
                ProjectEditWindow.getInstance().requestFocusInWindow();
                break;
            }

            case PRESET: {
                PresetTable.getInstance().requestFocusInWindow();
                break;
            }

            case TRIGGER: {
                TranslatorTable.getInstance().requestFocusInWindow();
                break;
            }
        }
        // A negative index stops after focusing and leaves the edit panel unchanged.
        if (index < 0) {
            return;
        }
        final EditScrollPositions rightPanel = MidiTranslator.requireMainFrame().getRightPanel();
        EditState.getInstance().selectEditPanel(panel);
        // Reads the panel back from EditState after selecting it; a null section panel means no
        // scrolling.
        final ScrollContainer sc = rightPanel.getSectionPanel(EditState.getInstance().currentPanel);
        if (sc != null) {
            sc.focusSection(index, false);
        }
    }

    public static void setLogWindowVisible(final boolean visible) {
        // Hiding a log window that was never created does nothing, so no window is built just to
        // be hidden; hiding an existing one also calls cleanup.
        if (visible || isLogWindowOpen()) {
            getLogWindow().setOpen(visible);
            if (!visible) {
                getLogWindow().cleanup();
            }
        }
    }

    public static boolean isLogWindowOpen() {
        return ViewActions.logWindow != null;
    }

    public static LogWindow getLogWindow() {
        if (ViewActions.logWindow == null) {
            ViewActions.logWindow = new LogWindow();
        }
        return ViewActions.logWindow;
    }

    public static void toggleLogWindow() {
        // Opens when no window exists or it is not shown, and hides it otherwise. For example, an
        // existing, shown window gets setLogWindowVisible(false).
        setLogWindowVisible(!isLogWindowOpen() || !getLogWindow().shown);
    }

    public static void setEventMonitorVisible(final boolean visible) {
        // Same pattern as the log window, without the cleanup step.
        if (visible || isEventMonitorOpen()) {
            getEventMonitor().setOpen(visible);
        }
    }

    public static boolean isEventMonitorOpen() {
        return ViewActions.eventMonitor != null;
    }

    public static EventMonitorWindow getEventMonitor() {
        if (ViewActions.eventMonitor == null) {
            ViewActions.eventMonitor = new EventMonitorWindow();
        }
        return ViewActions.eventMonitor;
    }

    public static void setScreenEditorVisible(final boolean visible) {
        if (visible || isScreenEditorOpen()) {
            getScreenEditor().setOpen(visible);
        }
    }

    public static boolean isScreenEditorOpen() {
        return ViewActions.screenEditor != null;
    }

    public static ScreenEditor getScreenEditor() {
        if (ViewActions.screenEditor == null) {
            ViewActions.screenEditor = new ScreenEditor();
        }
        return ViewActions.screenEditor;
    }

    public static void showSettingsDialog(final String tabName) {
        // The dialog is built once, parented to DialogHelper.findParentWindow(), and reused. Each
        // call picks the named category (null from the Settings action), shows the dialog and then
        // disposes it.
        if (ViewActions.settingsDialog == null) {
            ViewActions.settingsDialog = new SettingsWindow(DialogHelper.findParentWindow());
        }
        ViewActions.settingsDialog.selectCategory(tabName);
        ViewActions.settingsDialog.setVisible(true);
        ViewActions.settingsDialog.dispose();
    }

    public static void hideSettingsDialog() {
        // Closes only a dialog that exists and is visible.
        if (ViewActions.settingsDialog != null && ViewActions.settingsDialog.isVisible()) {
            ViewActions.settingsDialog.close(false);
        }
    }
}
