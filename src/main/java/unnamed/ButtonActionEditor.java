/*
 * Edits a tablet action that fires on a numbered button, either an express key or a pen button, as
 * chosen by the ButtonKind passed to the constructor. The constructor builds a combo of button
 * numbers starting at 1 and a down/up radio pair. loadAction fills these widgets from a
 * TTransTabletAction, and handleTabletEvent reads them back and sends the translation through
 * TabletJNI for the preset and translator currently selected. Widget changes reach the listener's
 * panelChanged, which in TabletActionEditor calls execute and so handleTabletEvent. A hint is
 * posted while neither direction is chosen.
 */
package unnamed;

import com.selrimex.mt.jni.TTransTabletAction;
import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class ButtonActionEditor extends TabletActionPanel implements ActionListener {
    private ButtonGroup group;
    private JRadioButton downButton;
    private JRadioButton upButton;
    private JComboBox numberCombo;
    /**
     * Picks the labels, the number of buttons, which action getters loadAction reads and which JNI
     * call handleTabletEvent makes.
     */
    private ButtonKind kind;

    public ButtonActionEditor(ButtonKind kind) {
        this.kind = kind;
        this.setLayout(new ColumnLayout2(2));
        ThemeUtil.applyBackground("Panel.background.darker", this);
        JPanel numberRow = PanelUtil.createSpacedPanel(3, true, false);
        numberRow.add(new JLabel(this.kind.label + ": "));
        // The combo holds numbers starting at 1, for example 1, 2, 3, 4 when buttonCount is 4;
        // handleTabletEvent subtracts 1 to get the zero-based index it sends.
        Integer[] numbers = new Integer[this.kind.buttonCount];
        for (int i = 0; i < this.kind.buttonCount; ++i) {
            numbers[i] = i + 1;
        }
        this.numberCombo = new JComboBox(new DefaultComboBoxModel(numbers));
        // Widens the combo by 3 pixels over its natural width and fixes its height at 21.
        this.numberCombo.setPreferredSize(new Dimension(this.numberCombo.getPreferredSize().width + 3, 21));
        this.numberCombo.addActionListener(this);
        this.numberCombo.setMaximumRowCount(20);
        numberRow.add(this.numberCombo);
        this.add(numberRow);
        JPanel buttonRow = PanelUtil.createSpacedPanel(3, true, false);
        // The group keeps down and up exclusive; reset clears it so that neither is selected,
        // which is the state notifyHint reports.
        this.group = new ButtonGroup();
        this.downButton = new JRadioButton(this.kind.downLabel);
        this.downButton.addActionListener(this);
        this.group.add(this.downButton);
        ComponentUtils.setCompactSize(this.downButton);
        buttonRow.add(this.downButton, "variable");
        this.upButton = new JRadioButton(this.kind.upLabel);
        this.group.add(this.upButton);
        this.upButton.addActionListener(this);
        ComponentUtils.setCompactSize(this.upButton);
        buttonRow.add(this.upButton, "variable");
        this.add(buttonRow);
    }

    /**
     * TabletActionEditor.updateVisibility shows the pen row from isActive, the pen type combo from
     * isOptional and the control area row from isAvailable, so these three flags decide which
     * common fields appear for this kind.
     */
    @Override
    public boolean isActive() {
        return this.kind.usesPen;
    }

    @Override
    public boolean isOptional() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return this.kind.usesControlArea;
    }

    @Override
    public void loadAction(TTransTabletAction action) {
        int index;
        boolean down;
        // Express keys and other buttons are read through separate getter pairs on the action, so
        // the kind chooses which pair is used.
        if (this.kind == ButtonKind.EXPRESS_KEY) {
            down = action.isExpressButtonDown();
            index = action.getExpressButtonIndex();
        } else {
            down = action.isButtonDown();
            index = action.getButtonIndex();
        }
        // Up is selected whenever down is false, so after a load one radio is always selected and
        // notifyHint posts nothing.
        this.upButton.setSelected(!down);
        this.downButton.setSelected(down);
        // Clamps rather than wraps: with 5 items an index of 7 selects item 4 (button 5), and a
        // negative index selects button 1.
        if (index < 0) {
            index = 0;
        } else if (index >= this.numberCombo.getItemCount()) {
            index = this.numberCombo.getItemCount() - 1;
        }
        this.numberCombo.setSelectedIndex(index);
        this.notifyHint();
    }

    @Override
    public void reset() {
        // Index 0 is button 1; clearing the group leaves no direction selected, so the hint
        // appears.
        this.numberCombo.setSelectedIndex(0);
        this.group.clearSelection();
        this.notifyHint();
    }

    @Override
    public void handleTabletEvent(int tabletIndex, int penIndex, int penTypeIndex, ScreenControl region, TTransTabletAction.PenPosition penPosition) {
        int serial;
        // Returns early while edit updates are disabled, for example during
        // TabletActionEditor.refresh.
        if (!EditState.getInstance().isUpdatesEnabled()) {
            return;
        }
        TranslatorSelection selection = TranslatorSelection.getInstance();
        if (selection.isTranslatorSelected()) {
            // The selected item is the 1-based Integer shown in the combo; if no radio is
            // selected, value is false, the same as choosing up.
            serial = (Integer)this.numberCombo.getSelectedItem();
            boolean value = this.downButton.isSelected();
            if (this.kind == ButtonKind.EXPRESS_KEY) {
                Constants.logDebug(this.getClass(), "\tExpress Key: key index[" + serial + "]: isButtonDown: " + value);
                TabletJNI.createTabletExpressKeyTranslation(selection.presetIndex, selection.translatorIndex, tabletIndex, serial - 1, value);
            } else if (this.kind == ButtonKind.PEN_BUTTON) {
                Constants.logDebug(this.getClass(), "\tPen Button: button index[" + serial + "]: isButtonDown: " + value + " Region: " + region);
                TabletJNI.createTabletPenButtonsTranslation(selection.presetIndex, selection.translatorIndex, tabletIndex, penIndex, region, serial - 1, value);
            }
            // Any translation written here marks the edit as having unsaved changes.
            EditState.getInstance().setUnsavedChanges(true);
            this.notifyHint();
        }
    }

    private void notifyHint() {
        // Posts only when a listener is attached and neither radio is selected.
        if (this.listener != null && !this.upButton.isSelected() && !this.downButton.isSelected()) {
            if (this.kind == ButtonKind.EXPRESS_KEY) {
                this.listener.panelChangedWithText(this, "Select if this action should be triggered on express key down or button up.");
            } else if (this.kind == ButtonKind.PEN_BUTTON) {
                this.listener.panelChangedWithText(this, "Select if this action should be triggered on button down or button up.");
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!EditState.getInstance().isUpdatesEnabled()) {
            return;
        }
        // Picking a number while no direction is chosen selects down, so the action is complete
        // before the listener stores it; setSelected does not fire an ActionEvent, so this method
        // is not re-entered.
        if (e.getSource().equals(this.numberCombo) && !this.upButton.isSelected() && !this.downButton.isSelected()) {
            this.downButton.setSelected(true);
        }
        // The listener acts on this only when this panel is the editor for the currently selected
        // type.
        if (this.listener != null) {
            this.listener.panelChanged(this);
        }
    }
}
