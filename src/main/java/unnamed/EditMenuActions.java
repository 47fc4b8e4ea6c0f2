package unnamed;

import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;
import com.selrimex.mt.swing.actions.ClipboardTransferPreset;
import com.selrimex.mt.swing.actions.ClipboardTransferTranslator;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Builds the Edit menu, the popup menu of the preset and translator lists and the edit buttons of
 * the tool bar, and carries out their actions on the presets or translators of the list whose edit
 * panel is the current one. Actions live in one array indexed by TreeAction.index.
 */
public final class EditMenuActions implements MenuActionHandler {
    private static TranslatorAction[] actions;
    /**
     * Created in the static initializer, before initActions runs, so register can give it to each
     * action as its handler.
     */
    private static EditMenuActions instance = new EditMenuActions();
    private static FileChooserDialog textFileDialog;

    private EditMenuActions() {
    }

    private static void initActions() {
        // Built once, on first use. Every static entry point that reads actions calls this first.
        if (EditMenuActions.actions != null) {
            return;
        }
        // Every slot must be registered below, because addItems and bindKeyStrokes read each one.
        actions = new TranslatorAction[TreeAction.valueCount];

        // ToolbarIcons.menuShortcutMask is the platform menu modifier mask, as in the other action holders.
        final int m = ToolbarIcons.menuShortcutMask;
        register(TreeAction.newPreset, "New Preset", ToolbarIcons.addPresetIcon, "Add a new preset", KeyStroke.getKeyStroke(KeyEvent.VK_P, m));
        register(TreeAction.newTranslator, "New Translator", ToolbarIcons.addTranslatorIcon, "Add a new translator to the selected preset", KeyStroke.getKeyStroke(KeyEvent.VK_T, m));
        register(TreeAction.cut, "Cut", ToolbarIcons.cutIcon, "Cut the selected presets or translators to the clipboard", KeyStroke.getKeyStroke(KeyEvent.VK_X, m));
        register(TreeAction.copy, "Copy", ToolbarIcons.copyIcon, "Copy the selected presets or translators to the clipboard", KeyStroke.getKeyStroke(KeyEvent.VK_C, m));
        register(TreeAction.paste, "Paste", ToolbarIcons.pasteIcon, "Paste presets or translators from the clipboard", KeyStroke.getKeyStroke(KeyEvent.VK_V, m));
        register(TreeAction.delete, "Delete", ToolbarIcons.deleteIcon, "Delete the selected presets or translators", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        register(TreeAction.duplicate, "Duplicate", ToolbarIcons.duplicateIcon, "Duplicate the selected presets or translators", KeyStroke.getKeyStroke(KeyEvent.VK_D, m));
        register(TreeAction.rename, "Rename", ToolbarIcons.renameIcon, "Rename the selected preset or translator", KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
        register(TreeAction.activate, "Activate", null, "Activate the selected presets or translators", null);
        register(TreeAction.deactivate, "Deactivate", null, "Deactivate the selected presets or translators", null);
        register(TreeAction.mUp, "Move Up", null, "Move the selected presets or translators up", KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.ALT_DOWN_MASK));
        register(TreeAction.mDown, "Move Down", null, "Move the selected presets or translators down", KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.ALT_DOWN_MASK));
        register(TreeAction.mTop, "Move to Top", null, "Move the selected presets or translators to the top", KeyStroke.getKeyStroke(KeyEvent.VK_HOME, KeyEvent.ALT_DOWN_MASK));
        register(TreeAction.mBottom, "Move to Bottom", null, "Move the selected presets or translators to the bottom", KeyStroke.getKeyStroke(KeyEvent.VK_END, KeyEvent.ALT_DOWN_MASK));
        register(TreeAction.saveAsText, "Export As Text...", null, "Export the selected presets or translators as a text file", null);
        register(TreeAction.properties, "Properties", ToolbarIcons.editIcon, "Show the properties of the selected project, preset or translator", null);
    }

    private static void register(final TreeAction id, final String name, final Icon icon, final String description, final KeyStroke shortcut) {
        // The action keeps id.index, which is mapped back through TreeAction.values(), so index
        // must equal the ordinal.
        EditMenuActions.actions[id.index] = new TranslatorAction(EditMenuActions.instance, id.index, name, icon, description, shortcut);
    }

    public static TranslatorAction getAction(final TreeAction id) {
        // A null id gives null without building the actions.
        if (id == null) {
            return null;
        }
        initActions();
        return EditMenuActions.actions[id.index];
    }

