/*
 * Edits pen-data actions as a list of rows, each mapping one pen data parameter and number scale
 * to a variable. loadAction rebuilds the rows from three parallel arrays on the action, and
 * handleTabletEvent collects the rows that have a variable and sends them to TabletJNI as three
 * parallel arrays. Each row is a PenDataRow that adds or removes rows through addRow, the shared
 * rows list and updateRemoveButtons, and load and reset always leave at least one row.
 */
package unnamed;

import com.selrimex.mt.jni.TTransTabletAction;
import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JComboBox;

public final class PenDataActionEditor extends TabletActionPanel {
    /**
     * Holds the PenDataRow panels in display order; a row removes itself by its index field, so
     * each row's index must equal its position here.
     */
    ArrayList rows = new ArrayList(4);

    public PenDataActionEditor() {
        this.setLayout(new ColumnLayout2(2));
        ThemeUtil.applyBackground("Panel.background.darker", this);
        this.add(new CollapsibleLabel("Select the pen data, the number format, and which variable to set:"));
        this.addRow();
    }

    /**
     * All three flags are true, so the pen row, the pen type combo and the control area row are
     * all shown for pen data.
     */
    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean isOptional() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void loadAction(TTransTabletAction action) {
        PenDataRow r;
        // Old rows are removed first so the loaded rows replace them rather than being appended.
        this.clearRows();
        int[] types = action.getPenDataParameters();
        int[] scales = action.getPenDataScales();
        int[] variables = action.getPenDataVariables();
        // The length of types drives the loop; scales and variables are indexed with the same i
        // and must be at least as long, or indexing throws.
        int maxIdx = types.length;
        for (int i = 0; i < maxIdx; ++i) {
            Constants.logDebug(this.getClass(), " PEN_DATA subtypes: " + types[i] + " scale: " + scales[i] + " variables: " + variables[i]);
            r = this.addRow();
            // selectIndex falls back to the first item for a value outside the combo's range.
            TabletActionEditor.selectIndex(r.dataTypeCombo, types[i]);
            TabletActionEditor.selectIndex(r.scaleCombo, scales[i]);
            TabletActionEditor.selectIndex(r.variableCombo, variables[i]);
        }
        // An action with no pen data entries still gets one empty row to edit.
        if (maxIdx == 0) {
            this.addRow();
        }
        this.updateHint();
        // Rows were added and removed, so the layout must be recomputed.
        this.revalidate();
    }

    @Override
    public void reset() {
        // With exactly one row, reset leaves it and its current selections untouched.
        if (this.rows.size() != 1) {
            this.clearRows();
            this.addRow();
            this.updateHint();
        }
    }

    @Override
    public void handleTabletEvent(int tabletIndex, int penIndex, int penTypeIndex, ScreenControl region, TTransTabletAction.PenPosition penPosition) {
        if (!EditState.getInstance().isUpdatesEnabled()) {
            return;
        }
        TranslatorSelection selection = TranslatorSelection.getInstance();
        if (selection.isTranslatorSelected()) {
            Constants.logDebug(this.getClass(), "Tablet.translatorChanged(): Translator: TabletIndex: " + tabletIndex + " Region: " + region);
            ArrayList<Integer> typeList = new ArrayList<Integer>();
            ArrayList<Integer> scaleList = new ArrayList<Integer>();
            ArrayList<Integer> varList = new ArrayList<Integer>();
            // rows without a chosen variable are left out of the translation
            for (int i = 0; i < this.rows.size(); ++i) {
                PenDataRow r = (PenDataRow)this.rows.get(i);
                JComboBox dataTypeCombo = r.dataTypeCombo;
                JComboBox dataScaleCombo = r.scaleCombo;
                JComboBox variableCombo = r.variableCombo;
                Constants.logDebug(this.getClass(), "\tTranslator: Panel[" + r.index + "]: DataType: " + dataTypeCombo.getSelectedItem() + " DataScale: " + dataScaleCombo.getSelectedItem() + " Variable: " + variableCombo.getSelectedItem());
                if (variableCombo.getSelectedItem() == null) continue;
                // The selected positions in the type and scale combos are the codes sent, while
                // the variable name is turned into an index by VarOrNumber.getVariableIndex.
                int type = dataTypeCombo.getSelectedIndex();
                int scale = dataScaleCombo.getSelectedIndex();
                typeList.add(type);
                scaleList.add(scale);
                varList.add(VarOrNumber.getVariableIndex((String)variableCombo.getSelectedItem()));
            }
            // The three lists grow together, so they have equal length; for example 3 rows with
            // one missing a variable give arrays of length 2.
            int[] types = new int[varList.size()];
            int[] scales = new int[varList.size()];
            int[] vars = new int[varList.size()];
            for (int i = 0; i < varList.size(); ++i) {
                types[i] = (Integer)typeList.get(i);
                scales[i] = (Integer)scaleList.get(i);
                vars[i] = (Integer)varList.get(i);
            }
            // The call is made even when every row lacks a variable, in which case all three
            // arrays are empty.
            TabletJNI.createTabletPenDataTranslation(selection.presetIndex, selection.translatorIndex, tabletIndex, penIndex, penTypeIndex, penPosition, region, types, scales, vars);
            EditState.getInstance().setUnsavedChanges(true);
            this.updateHint();
        }
    }

    /**
     * Posts the hint if at least one row has no variable, stopping at the first such row.
     */
    private void updateHint() {
        if (this.listener != null) {
            boolean missingPanel = false;
            for (int i = 0; i < this.rows.size(); ++i) {
                PenDataRow r = (PenDataRow)this.rows.get(i);
                JComboBox variableCombo = r.variableCombo;
                if (variableCombo.getSelectedItem() != null) continue;
                missingPanel = true;
                break;
            }
            if (missingPanel) {
                this.listener.panelChangedWithText(this, "Select a variable to be assigned with pen data.");
            }
        }
    }

    final PenDataRow addRow() {
        // The new row's index is the current list size, matching the position it takes at the end
        // of both the panel and the list.
        PenDataRow r = new PenDataRow(this, this.rows.size());
        this.add(r);
        this.rows.add(r);
        // Adding a second row enables the first row's remove button.
        this.updateRemoveButtons();
        return r;
    }

    private void clearRows() {
        for (int i = 0; i < this.rows.size(); ++i) {
            // Each row is removed from the panel before the list is cleared; callers add a row
            // afterwards, and addRow refreshes the remove buttons.
            this.remove((Component)this.rows.get(i));
        }
        this.rows.clear();
    }

    // the first row may only be removed while other rows exist
    final void updateRemoveButtons() {
        // With no rows there is nothing to update.
        if (this.rows.size() > 0) {
            PenDataRow r0 = (PenDataRow)this.rows.get(0);
            r0.removeButton.setEnabled(this.rows.size() > 1);
        }
    }

}
