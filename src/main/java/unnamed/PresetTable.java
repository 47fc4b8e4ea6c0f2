/*
 * Singleton table of the project's presets: column 0 holds an active flag, column 1 an
 * index-prefixed name, and a trailing add row is managed by the base table. Rows are built from
 * the native preset layer. loadPresets fills them from a flat array of flags and names, and
 * refreshPresets and refreshPreset reread single presets. Adding a preset goes through PresetJNI
 * before the affected rows are reread and the new preset is selected. Selection changes reload the
 * translator table for the lead row and fire EditState events, which are held off during
 * programmatic selection. Name edits must be non-empty and unique before the native rename is
 * called.
 */
package unnamed;

import com.selrimex.mt.jni.PresetJNI;
import com.selrimex.mt.swing.Constants;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;

/*
 * The preset table lists the presets of the project, each row with an
 * active check box and the preset name.
 */
public final class PresetTable extends AddRowTable implements MouseListener {
    /**
     * Created lazily on the first getInstance call.
     */
    private static PresetTable instance;
    /**
     * The constructor maps the base class's valueColumn and buttonColumn onto these two column
     * indices.
     */
    private int checkColumn = 0;
    private int nameColumn = 1;
    int lastRow = -1;

    public static PresetTable getInstance() {
        if (instance == null) {
            instance = new PresetTable();
        }
        return instance;
    }

    private PresetTable() {
        super(PanelKind.PRESET, new PropertyTableModel());
        // Columns must exist before the column model is read below, since both columns are fetched
        // from it by index.
        model.addColumn(" ");
        model.addColumn("Name");
        DefaultTableColumnModel cols = (DefaultTableColumnModel) this
                .getColumnModel();
        valueColumn = cols.getColumn(checkColumn);
        buttonColumn = cols.getColumn(nameColumn);
        setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
        valueColumn.setPreferredWidth(20);
        valueColumn.setResizable(false);
        buttonColumn.setResizable(false);
        addMouseListener(this);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        EditMenuActions.bindKeyStrokes(this);
        // Space toggles the active state of the first selected preset.
        bindKey(KeyEvent.VK_SPACE, 0, "toggleActive", new ToggleActiveAction2(
                this));
        loadIcons();
        setAddRow(true, "[Add Preset]");
        // No presets are loaded yet, so the add row starts at index 0.
        ensureAddRow(0);
    }

    @Override
    protected final void configureEnclosingScrollPane() {
        // prevents parent scrollpane from showing header
    }

    @Override
    protected final void onSelectionChanged(ListSelectionEvent e) {
        EditState e_ = EditState.getInstance();
        e_.fireEvent(UpdateEvent.PRESET_SELECTED);
        TranslatorTable tt = TranslatorTable.getInstance();
        tt.loadTranslators(this.getLeadRowIndex(), false, -1);
    }

    public final void selectPreset(int firstRow, int lastRow,
            boolean loadTranslators) {
        updatePresetRange(firstRow, lastRow, loadTranslators, -1);
    }

    public final void updatePresetRange(int firstRow, int lastRow,
            boolean loadTranslators, int translatorCount) {
        EditState e = EditState.getInstance();
        e.setUpdatesEnabled(false);
        try {
            selectRange(firstRow, lastRow);
            if (loadTranslators) {
                TranslatorTable tt = TranslatorTable.getInstance();
                tt.loadTranslators(-1, true, translatorCount);
            }
        } finally {
            e.setUpdatesEnabled(true);
        }
        e.fireEvent(UpdateEvent.PRESET_SELECTED);
        if (loadTranslators) {
            e.fireEvent(UpdateEvent.TRANSLATOR_SELECTED);
        }
    }

    public final void addNewPreset() {
        insertPresetAt(-1);
    }

    public final void insertPresetAt(int index) {
        addPresetAt(index, nextPresetName());
    }

    /**
     * Open editors in both tables are dropped before the native insert. A negative result means
     * nothing was added and nothing changes. Otherwise rows from the new index to the end are
     * reread, since later presets shift down, and the new preset is selected with its translators
     * loaded.
     */
    private void addPresetAt(int presetIndex, String name) {
        if (isEditing()) {
            removeEditor();
        }
        TranslatorTable tt = TranslatorTable.getInstance();
        if (tt.isEditing()) {
            tt.removeEditor();
        }
        int newPresetIndex = PresetJNI.addPreset(presetIndex, name);
        if (newPresetIndex >= 0) {
            refreshPresets(newPresetIndex, -1);
            selectPreset(newPresetIndex, newPresetIndex, true);
            EditState.getInstance().setUnsavedChanges(true);
        }
    }

    private Object[] buildRow(boolean active, String name, int rowIndex) {
        // The name cell holds the label produced by indexedLabel for the row, not the bare name.
        return new Object[] { active, indexedLabel(rowIndex, name) };
    }