    public static JMenu createEditMenu() {
        final JMenu menu = new JMenu();
        menu.setText("Edit");
        menu.setMnemonic('E');
        addItems(menu.getPopupMenu());
        return menu;
    }

    public static JPopupMenu createPopupMenu() {
        final JPopupMenu menu = new JPopupMenu();
        addItems(menu);
        return menu;
    }

    /**
     * Items follow enum order, with a separator before cut, activate, the moves and the export.
     */
    private static void addItems(final JPopupMenu menu) {
        initActions();
        for (final TranslatorAction a : EditMenuActions.actions) {
            if (a.actionIndex == TreeAction.cut.index || a.actionIndex == TreeAction.activate.index
                    || a.actionIndex == TreeAction.mUp.index || a.actionIndex == TreeAction.saveAsText.index) {
                menu.addSeparator();
            }
            menu.add(a.createMenuItem());
        }
    }

    /**
     * Binds the accelerators in the focused map of the given list, so they win over the table's
     * own copy, cut and paste keys. The enum name is the action map key.
     */
    public static void bindKeyStrokes(final JComponent c) {
        initActions();
        // getInputMap() is the WHEN_FOCUSED map, so the keys work only while c has the focus.
        final InputMap im = c.getInputMap();
        final ActionMap am = c.getActionMap();
        for (final TranslatorAction a : EditMenuActions.actions) {
            final KeyStroke k = (KeyStroke) a.getValue("AcceleratorKey");
            if (k == null) {
                continue;
            }
            // Keyed by the enum name, so each list has one binding per action.
            final String s = TreeAction.values()[a.actionIndex].name();
            im.put(k, s);
            am.put(s, a);
        }
    }

    @Override
    public final void performAction(final TranslatorAction action, final ActionEvent e) {
        try {
            // Open name editors are dropped first, so no pending edit is written to a shifted row.
            if (PresetTable.getInstance().isEditing()) {
                PresetTable.getInstance().removeEditor();
            }
            if (TranslatorTable.getInstance().isEditing()) {
                TranslatorTable.getInstance().removeEditor();
            }
            final SelectionTarget target = getFocusTarget();
            final TreeAction id = TreeAction.values()[action.actionIndex];
            switch (id) {
                case newPreset: {
                    // Appends a new preset and starts renaming it.
                    selectTranslatorRow(-1);
                    break;
                }

                case newTranslator: {
                    // Appends a translator to the shown preset, later on the event queue.
                    selectPresetLater(-1);
                    break;
                }

                case cut: {
                    // Cut is copy followed by delete, without the confirmation question.
                    copy(target);
                    delete(target, false);
                    break;
                }

                case copy: {
                    copy(target);
                    break;
                }

                case paste: {
                    // Presets go into the preset list; translators go into the shown preset, after
                    // the selected translators or, from the preset list, at its end.
                    if (target != SelectionTarget.Translator && ClipboardTransferPreset.hasClipboardData()) {
                        insert(SelectionTarget.Preset, ClipboardTransferPreset.readFromClipboard(), insertRow(SelectionTarget.Preset, target));
                    } else if (ClipboardTransferTranslator.hasClipboardData()) {
                        insert(SelectionTarget.Translator, ClipboardTransferTranslator.readFromClipboard(), insertRow(SelectionTarget.Translator, target));
                    }
                    break;
                }

                case delete: {
                    delete(target, true);
                    break;
                }

                case duplicate: {
                    final int[] rows = selectedRows(target);
                    if (rows.length > 0) {
                        // The copies go right after the last selected row, and insert selects
                        // them.
                        insert(target, clipboardData(target, rows), rows[rows.length - 1] + 1);
                    }
                    break;
                }

                case rename: {
                    beginRenaming(target);
                    break;
                }

                case activate: {
                    setActive(target, true);
                    break;
                }

                case deactivate: {
                    setActive(target, false);
                    break;
                }

                case mUp:
                case mDown:
                case mTop:
                case mBottom: {
                    move(target, id);
                    break;
                }

                case saveAsText: {
                    saveAsText(target, e);
                    break;
                }

                case properties: {
                    if (target == SelectionTarget.Preset) {
                        ViewActions.showPresetTab();
                    } else if (target == SelectionTarget.Translator) {
                        ViewActions.showTriggerTab();
                    } else {
                        ViewActions.showProjectTab();
                    }
                    break;
                }
            }
        } catch (Throwable t) {
            // Any failure, in native code or in Swing, is logged and shown, so it does not
            // propagate out of the action handler.
            Constants.logError(this.getClass(), "Error in edit actions: " + t.getLocalizedMessage(), t);
            MidiTranslator.showError(null, "executing Edit|" + action.getValue("Name") + ": ", t);
        }
    }

