/*
 * Top-level editor for tablet translator actions. It keeps one sub-editor per supported ActionType
 * in an array indexed by ordinal, builds common rows (type, tablet, pen and pen type, control
 * area, pen position) and shows only the sub-editor and rows the selected type needs. applyContent
 * loads an action into the fields, refresh resets them, and execute passes the common selections
 * to the selected sub-editor's handleTabletEvent and then refreshes the owner. buildContent must
 * run before the other methods, since it creates the widgets they use. The updating flag blocks
 * widget events while fields are set in code, and hint texts from sub-editors collect in
 * pendingStatus until flushStatus shows them.
 */
package unnamed;

import com.selrimex.mt.jni.TTransTabletAction;
import com.selrimex.mt.jni.TTransTabletAction.ActionType;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.jni.screens.Screen;
import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class TabletActionEditor extends TransTypeAction implements TabletActionListener, ActionListener {
    private JPanel tabletRow;
    private JPanel penRow;
    private JComboBox typeCombo;
    private JComboBox tabletCombo;
    private JComboBox penCombo;
    private JComboBox penTypeCombo;
    private JLabel penTypeLabel;
    private JPanel controlRow;
    private JComboBox screenCombo;
    private JComboBox controlCombo;
    private JButton selectButton;
    private JPanel penPositionRow;
    private ButtonGroup positionGroup;
    private JRadioButton anywhereButton;
    private JRadioButton hoveringButton;
    private JRadioButton downButton;
    /**
     * True only while the editor is open and not setting fields in code; actionPerformed and
     * execute do nothing while it is false.
     */
    private volatile boolean updating;
    private String pendingStatus = "";
    /**
     * Sized to ActionType.COUNT and indexed by ordinal; types without a sub-editor stay null, and
     * every loop over the array skips nulls.
     */
    private TabletActionPanel[] subEditors = new TabletActionPanel[ActionType.COUNT];

    public TabletActionEditor() {
        super(true);
        this.subEditors[ActionType.PEN_DATA.ordinal()] = new PenDataActionEditor();
        this.subEditors[ActionType.PEN_PROXIMITY.ordinal()] = new PenProximityPanel();
        this.subEditors[ActionType.PEN_BUTTONS.ordinal()] = new ButtonActionEditor(ButtonKind.PEN_BUTTON);
        this.subEditors[ActionType.EXPRESS_BUTTON.ordinal()] = new ButtonActionEditor(ButtonKind.EXPRESS_KEY);
        this.subEditors[ActionType.TOUCH_RING.ordinal()] = new TouchControlPanel(true);
        this.subEditors[ActionType.TOUCH_STRIP.ordinal()] = new TouchControlPanel(false);
        // link each sub-editor back to this editor and to the action type it edits
        ActionType[] types = ActionType.values();
        int n = types.length;
        for (int i = 0; i < n; ++i) {
            ActionType type = types[i];
            TabletActionPanel editor = this.subEditors[type.ordinal()];
            if (editor == null) continue;
            editor.listener = this;
            editor.actionType = type;
        }
    }

    @Override
    public TTransType getTransType() {
        return TTransType.ttTablet;
    }

    @Override
    public void buildContent() {
        ArrayList<JLabel> labels = new ArrayList<JLabel>(10);
        this.setLayout(new ColumnLayout2(3, true, false));
        JPanel row = PanelUtil.createSpacedPanel(3, true, false);
        row.add(TabletActionEditor.createLabel("Type:", labels));
        DefaultComboBoxModel<ActionType> typeComboModel = new DefaultComboBoxModel<ActionType>();
        ActionType[] types = ActionType.values();
        int n = types.length;
        for (int i = 0; i < n; ++i) {
            ActionType type = types[i];
            // Only types flagged as hardware input are offered in the type combo.
            if (!type.hardwareInput) continue;
            typeComboModel.addElement(type);
        }
        this.typeCombo = TabletActionEditor.createCombo(typeComboModel, 150, this);
        row.add(this.typeCombo, "variable");
        this.add(row);
        this.tabletRow = PanelUtil.createSpacedPanel(3, true, false);
        this.tabletRow.add(TabletActionEditor.createLabel("Tablet #: ", labels));
        TabletComboModel tabletComboModel = new TabletComboModel(true);
        this.tabletCombo = TabletActionEditor.createCombo(tabletComboModel, 150, this);
        this.tabletRow.add(this.tabletCombo, "variable");
        this.add(this.tabletRow);
        this.penRow = PanelUtil.createSpacedPanel(3, true, false);
        this.penRow.add(TabletActionEditor.createLabel("Pen #:", labels));
        // The pen list is tied to the tablet combo, and the control list below is tied to the
        // screen combo.
        PenComboModel penIndexModel = new PenComboModel(true, this.tabletCombo);
        this.penCombo = TabletActionEditor.createCombo(penIndexModel, 150, this);
        this.penRow.add(this.penCombo, "variable");
        this.penTypeLabel = TabletActionEditor.createLabel("Type:", null);
        this.penRow.add(this.penTypeLabel);
        this.penTypeCombo = TabletActionEditor.createCombo(new DefaultComboBoxModel(PenType.values()), 150, this);
        this.penRow.add(this.penTypeCombo, "variable");
        this.add(this.penRow);
        this.controlRow = PanelUtil.createSpacedPanel(3, true, false);
        this.controlRow.add(TabletActionEditor.createLabel("Control Area:", labels));
        ScreenComboModel screenModel = new ScreenComboModel(true);
        this.screenCombo = TabletActionEditor.createCombo(screenModel, 150, this);
        this.controlRow.add(this.screenCombo, "variable");
        ScreenControlComboModel controlComboModel = new ScreenControlComboModel(true, this.screenCombo);
        this.controlCombo = TabletActionEditor.createCombo(controlComboModel, 150, this);
        this.controlRow.add(this.controlCombo, "variable");
        this.selectButton = new JButton("select");
        this.controlRow.add(this.selectButton);
        this.selectButton.addActionListener(this);
        this.add(this.controlRow);
        this.penPositionRow = PanelUtil.createSpacedPanel(3, true, false);
        this.anywhereButton = this.createRadio("Pen Anywhere");
        this.penPositionRow.add(this.anywhereButton, "variable");
        this.hoveringButton = this.createRadio("Hovering");
        this.penPositionRow.add(this.hoveringButton, "variable");
        this.downButton = this.createRadio("Down");
        this.penPositionRow.add(this.downButton, "variable");
        this.add(this.penPositionRow);
        // give all row labels the size of the largest one
        Dimension maxSize = new Dimension();
        for (JLabel label : labels) {
            Dimension size = label.getPreferredSize();
            if (size.width > maxSize.width) {
                maxSize.width = size.width;
            }
            if (size.height <= maxSize.height) continue;
            maxSize.height = size.height;
        }
        maxSize.width += 5;
        for (JLabel label : labels) {
            ComponentUtils.setFixedSize(label, maxSize.width, maxSize.height);
        }
        // Every sub-editor is added here; updateVisibility then hides all but the selected one.
        this.add(Box.createVerticalStrut(5));
        TabletActionPanel[] editors = this.subEditors;
        n = editors.length;
        for (int i = 0; i < n; ++i) {
            TabletActionPanel editor = editors[i];
            if (editor == null) continue;
            this.add(editor);
        }
    }

    private static JComboBox createCombo(ComboBoxModel model, int maxWidth, ActionListener listener) {
        // Always uses a 150-pixel width cap and a fixed 21-pixel height.
        return TabletActionEditor.createCombo(model, 150, listener, true);
    }

    /**
     * A maxWidth of zero or less sets no width cap, and a null listener attaches none.
     */
    static JComboBox createCombo(ComboBoxModel model, int maxWidth, ActionListener listener, boolean withFixedHeight) {
        JComboBox combo = new JComboBox(model);
        combo.setEditable(false);
        combo.setUI(new UpdatingComboboxUI());
        combo.setMaximumRowCount(20);
        if (listener != null) {
            combo.addActionListener(listener);
        }
        if (withFixedHeight) {
            ComponentUtils.setHeight(combo, 21);
        }
        if (maxWidth > 0) {
            combo.setMaximumSize(new Dimension(maxWidth, 21));
        }
        return combo;
    }

    private static JLabel createLabel(String label, ArrayList labels) {
        JLabel letter = new JLabel(label);
        if (labels != null) {
            labels.add(letter);
        }
        return letter;
    }

    private JRadioButton createRadio(String label) {
        // The group is created with the first radio, so all three position radios share it and
        // stay exclusive.
        if (this.positionGroup == null) {
            this.positionGroup = new ButtonGroup();
        }
        JRadioButton radio = new JRadioButton(label);
        radio.addActionListener(this);
        this.positionGroup.add(radio);
        return radio;
    }

    /**
     * Combo position is index plus 1, so position 0 stands for index -1: tablet 0 selects item 1,
     * refresh passes -1 to select item 0, and execute subtracts 1 again.
     */
    private void selectTablet(int index) {
        TabletActionEditor.selectIndex(this.tabletCombo, index + 1);
    }

    private void selectPen(int index) {
        TabletActionEditor.selectIndex(this.penCombo, index + 1);
    }

    private void setPenPosition(TTransTabletAction.PenPosition position) {
        this.anywhereButton.setSelected(position == TTransTabletAction.PenPosition.ANYWHERE);
        this.hoveringButton.setSelected(position == TTransTabletAction.PenPosition.HOVERING);
        this.downButton.setSelected(position == TTransTabletAction.PenPosition.DOWN);
    }

    private TTransTabletAction.PenPosition getPenPosition() {
        // Hovering is checked before down; when neither is selected, including when no radio is
        // selected, the result is ANYWHERE.
        if (this.hoveringButton.isSelected()) {
            return TTransTabletAction.PenPosition.HOVERING;
        }
        if (this.downButton.isSelected()) {
            return TTransTabletAction.PenPosition.DOWN;
        }
        return TTransTabletAction.PenPosition.ANYWHERE;
    }

    private void selectPenType(PenType type) {
        // Uses the same plus-1 offset as tablets and pens, matched by the minus 1 in execute.
        TabletActionEditor.selectIndex(this.penTypeCombo, type.code + 1);
    }

    private ActionType getSelectedType() {
        ActionType action = null;
        // Before buildContent there is no type combo, and the result is null.
        if (this.typeCombo != null) {
            action = (ActionType)this.typeCombo.getSelectedItem();
        }
        return action;
    }

    private TabletActionPanel getSelectedEditor() {
        ActionType type = this.getSelectedType();
        if (type != null) {
            return this.subEditors[type.ordinal()];
        }
        return null;
    }

    /**
     * For the selected type's sub-editor, isActive shows the pen row, isOptional the pen type
     * combo and label, and isAvailable the control area row; the tablet row appears whenever the
     * type has a sub-editor, and the pen position row only for PEN_DATA.
     */
    private void updateVisibility() {
        boolean haveControlRow = false;
        boolean havePenRow = false;
        boolean havePenType = false;
        boolean haveTabletRow = false;
        ActionType type = this.getSelectedType();
        int actionIndex = type != null ? type.ordinal() : -1;
        int i = 0;
        int n = this.subEditors.length;
        while (i < n) {
            boolean active;
            TabletActionPanel editor = this.subEditors[i];
            if (editor != null) {
                active = i == actionIndex;
                if (active) {
                    haveTabletRow = true;
                    havePenRow = editor.isActive();
                    havePenType = editor.isOptional();
                    haveControlRow = editor.isAvailable();
                }
                editor.setVisible(active);
            }
            ++i;
        }
        this.tabletRow.setVisible(haveTabletRow);
        this.controlRow.setVisible(haveControlRow);
        this.penRow.setVisible(havePenRow);
        this.penPositionRow.setVisible(type == ActionType.PEN_DATA);
        this.penTypeCombo.setVisible(havePenType);
        this.penTypeLabel.setVisible(havePenType);
        ComponentUtils.validateAncestors(this, 2);
    }

    @Override
    public void applyContent(Object content) {
        // Field changes below fire combo events, and with updating false they do not call execute
        // and write back a half-loaded action; finally turns handling back on even if loading
        // throws.
        this.updating = false;
        try {
            TTransTabletAction action = (TTransTabletAction)content;
            ScreenControl control = action.getRegion();
            ActionType type = action.getTabletType();
            Constants.logDebug(this.getClass(), "Tablet.prepareUpdate() Type: " + type + " TabletIndex: " + action.getMappedTabletIndex() + " Description: " + action.getDescription() + " Region: " + control);
            // The type is set first so visibility and the selected sub-editor match it before the
            // sub-editor loads its own part of the action.
            this.typeCombo.setSelectedItem(type);
            this.updateVisibility();
            TabletActionPanel editor = this.getSelectedEditor();
            if (editor != null) {
                editor.loadAction(action);
            }
            // An action without a region selects the none screen and the placeholder control.
            if (control != null) {
                this.screenCombo.setSelectedItem(control.getOwnerScreen());
                this.controlCombo.setSelectedItem(control);
            } else {
                this.screenCombo.setSelectedItem(ScreenComboModel.NONE_SCREEN);
                this.controlCombo.setSelectedItem(ScreenControlComboModel.PLACEHOLDER_CONTROL);
            }
            this.selectTablet(action.getMappedTabletIndex());
            this.selectPen(action.getPenIndex());
            this.selectPenType(action.getPenType());
            this.setPenPosition(action.getPenPosition());
        }
        finally {
            this.updating = true;
        }
        // Shows any hints queued while loading, such as a missing button direction, or clears the
        // status line.
        this.flushStatus();
    }

    /**
     * Any index outside the range falls back to the first item, for example 9 in a 5-item combo
     * selects item 0; an empty combo is left unchanged.
     */
    static void selectIndex(JComboBox combo, int index) {
        if (index < 0) {
            index = 0;
        }
        if (index >= combo.getItemCount()) {
            index = 0;
        }
        if (combo.getItemCount() > 0) {
            combo.setSelectedIndex(index);
        }
    }

    @Override
    public void refresh() {
        Constants.logDebug(this.getClass(), "Reset: " + this.typeCombo.getSelectedItem());
        // Disabling edit updates as well makes sub-editor handlers return early during the resets;
        // both switches are restored in finally.
        EditState.getInstance().setUpdatesEnabled(false);
        this.updating = false;
        try {
            // Passing -1 selects item 0 through the plus-1 offset.
            this.selectTablet(-1);
            this.selectPen(-1);
            this.selectPenType(PenType.ANY);
            this.setPenPosition(TTransTabletAction.PenPosition.ANYWHERE);
            this.screenCombo.setSelectedIndex(0);
            this.controlCombo.setSelectedIndex(0);
            // Every sub-editor is reset, not only the visible one.
            for (TabletActionPanel editor : this.subEditors) {
                if (editor == null) continue;
                editor.reset();
            }
            this.updateVisibility();
        }
        finally {
            this.updating = true;
            EditState.getInstance().setUpdatesEnabled(true);
        }
        this.flushStatus();
    }

    @Override
    public void onOpen() {
        // Opening enables event handling, and closing disables it.
        this.updating = true;
    }

    @Override
    public void onClose() {
        this.updating = false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!this.updating || !EditState.getInstance().isUpdatesEnabled()) {
            return;
        }
        // The chooser starts from the current screen and control; a null result leaves the fields
        // as they are, and a control without an owner screen keeps the current screen.
        if (e.getSource().equals(this.selectButton)) {
            Screen screen = (Screen)this.screenCombo.getSelectedItem();
            ScreenControl active = (ScreenControl)this.controlCombo.getSelectedItem();
            ScreenControl region = ScreenChooserDialog.chooseScreenControl(screen, active);
            if (region != null) {
                if (region.getOwnerScreen() != null) {
                    this.screenCombo.setSelectedItem(region.getOwnerScreen());
                }
                this.controlCombo.setSelectedItem(region);
                this.controlCombo.repaint();
                this.screenCombo.repaint();
            }
            // Setting the combos fires their own events when the selection changes, and those
            // events store the action through the branch below.
            return;
        }
        if (e.getSource().equals(this.typeCombo)) {
            // Changing the type clears all fields to their defaults instead of keeping values
            // meant for the old type, and stores the new type.
            this.refresh();
            this.execute();
            return;
        }
        // Any change to a common field stores the action again with the current selections.
        if (e.getSource().equals(this.screenCombo) || e.getSource().equals(this.controlCombo) || e.getSource().equals(this.tabletCombo) || e.getSource().equals(this.penCombo) || e.getSource().equals(this.penTypeCombo) || e.getSource().equals(this.anywhereButton) || e.getSource().equals(this.downButton) || e.getSource().equals(this.hoveringButton)) {
            this.execute();
        }
    }

    @Override
    public void execute() {
        TabletActionPanel editor = this.getSelectedEditor();
        // Clearing updating during the call stops combo events fired by the sub-editor or the
        // owner's refresh from running execute again.
        if (editor != null && this.updating) {
            ScreenControl region = (ScreenControl)this.controlCombo.getSelectedItem();
            this.updating = false;
            try {
                // Each combo position minus 1 undoes the plus-1 offset, so the first item in each
                // combo is sent as -1.
                editor.handleTabletEvent(this.tabletCombo.getSelectedIndex() - 1, this.penCombo.getSelectedIndex() - 1, this.penTypeCombo.getSelectedIndex() - 1, region, this.getPenPosition());
                this.owner.refresh();
            }
            finally {
                this.updating = true;
            }
            // Shows hints posted during the call, now that updating is true again.
            this.flushStatus();
        }
    }

    @Override
    public void panelChanged(TabletActionPanel panel) {
        // Changes from hidden sub-editors are ignored.
        if (panel == this.getSelectedEditor()) {
            this.execute();
        }
    }

    @Override
    public void panelChangedWithText(TabletActionPanel panel, String text) {
        // Hints from any panel other than the selected one are dropped; several hints are joined
        // with a space, for example "A" then "B" becomes "A B", and while updating is false they
        // wait for flushStatus.
        if (text != "" && panel == this.getSelectedEditor()) {
            if (this.pendingStatus != "") {
                this.pendingStatus = this.pendingStatus + " ";
            }
            this.pendingStatus = this.pendingStatus + text;
            if (this.updating) {
                this.flushStatus();
            }
        }
    }

    // shows the collected hints, or clears the status line when there are none
    private void flushStatus() {
        // The queue is emptied after showing so the same hints are not shown twice.
        if (this.pendingStatus != "") {
            owner.getHeader().showMessage(null, this.pendingStatus);
            this.pendingStatus = "";
        } else {
            owner.clear();
        }
    }
}