    public final void refreshPreset(int rowIndex) {
        boolean active = PresetJNI.isPresetActive(rowIndex);
        String name = PresetJNI.getPresetName(rowIndex);
        setRowValues(rowIndex, active, name);
    }

    /**
     * A null name or a negative row leaves the table untouched. Existing rows have their cells
     * overwritten, and a row at or past the current count is appended as the new last row.
     */
    private void setRowValues(int rowIndex, boolean active, String name) {
        if (name == null) {
            return;
        }
        Object[] presetInfo = buildRow(active, name, rowIndex);
        if (rowIndex < 0) {
            return;
        }
        if (rowIndex < rowCount()) {
            //set just the values
            for (int i = 0; i < presetInfo.length; i++) {
                model.setValueAt(presetInfo[i], rowIndex, i);
            }
        } else {
            while (rowIndex < rowCount() - 1) {
                model.insertRow(rowCount(), (Object[]) null);
            }
            model.insertRow(rowCount(), presetInfo); //append
        }
    }

    /**
     * The range is normalized before rereading: a negative endRow means the last preset, a
     * reversed range is swapped, and both ends are clamped to the preset count. With 4 presets,
     * (3, 1) becomes 1..3 and (2, -1) becomes 2..3.
     */
    public final void refreshPresets(int beginRow, int endRow) {
        int presetCount = PresetJNI.getPresetCount();
        if (endRow < 0) {
            endRow = presetCount - 1;
        }
        if (beginRow > endRow) {
            int swapInt = endRow;
            endRow = beginRow;
            beginRow = swapInt;
        }
        //Out of range?
        if (endRow >= presetCount) {
            endRow = presetCount - 1;
        }
        if (beginRow < 0) {
            beginRow = 0;
        }
        for (int i = beginRow; i <= endRow; i++) {
            refreshPreset(i);
        }
        ensureAddRow(presetCount);
    }

    @Override
    public final void onEvent(UpdateEvent e) {
        super.onEvent(e);
        UpdateEvent e_ = e;
        if (e_ == UpdateEvent.PRESET_STATE_CHANGED) {
            ensureAddRow(PresetJNI.getPresetCount());
        } else if (e_ == UpdateEvent.PRESET_RENAMED_FROM_PROPERTIES) {
            refreshPreset(getLeadRowIndex());
        }
    }

    public final String presetNameAt(int rowIndex) {
        // Returns the stored cell value; negative rows and the add row give an empty string.
        if ((rowIndex >= 0) && !isAddRow(rowIndex)) {
            return (String) model.getValueAt(rowIndex, nameColumn);
        } else {
            return "";
        }
    }

    public final void removePresetAt(int rowIndex) {
        // Removes only the table row, with EditState updates off during the removal; negative rows
        // and the add row are ignored.
        if ((rowIndex >= 0) && !isAddRow(rowIndex)) {
            EditState e = EditState.getInstance();
            e.setUpdatesEnabled(false);
            try {
                model.removeRow(rowIndex);
            } finally {
                e.setUpdatesEnabled(true);
            }
        }
    }

    public final int loadPresets(String[] values) {
        // values alternates an active flag and a name, so its length must be even. {flagA, "A",
        // flagB, "B"} gives two rows, each flag judged by isTrueValue. The first preset is then
        // selected with translators loaded, and the number of rows filled is returned.
        if ((values.length % 2) != 0) {
            throw new RuntimeException(
                    "internal error! Not the correct count of values @see MTHighLevel.cpp::openProject");
        }
        int presetCount = values.length / 2;
        model.setRowCount(presetCount);
        int realRowIndex = 0;
        for (int i = 0; i < values.length; i += 2) {
            boolean active = isTrueValue(values[i]);
            setRowValues(realRowIndex, active, values[i + 1]);
            realRowIndex++;
        }
        if (realRowIndex > 0) {
            //select and load first preset
            selectPreset(0, 0, true);
        }
        ensureAddRow(PresetJNI.getPresetCount());
        return realRowIndex;
    }

    /**
     * Finds the highest suffix in use, reading each row's name without its index prefix, or the
     * raw name when stripping gives null. A name ending in "New Preset" counts as 0, "New (n)
     * Preset" counts as n, and no match leaves -1. The result is "New Preset" for -1, "New (2)
     * Preset" for 0 and "New (n+1) Preset" otherwise, so "New Preset" plus "New (3) Preset" yields
     * "New (4) Preset".
     */
    private String nextPresetName() {
        String baseName = "New Preset";
        PresetTable table = this;
        int rgt = -1;
        int rowCount = table.rowCount();
        for (int i = 0; i < rowCount; i++) {
            String value = table
                    .stripIndexPrefix(table.presetNameAt(i));
            if (value == null) {
                value = table.presetNameAt(i);
            }
            int rgt_ = -1;
            if (value.endsWith(baseName)) {
                rgt_ = 0;
            } else if (value.matches("New .[0-9]+. Preset")) {
                int j = value.indexOf(")", "New (".length());
                if (j != -1) {
                    String s = value.substring("New (".length(), j);
                    rgt_ = Integer.valueOf(s);
                }
            }
            if (rgt_ > rgt) {
                rgt = rgt_;
            }
        }
        String name = "";
        if (rgt == -1) {
            name = baseName;
        } else if (rgt == 0) {
            name = "New (2) Preset";
        } else if (rgt > 0) {
            name = "New (" + (rgt + 1) + ") Preset";
        }
        return name;
    }