    /**
     * The list the actions work on follows the current edit panel, which a list sets when it
     * gains the focus.
     */
    private static SelectionTarget getFocusTarget() {
        // Any other panel gives Other, for which the selection-based actions find no rows.
        final PanelKind panel = EditState.getInstance().currentPanel;
        if (panel == PanelKind.TRIGGER) {
            return SelectionTarget.Translator;
        }
        if (panel == PanelKind.PRESET) {
            return SelectionTarget.Preset;
        }
        if (panel == PanelKind.PROJECT) {
            return SelectionTarget.Project;
        }
        return SelectionTarget.Other;
    }

    public static String getFocusDescription() {
        return getFocusTarget().name();
    }

    private static AddRowTable tableOf(final SelectionTarget target) {
        if (target == SelectionTarget.Preset) {
            return PresetTable.getInstance();
        }
        if (target == SelectionTarget.Translator) {
            return TranslatorTable.getInstance();
        }
        return null;
    }

    /**
     * Selected rows in ascending order, without the add row; empty for the project.
     */
    private static int[] selectedRows(final SelectionTarget target) {
        final AddRowTable table = tableOf(target);
        if (table == null) {
            return new int[0];
        }
        final int[] rows = table.getSelectedRows();
        int n = rows.length;
        // the add row is the last row, so only the last selected one can be it
        if (n > 0 && table.isAddRow(rows[n - 1])) {
            n--;
        }
        return Arrays.copyOf(rows, n);
    }

    /**
     * Row after the last selected one when the focus is on that list, else the end of the list.
     */
    private static int insertRow(final SelectionTarget list, final SelectionTarget focus) {
        final int[] rows = selectedRows(list);
        // Selected rows 2 and 4 in the focused list give 5; when the list is not focused, the
        // result is its row count.
        return list == focus && rows.length > 0 ? rows[rows.length - 1] + 1 : tableOf(list).rowCount();
    }

    private static ArrayList clipboardData(final SelectionTarget target, final int[] rows) {
        final ArrayList data = new ArrayList();
        for (final int row : rows) {
            if (target == SelectionTarget.Preset) {
                data.add(PresetJNI.getClipboardData(row));
            } else {
                // Translator rows are always read from the preset shown in the translator list.
                data.add(TranslatorJNI.getClipboardData(TranslatorTable.getInstance().presetIndex, row));
            }
        }
        return data;
    }

    private static ArrayList<String> textLines(final SelectionTarget target, final int[] rows) {
        final ArrayList<String> lines = new ArrayList<String>();
        for (final int row : rows) {
            if (target == SelectionTarget.Preset) {
                lines.addAll(Arrays.asList(PresetJNI.exportAsText(row)));
            } else {
                lines.addAll(Arrays.asList(TranslatorJNI.exportAsText(TranslatorTable.getInstance().presetIndex, row)));
            }
        }
        return lines;
    }

    private static void copy(final SelectionTarget target) {
        final int[] rows = selectedRows(target);
        if (rows.length == 0) {
            return;
        }
        // The clipboard gets the text form together with the engine data, one entry per row.
        final String text = String.join("\n", textLines(target, rows));
        if (target == SelectionTarget.Preset) {
            new ClipboardTransferPreset(text, clipboardData(target, rows)).copyToClipboard();
        } else {
            new ClipboardTransferTranslator(text, clipboardData(target, rows)).copyToClipboard();
        }
    }

    /**
     * Adds the clipboard arrays as presets, or as translators of the shown preset, from row at on,
     * and selects the added rows.
     */
    private static void insert(final SelectionTarget target, final ArrayList list, final int at) {
        // p below 0 means no preset is shown, and then no translator is added.
        final int p = TranslatorTable.getInstance().presetIndex;
        int end = at;
        for (final Object data : list) {
            // end advances only for entries the engine accepted, so a refused entry leaves no gap.
            // Three entries at row 5 with one refused fill rows 5 and 6.
            if (target == SelectionTarget.Preset ? PresetJNI.addFromClipboardData((String[]) data, end)
                    : p >= 0 && TranslatorJNI.addFromClipboardData(p, (String[]) data, end)) {
                end++;
            }
        }
        // When nothing was added, nothing is reloaded or marked as changed.
        if (end > at) {
            reload(target, at, end - 1);
        }
    }

