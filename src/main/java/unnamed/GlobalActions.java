/*
 * Binds window-wide keyboard shortcuts that step the selection through presets and translators and
 * move focus between the main sections. install builds one TranslatorAction per GlobalAction on
 * its first call and keeps them in a static array indexed by ordinal. It then maps each
 * accelerator to the enum name in the given component's WHEN_IN_FOCUSED_WINDOW input map, and maps
 * that name to the action in the component's action map. Every action carries the one shared
 * handler instance, whose performAction turns the action index back into the enum constant and
 * dispatches on it. Selection state is read from the TranslatorSelection singleton, changes are
 * pushed through the preset and translator tables, and any error is logged and shown rather than
 * rethrown.
 */
package unnamed;

import static com.selrimex.mt.swing.Constants.logDebug;
import static com.selrimex.mt.swing.Constants.logError;
import static unnamed.GlobalAction.*;

import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.MidiTranslator;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public final class GlobalActions implements MenuActionHandler {
    /**
     * Created by the first install call and shared by all later calls; slot i holds the action for
     * the GlobalAction with ordinal i.
     */
    private static TranslatorAction[] actions;

    private GlobalActions() {
    }

    /**
     * The only instance; it is the handler every action calls back into.
     */
    private static final GlobalActions INSTANCE = new GlobalActions();

    /**
     * Uses the constant's name as the action name, with no icon or description, and stores the
     * action at the constant's index so performAction can map it back.
     */
    private static void register(GlobalAction task, KeyStroke accelerator) {
        String name = task.name();
        Icon icon = null;
        actions[task.index] = new TranslatorAction(INSTANCE, task.index, name, icon, null, accelerator);
    }

    public static void install(JComponent rootPane) {
        // The array and the look and feel changes below are set up once; later calls for other
        // components only add bindings.
        if (actions == null) {
            actions = new TranslatorAction[GlobalAction.COUNT];

            // ToolbarIcons.menuShortcutMask is used here as a modifier mask, so these accelerators use
            // whatever modifier bits that value holds.
            register(nextTranslator, KeyStroke.getKeyStroke(KeyEvent.VK_N, ToolbarIcons.menuShortcutMask));
            register(prevTranslator, KeyStroke.getKeyStroke(KeyEvent.VK_M, ToolbarIcons.menuShortcutMask));
            register(nextPreset, KeyStroke.getKeyStroke(KeyEvent.VK_N, ToolbarIcons.menuShortcutMask | KeyEvent.SHIFT_DOWN_MASK));
            register(prevPreset, KeyStroke.getKeyStroke(KeyEvent.VK_M, ToolbarIcons.menuShortcutMask | KeyEvent.SHIFT_DOWN_MASK));

            register(focusProject, KeyStroke.getKeyStroke(KeyEvent.VK_0, ToolbarIcons.menuShortcutMask));
            register(focusPresetList, KeyStroke.getKeyStroke(KeyEvent.VK_1, ToolbarIcons.menuShortcutMask));
            register(focusTranslatorList, KeyStroke.getKeyStroke(KeyEvent.VK_2, ToolbarIcons.menuShortcutMask));
            // The function-key bindings carry no modifier, so a bare F7, F8 or F6 press fires
            // them.
            register(focusProperties, KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
            register(toggleLogWindow, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
            register(focusLogWindow, KeyStroke.getKeyStroke(KeyEvent.VK_F8, ToolbarIcons.menuShortcutMask));
            register(cycleSections1, KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
            // F6 and Alt+back quote are two keystrokes for the same section cycle.
            register(cycleSections2, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_QUOTE, KeyEvent.ALT_DOWN_MASK));

            // Swing asks the bindings of the focused component and its ancestors before the
            // window's: its split panes take F6 (toggleFocus) and F8 (startResize), its tables F8
            // (focusHeader). Those are taken out of the shared look and feel maps, so F6 and F8
            // reach the program's bindings below.
            for (String swingMap : new String[] {"SplitPane.ancestorInputMap", "Table.ancestorInputMap"}) {
                ((InputMap) UIManager.get(swingMap)).remove(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
                ((InputMap) UIManager.get(swingMap)).remove(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0));
            }
        }

        // A shortcut bound in the window-wide map fires from any focused component in the window
        // that does not claim the key itself.
        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = rootPane.getActionMap();
        for (TranslatorAction action : actions) {
            if (action != null) {
                KeyStroke accel = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
                if (accel != null) {
                    // The enum name links the input map to the action map, so the same string must
                    // go into both puts.
                    String actionName = GlobalAction.values()[action.actionIndex].name();
                    inputMap.put(accel, actionName);
                    actionMap.put(actionName, action);
                }
            }
        }
    }

    @Override
    public final void performAction(TranslatorAction action, ActionEvent e) {
        try {
            // actionIndex was set from the constant's index in register, so indexing values()
            // recovers the constant.
            switch (GlobalAction.values()[action.actionIndex]) {
                case nextTranslator: {
                    stepTranslator(1);
                    break;
                }
                case prevTranslator: {
                    stepTranslator(-1);
                    break;
                }
                case nextPreset: {
                    stepPreset(1, true);
                    break;
                }
                case prevPreset: {
                    stepPreset(-1, true);
                    break;
                }
                case focusProject: {
                    ProjectEditWindow.getInstance().requestFocusInWindow();
                    break;
                }
                case focusPresetList: {
                    PresetTable.getInstance().requestFocusInWindow();
                    break;
                }
                case focusTranslatorList: {
                    TranslatorTable.getInstance().requestFocusInWindow();
                    break;
                }
                case focusProperties: {
                    // Called for its side effect of focusing the visible properties section; the
                    // boolean result is not needed here.
                    isTranslatorPanelVisible();
                    break;
                }
                case toggleLogWindow: {
                    ViewActions.toggleLogWindow();
                    break;
                }
                case focusLogWindow: {
                    // The log window is made visible first so that its text area can take focus.
                    ViewActions.setLogWindowVisible(true);
                    ViewActions.getLogWindow().getTextArea().requestFocusInWindow();
                    break;
                }
                case cycleSections1:
                case cycleSections2: {
                    TranslatorSelection selection = TranslatorSelection.getInstance();
                    // Cycle order is project, preset table, translator table, properties section,
                    // then back to the project. The properties step is skipped when that section
                    // cannot take focus, and any other state starts again at the project.
                    if (selection.isProjectTableActive()) {
                        PresetTable.getInstance().requestFocusInWindow();
                    } else if (selection.isPresetTableActive()) {
                        TranslatorTable.getInstance().requestFocusInWindow();
                    } else if (selection.isTranslatorTableActive()) {
                        if (isTranslatorPanelVisible()) {
                            // focus went to the properties panel
                        } else {
                            ProjectEditWindow.getInstance().requestFocusInWindow();
                        }
                    } else {
                        ProjectEditWindow.getInstance().requestFocusInWindow();
                    }
                    break;
                }
            }
        } catch (Throwable e1) {
            // Catching Throwable keeps a failing shortcut from escaping into the event thread; the
            // error is logged and then reported to the user with the action's name.
            logError(getClass(), "Error in global actions: " + e1.getLocalizedMessage(), e1);
            MidiTranslator.showError(null, "executing Global|" + action.getValue(Action.NAME) + ": ", e1);
        }
    }

    /**
     * Besides checking, this moves focus. It returns true only when the right panel is visible,
     * the selection that the current panel kind needs exists, the section is present and visible,
     * and that section's focusContent call returns true.
     */
    private boolean isTranslatorPanelVisible() {
        EditScrollPositions content = MidiTranslator.requireMainFrame().getRightPanel();
        if (!content.isVisible()) {
            return false;
        }

        EditState state = EditState.getInstance();
        PanelKind panelType = state.currentPanel;

        TranslatorSelection model = TranslatorSelection.getInstance();
        // A trigger panel needs a selected translator and a preset panel needs a selected preset;
        // otherwise no focus is attempted and false is returned.
        if (panelType == PanelKind.TRIGGER && !model.isTranslatorSelected()) {
            return false;
        }
        if (panelType == PanelKind.PRESET && !model.hasPresetSelected()) {
            return false;
        }

        // A null section for this panel kind is treated like a hidden one.
        ScrollContainer scrollPanel = content.getSectionPanel(panelType);
        if (scrollPanel != null && scrollPanel.isVisible()) {
            return scrollPanel.focusContent();
        }
        return false;
    }

    /**
     * Moves the translator selection by dir within the current preset. Running off the first or
     * last translator crosses into the neighbouring presets, wrapping past either end. Nothing
     * happens without a selected preset.
     */
    private void stepTranslator(int dir) {
        TranslatorSelection sel = TranslatorSelection.getInstance();
        if (sel.hasPresetSelected()) {
            PresetTable presetTable = PresetTable.getInstance();
            int presetCount = presetTable.rowCount();
            TranslatorTable translatorTable = TranslatorTable.getInstance();
            int currPresetIx;
            int currTransIx;
            // numTrans starts as the current preset's translator count, taken from the table; the
            // backward branch overwrites it with the count of the preset it lands on.
            int numTrans = translatorTable.rowCount();
            {
                currPresetIx = sel.presetIndex;
                currTransIx = sel.translatorIndex;
                currTransIx += dir;
                // Example: current preset 2 at translator 0, dir -1. The index becomes -1, the
                // loop finds preset 1 with 0 translators and then preset 0 with 3, so the result
                // is preset 0, translator 2.
                if (currTransIx < 0) {
                    // move back to the last translator of the previous preset that has any
                    int i = 0;
                    // The loop runs at most presetCount times, so each preset is tried once, the
                    // current one last; if only the current preset has translators, the selection
                    // lands back on its last translator.
                    for (; i < presetCount; i++) {
                        currPresetIx--;
                        if (currPresetIx < 0) {
                            currPresetIx = presetCount - 1;
                        }
                        numTrans = TranslatorJNI.getTranslatorCount(currPresetIx);
                        if (numTrans > 0) {
                            break;
                        }
                    }
                    currTransIx = numTrans - 1;
                } else if (currTransIx >= numTrans) {
                    // move on to the first translator of the next preset that has any
                    int i = 0;
                    // With 3 presets and preset 1 at its last translator, dir 1 tries presets 2,
                    // 0, then 1; the first with translators gets translator 0, and landing back on
                    // preset 1 selects its first translator.
                    for (; i < presetCount; i++) {
                        currPresetIx++;
                        if (currPresetIx >= presetCount) {
                            currPresetIx = 0;
                        }
                        // Counts for the other presets are read from TranslatorJNI by preset index
                        // rather than from the translator table.
                        int currMatchCnt = TranslatorJNI.getTranslatorCount(currPresetIx);
                        logDebug(getClass(), "NextTranslator: currCount: " + currMatchCnt);
                        if (currMatchCnt > 0) {
                            break;
                        }
                    }
                    currTransIx = 0;
                }
            }

            // A changed preset makes the preset table switch presets and pass along the translator
            // index to select; within the same preset, only the translator table's selection
            // moves.
            if (currPresetIx != sel.presetIndex) {
                PresetTable.getInstance().updatePresetRange(currPresetIx, currPresetIx, true, currTransIx);
            } else {
                TranslatorTable.getInstance().selectRange(currTransIx, currTransIx);
            }
        }
    }

    /**
     * Moves the preset selection by dir and always wraps around the ends; nothing happens without
     * a selected preset or with an empty preset table.
     */
    private void stepPreset(int dir, boolean wrapAround) {
        TranslatorSelection sel = TranslatorSelection.getInstance();
        if (sel.hasPresetSelected()) {
            PresetTable presetTable = PresetTable.getInstance();
            int presetCount = presetTable.rowCount();
            if (presetCount == 0) {
                return;
            }
            {
                int currPresetIx = sel.presetIndex;
                int targetPresetIx = currPresetIx;
                targetPresetIx += dir;

                // These loops bring any offset back into 0..presetCount-1. With 5 presets, index 0
                // and dir -1 gives -1, which becomes 4; index 4 and dir 1 gives 5, which becomes
                // 0.
                while (targetPresetIx < 0) {
                    targetPresetIx += presetCount;
                }
                while (targetPresetIx >= presetCount) {
                    targetPresetIx -= presetCount;
                }

                if (targetPresetIx >= 0 && targetPresetIx < presetCount) {
                    // Passes -1 where stepTranslator passes the translator to select, so no
                    // particular translator index is given.
                    PresetTable.getInstance().updatePresetRange(targetPresetIx, targetPresetIx, true, -1);
                }
            }
        }
    }
}