    @Override
    public final void editingStopped(ChangeEvent e) {
        TableCellEditor editor = getCellEditor();
        int editRow = -1;
        if (editor != null) {
            boolean onNameColumn = editingColumn == nameColumn;
            PresetTable thiz = this;
            if (editingRow < thiz.rowCount()) {
                editRow = editingRow;
                if (onNameColumn) {
                    String name = (String) editor.getCellEditorValue();
                    name = name.trim();
                    boolean valid = !name.isEmpty();
                    if (valid) {
                        //check if name is unique
                        for (int i = 0; i < thiz.rowCount(); i++) {
                            if (i != editRow
                                    && name.equals(PresetJNI.getPresetName(i))) {
                                valid = false;
                                break;
                            }
                        }
                    }
                    if (!valid) {
                        String errorMsg = "'"
                                + name
                                + "' is not a valid preset name. Preset names must be unique."
                                + "\nPlease edit this name or press Cancel to revert the preset name.";
                        boolean keepEditing = DialogHelper
                                .showError(errorMsg);
                        if (keepEditing) {
                            return;
                        }
                        //cancel editing
                        removeEditor();
                        return; //<-- status is cleared
                    }
                }
            }
        }
        //apply edit
        super.editingStopped(e);
        // After the base class commits, the cell's trimmed text goes to the native rename. A
        // successful rename marks the project unsaved, fires the rename event and shows the preset
        // panel. The cell is then rewritten with the index-prefixed label either way.
        if (editRow >= 0) {
            String name = this.presetNameAt(editRow).trim();
            if (PresetJNI.renamePreset(editRow, name)) {
                //name was changed... 
                Constants
                        .logDebug(getClass(), "Renamed index " + editRow + " to "
                                + name);
                EditState e_ = EditState.getInstance();
                e_.setUnsavedChanges(true);
                e_.fireEvent(UpdateEvent.PRESET_RENAMED_FROM_LIST);
                e_.selectEditPanel(PanelKind.PRESET);
            }
            String indexedName = indexedLabel(editRow, name);
            setValueAt(indexedName, editRow, nameColumn);
        }
    }

    protected final void activateRow(int row) {
        // A negative row means the first selected row. With no selection, or on the add row, the
        // preset counts as inactive, so the request is to activate it; otherwise the request is
        // the opposite of the check value. The add row also clears the translator row selection.
        if (row < 0) {
            row = selectionModel.getMinSelectionIndex();
        }
        if (isAddRow(row)) {
            EditMenuActions.selectTranslatorRow(-1);
        }
        boolean active = row < 0 | isAddRow(row) ? false
                : (Boolean) model.getValueAt(row, 0);
        EditMenuActions.setActive(SelectionTarget.Preset, !active);
    }

    @Override
    public final boolean editCellAt(int row, int column, EventObject e) {
        boolean isEdit = super.editCellAt(row, column, e);
        // When an edit starts on the name column, the editor component is passed to
        // focusAndSelect.
        if (column == this.nameColumn) {
            if (isEdit) {
                Component c = getEditorComponent();
                focusAndSelect(c);
            }
        }
        return isEdit;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        Point p = e.getPoint();
        int row = rowAtPoint(p);
        if (row < 0) {
            return;
        }
        if (isAddRow(row)) {
            EditMenuActions.selectTranslatorRow(-1);
            return;
        }
        Rectangle cellRect = this
                .getCellRect(row, checkColumn, false);
        //only when clicking the checkbox area, but not on the label
        if ((e.getX() >= cellRect.x)
                && (e.getX() < cellRect.x + cellRect.width)) {
            activateRow(row);
        }
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        //right-click, so that a proper selection occurs
        if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
            int row = rowAtPoint(e.getPoint());
            if (row < 0) {
                return;
            }
            ListSelectionModel list = getSelectionModel();
            if (!list.isSelectedIndex(row)) {
                list.setSelectionInterval(row, row);
            }
        }
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
    }

    @Override
    public final void setCellValue(int row, int column) {
        EditMenuActions.selectTranslatorRow(row);
    }
}