    private static void delete(final SelectionTarget target, final boolean ask) {
        final int[] rows = selectedRows(target);
        if (rows.length == 0) {
            return;
        }
        final boolean preset = target == SelectionTarget.Preset;
        final int p = TranslatorTable.getInstance().presetIndex;
        if (ask) {
            DialogKind kind;
            String name = null;
            if (rows.length > 1) {
                kind = preset ? DialogKind.deleteSelectedPresetQuestion : DialogKind.deleteSelectedTranslatorsQuestion;
            } else if (preset) {
                kind = DialogKind.deletePresetQuestion;
                name = PresetJNI.getPresetName(rows[0]);
            } else {
                kind = DialogKind.deleteTranslatorQuestion;
                name = TranslatorJNI.getTranslatorName(p, rows[0]);
            }
            if (DialogHelper.getInstance().showMessage(kind, name) != JOptionPane.YES_OPTION) {
                return;
            }
        }
        // From the last row up, so the rows still to delete keep their index.
        for (int i = rows.length - 1; i >= 0; i--) {
            if (preset) {
                // The table row is removed only when the engine deleted the preset.
                if (PresetJNI.deletePreset(rows[i])) {
                    PresetTable.getInstance().removePresetAt(rows[i]);
                }
            } else {
                TranslatorJNI.deleteTranslator(p, rows[i]);
            }
        }
        // Selects the row now at the first deleted index, or the new last row. Deleting rows 3 and
        // 4 of 5 leaves 3 rows and selects row 2. With no rows left this gives -1.
        final int row = Math.min(rows[0], (preset ? PresetJNI.getPresetCount() : TranslatorJNI.getTranslatorCount(p)) - 1);
        reload(target, row, row);
        EditState.getInstance().fireEvent(preset ? UpdateEvent.PRESET_DELETED : UpdateEvent.TRANSLATOR_DELETED);
    }

    /**
     * The selected rows end up as one block: one row up or down from the first selected row, or
     * at the top or bottom.
     */
    private static void move(final SelectionTarget target, final TreeAction how) {
        final int[] rows = selectedRows(target);
        final int n = rows.length;
        if (n == 0) {
            return;
        }
        final int count = tableOf(target).rowCount();
        // mDown with rows 2, 3 and 4 of 10 gives 3. mBottom gives count, which the next line
        // clamps to count - n = 7.
        int to = how == TreeAction.mUp ? rows[0] - 1 : how == TreeAction.mDown ? rows[0] + 1 : how == TreeAction.mTop ? 0 : count;
        to = Math.max(0, Math.min(to, count - n));
        // The rows already form one block at the target, so nothing moves.
        if (to == rows[0] && rows[n - 1] == to + n - 1) {
            return;
        }
        // Rows moving down go first, from the last one, then rows moving up, from the first one,
        // so no move shifts a row that is still to be moved.
        for (int i = n - 1; i >= 0; i--) {
            if (rows[i] < to + i) {
                moveRow(target, rows[i], to + i);
            }
        }
        for (int i = 0; i < n; i++) {
            if (rows[i] > to + i) {
                moveRow(target, rows[i], to + i);
            }
        }
        // Selects the block at its new place.
        reload(target, to, to + n - 1);
    }

    private static void moveRow(final SelectionTarget target, final int from, final int to) {
        if (target == SelectionTarget.Preset) {
            PresetJNI.movePreset(from, to);
        } else {
            TranslatorJNI.moveTranslator(TranslatorTable.getInstance().presetIndex, from, to);
        }
    }

    /**
     * Reloads the list after its rows changed, selects first to last and marks the project
     * changed.
     */
    private static void reload(final SelectionTarget target, final int first, final int last) {
        if (target == SelectionTarget.Preset) {
            PresetTable.getInstance().refreshPresets(0, -1);
            PresetTable.getInstance().selectPreset(first, last, true);
        } else {
            final TranslatorTable tt = TranslatorTable.getInstance();
            tt.loadTranslators(tt.presetIndex, true, first);
            tt.selectRange(first, last);
            EditState.getInstance().fireEvent(UpdateEvent.TRANSLATOR_SELECTED);
        }
        // Every caller of reload has changed the rows, so unsaved changes are marked here.
        EditState.getInstance().setUnsavedChanges(true);
    }

    /**
     * One selected preset is saved by the engine; several presets or translators are written as
     * their text lines. Without a selection the project is exported.
     */
    private static void saveAsText(final SelectionTarget target, final ActionEvent e) throws IOException {
        final int[] rows = selectedRows(target);
        if (rows.length == 0) {
            if (target == SelectionTarget.Project) {
                // Without a selection only the project target exports; an empty selection in the
                // preset or translator list does nothing.
                AppController.getAction(ProjectAction.saveProjectAsText).actionPerformed(e);
            }
            return;
        }
        final boolean preset = target == SelectionTarget.Preset;
        // One chooser is kept for later exports, so its filter is set only once.
        if (textFileDialog == null) {
            textFileDialog = new FileChooserDialog("Export As Text");
            textFileDialog.setFileFilter(AppController.createTextFilter());
        }
        textFileDialog.setDirectory(AppController.getProjectDirectory());
        // The suggested name is the first selected row's name plus ".txt".
        textFileDialog.setFileName((preset ? PresetJNI.getPresetName(rows[0]) : TranslatorJNI.getTranslatorName(TranslatorTable.getInstance().presetIndex, rows[0])) + ".txt");
        // Any result other than 0 ends the export.
        if (textFileDialog.showSaveDialog(DialogHelper.findParentWindow()) != 0) {
            return;
        }
        String fn = textFileDialog.getSelectedFile().getAbsolutePath();
        // The check is case-sensitive: "notes" becomes "notes.txt", and "notes.TXT" becomes
        // "notes.TXT.txt".
        if (!fn.endsWith(".txt")) {
            fn += ".txt";
        }
        // The overwrite question comes after the extension is added, so it checks the file that
        // will actually be written.
        if (new File(fn).exists() && DialogHelper.getInstance().showMessage(DialogKind.overrideFileQuestion, null) != JOptionPane.YES_OPTION) {
            return;
        }
        if (preset && rows.length == 1) {
            PresetJNI.savePresetAsTextFile(fn, rows[0]);
        } else {
            // Files.write uses UTF-8 and the platform line separator, and replaces an existing
            // file.
            Files.write(Paths.get(fn), textLines(target, rows));
        }
    }

    /**
     * Sets the active state of the selected presets or translators, for the check boxes and the
     * activate/deactivate actions.
     */
    public static void setActive(final SelectionTarget target, final boolean active) {
        final int[] rows = selectedRows(target);
        if (rows.length == 0) {
            return;
        }
        if (target == SelectionTarget.Preset) {
            for (final int row : rows) {
                PresetJNI.setPresetActive(row, active);
                PresetTable.getInstance().refreshPreset(row);
            }
            EditState.getInstance().fireEvent(UpdateEvent.PRESET_STATE_CHANGED);
        } else {
            final TranslatorTable tt = TranslatorTable.getInstance();
            for (final int row : rows) {
                TranslatorJNI.setTranslatorEnabled(tt.presetIndex, row, active);
                tt.refreshTranslator(row);
            }
            EditState.getInstance().refreshEditPanel();
        }
        EditState.getInstance().setUnsavedChanges(true);
    }

    /**
     * Starts editing the name of the lead selected preset or translator.
     */
    public static void beginRenaming(final SelectionTarget target) {
        final AddRowTable table = tableOf(target);
        if (table == null) {
            return;
        }
        final int row = table.getLeadRowIndex();
        // No lead row (-1) or the add row starts no edit.
        if (row >= 0 && !table.isAddRow(row)) {
            table.scrollToRow(row);
            // column 1 is the name column in both lists
            table.editCellAt(row, 1);
        }
    }

    /**
     * Inserts a new preset at the given row (-1 appends) and starts renaming it once pending GUI
     * events are done. Used by the add row and the row's plus icon of the preset list.
     */
    public static void selectTranslatorRow(final int row) {
        PresetTable.getInstance().requestFocusInWindow();
        PresetTable.getInstance().insertPresetAt(row);
        SwingUtilities.invokeLater(new PresetSelectTask());
    }

    /**
     * Queues adding a translator at the given row (-1 appends) to the shown preset, which is then
     * renamed. Used by the add row and the row's plus icon of the translator list.
     */
    public static void selectPresetLater(final int row) {
        SwingUtilities.invokeLater(new SelectItemTask(row));
    }

    /**
     * With no presets, adds one and selects it.
     */
    public static void selectNextPreset() {
        PresetTable.getInstance().addNewPreset();
    }
}
