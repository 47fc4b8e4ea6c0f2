/*
 * Edits a timer outgoing action: activate or kill, a timer name, a mode of once, multiple times or
 * infinitely, a repeat count and two delays in milliseconds, plus Start and Stop buttons for
 * testing. Every radio button and combo box reports to actionPerformed, which runs save(false) and
 * then updateVisibility. save validates the controls, encodes the mode into a repetitions value
 * and passes everything to TTransTimerAction.setTimerAction for the selected translator, then
 * keeps the stored values in fields. applyContent and refresh fill the controls from an action or
 * from those fields with EditState updates disabled, so combo box events fired while filling store
 * nothing. buildContent must run first, since the other methods use the components it creates.
 */
package unnamed;

import com.selrimex.mt.jni.TTransTimerAction;
import com.selrimex.mt.jni.TTransTimerAction.TTransTimerType;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The timer data input panel
 */
public final class TimerPanel extends TransTypeAction implements ActionListener {

    /**
     * Controls are created in buildContent; updateVisibility, save, populate and applyContent use
     * them without null checks.
     */
    private JComboBox nameBox = null;
    private JComboBox initialDelayBox = null;
    private JComboBox repeatDelayBox = null;
    private JComboBox repeatCountBox = null;
    private JRadioButton onceButton = null;
    private JRadioButton infinitelyButton = null;
    private JRadioButton multipleButton = null;
    private JPanel modePanel;
    private JPanel repeatCountPanel;
    private JPanel initialDelayPanel;
    private JPanel repeatDelayPanel;
    private JPanel testPanel;
    private JRadioButton activateButton = null;
    private JRadioButton killButton = null;
    private JButton startButton = null;
    private JButton stopButton = null;
    /**
     * The last values stored by save(false), restored by refresh; the constructor sets the
     * defaults used before any store.
     */
    private TTransTimerAction.TTransTimerType timerType;
    private String timerName;
    private VarOrNumber repetitions;
    private String initialDelayText;
    private String repeatDelayText;

    public TimerPanel() {
        super(false);
        this.timerType = TTransTimerType.tttSet;
        this.timerName = "";
        // Default repeat count of 2, shown in the repeat count box when the content is built.
        this.repetitions = new VarOrNumber(VarOrNumber.Type.vonNumber, 2);
        this.initialDelayText = "1000";
        this.repeatDelayText = "1000";
    }

    /**
     * Get transtype value
     */
    @Override
    public final TTransType getTransType() {
        return TTransType.ttTimer;
    }

    /**
     * Inits the UI for this panel, creates all components
     */
    @Override
    public final void buildContent() {
        this.setLayout(new ColumnLayout2(3, true, false));

        // Start and Stop only test the timer; actionPerformed tells them apart by event source and
        // returns before save.
        this.startButton = new JButton("Start");
        this.startButton.addActionListener(this);

        this.stopButton = new JButton("Stop");
        this.stopButton.addActionListener(this);

        // row activate / kill
        ButtonGroup modeGroup = new ButtonGroup();

        JPanel afterTransPanel = PanelUtil.createSpacedPanel(3, true, false);

        // Activate gets no left padding and Kill no right padding.
        this.activateButton = createRadioButton("Activate Timer", true, modeGroup, true, false);
        PanelUtil.setFixedHeight(this.activateButton, 21);
        afterTransPanel.add(activateButton, "variable");
        afterTransPanel.add(Box.createHorizontalStrut(6));

        this.killButton = createRadioButton("Kill Timer", false, modeGroup, false, true);
        PanelUtil.setFixedHeight(this.killButton, 21);
        afterTransPanel.add(killButton, "variable");
        this.add(afterTransPanel);
        this.add(Box.createVerticalStrut(5));

        // row timer name
        JLabel nameLabel = createLabel("Timer name:");
        PanelUtil.setFixedHeight(nameLabel, 21);
        this.add(nameLabel, "variable");

        // Plain model, but createComboBox makes every box editable, so a new timer name can be
        // typed; the list is filled by TimerActionPanel.refreshTimerNames in populate and
        // setTimerName.
        this.nameBox = createComboBox(true, null, false);
        ComponentUtils.setHeight(this.nameBox, 21);
        this.nameBox.setMaximumSize(new Dimension(300, 21));
        this.nameBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        this.add(nameBox, "variable");
        this.add(Box.createVerticalStrut(5));

        // row define mode
        ButtonGroup importGroup = new ButtonGroup();

        this.modePanel = PanelUtil.createSpacedPanel(3, true, false);

        // Once is selected at start, and importGroup allows only one of the three modes to be
        // selected.
        this.onceButton = createRadioButton("Once", true, importGroup, true, false);
        this.modePanel.add(this.onceButton);
        this.modePanel.add(Box.createHorizontalStrut(4));

        this.multipleButton = createRadioButton("Multiple Times", false, importGroup, true, true);
        this.modePanel.add(this.multipleButton);
        this.modePanel.add(Box.createHorizontalStrut(4));

        this.infinitelyButton = createRadioButton("Infinitely", false, importGroup, false, true);
        this.modePanel.add(this.infinitelyButton);
        ComponentUtils.setHeight(this.modePanel, 21);
        this.add(modePanel);

        // row repeat count
        this.repeatCountPanel = PanelUtil.createSpacedPanel(3, true, false);
        JLabel countLabel = createLabel("Repeat Count:");
        this.repeatCountPanel.add(countLabel, "variable");
        // The three value boxes use the variable name list model, so a variable can be picked
        // instead of a number; each is preselected with the stored text.
        this.repeatCountBox = createComboBox(true, this.repetitions.toString(), true);
        this.repeatCountPanel.add(this.repeatCountBox, "variable");
        this.add(this.repeatCountPanel);

        // row initial delay
        this.initialDelayPanel = PanelUtil.createSpacedPanel(3, true, false);
        JLabel initDelayLabel = createLabel("Inital Delay (ms):");
        this.initialDelayPanel.add(initDelayLabel, "variable");
        this.initialDelayBox = createComboBox(true, this.initialDelayText, true);
        this.initialDelayPanel.add(this.initialDelayBox, "variable");
        this.add(this.initialDelayPanel);

        // row repeat delay
        this.repeatDelayPanel = PanelUtil.createSpacedPanel(3, true, false);
        JLabel repDelayLabel = createLabel("Repeat Delay (ms):");
        this.repeatDelayPanel.add(repDelayLabel, "variable");
        this.repeatDelayBox = createComboBox(true, this.repeatDelayText, true);
        this.repeatDelayPanel.add(this.repeatDelayBox, "variable");
        this.add(this.repeatDelayPanel);
        this.add(Box.createVerticalStrut(8));

        // adjust label widths
        Dimension prefSize = new Dimension(0, 21);
        // All three labels take the widest preferred width, so the boxes beside them start at the
        // same x; widths of 80, 95 and 102 all become 102.
        prefSize.width = Math.max(countLabel.getPreferredSize().width, initDelayLabel.getPreferredSize().width);
        prefSize.width = Math.max(prefSize.width, repDelayLabel.getPreferredSize().width);
        countLabel.setPreferredSize(prefSize);
        initDelayLabel.setPreferredSize(prefSize);
        repDelayLabel.setPreferredSize(prefSize);
        countLabel.setMaximumSize(prefSize);
        initDelayLabel.setMaximumSize(prefSize);
        repDelayLabel.setMaximumSize(prefSize);

        // combo height = 21
        PanelUtil.setFixedHeight(this.repeatCountBox, 21);
        PanelUtil.setFixedHeight(this.initialDelayBox, 21);
        PanelUtil.setFixedHeight(this.repeatDelayBox, 21);

        // start/stop for test
        this.testPanel = PanelUtil.createSpacedPanel(3, true, false);
        this.testPanel.add(createLabel("Test:"));
        this.testPanel.add(this.startButton);
        this.testPanel.add(this.stopButton);
        this.add(this.testPanel);
        // Applies the visibility rules for the initial Once and Activate selection, which hides
        // the repeat count and repeat delay rows.
        updateVisibility();
    }

    /**
     * @see ActionListener#actionPerformed
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Start and Stop call executeTimer with the same arguments except the last flag;
        // exceptions are dropped, and nothing happens without a selected translator.
        if (e.getSource() == this.startButton) {
            TranslatorSelection selection = TranslatorSelection.getInstance();
            if (selection.isTranslatorSelected()) {
                {
                    try {
                        TTransTimerAction.executeTimer(selection.presetIndex, selection.translatorIndex, false, false);
                    } catch (Exception exc) {
                        // ignored
                    }
                }
            }
            return;
        }
        if (e.getSource() == this.stopButton) {
            TranslatorSelection selection = TranslatorSelection.getInstance();
            if (selection.isTranslatorSelected()) {
                {
                    try {
                        TTransTimerAction.executeTimer(selection.presetIndex, selection.translatorIndex, false, true);
                    } catch (Exception exc) {
                        // ignored
                    }
                }
            }
            return;
        }
        // Any other source, a radio button or a combo box, stores the action and then shows or
        // hides rows for the new mode.
        this.save(false);
        updateVisibility();
    }

    /**
     * Kill leaves only the activate/kill and name rows; Once shows mode, initial delay and test
     * rows; Multiple Times adds repeat count and repeat delay; Infinitely shows all but repeat
     * count.
     */
    private void updateVisibility() {

        boolean once = this.onceButton.isSelected();
        boolean multiple = this.multipleButton.isSelected();
        boolean kill = this.killButton.isSelected();

        // initial delay: hidden while kill
        this.initialDelayPanel.setVisible(kill == false);

        // repeat delay: hidden while kill and once
        this.repeatDelayPanel.setVisible(once == false && kill == false);

        // repeat count: hidden while kill or not multiple times
        this.repeatCountPanel.setVisible(multiple && kill == false);

        // mode select: hidden while kill
        this.modePanel.setVisible(kill == false);

        // test: hidden while kill
        this.testPanel.setVisible(kill == false);
    }

    /**
     * Execute update action
     */
    @Override
    public final void execute() {
        // Same store path as a control change, without the visibility update.
        this.save(false);
    }

    /**
     * obtain selected values and call update
     * @param mute if true, the values are only validated, not stored
     */
    private void save(boolean mute) {

        // Returns at once while EditState updates are disabled, which is how applyContent and
        // refresh keep their own control changes from being stored.
        if (EditState.getInstance().isUpdatesEnabled() == false) {
            return;
        }

        TranslatorSelection selection = TranslatorSelection.getInstance();
        if (selection.isTranslatorSelected()) {
            try {
                // The typed or picked name; an empty name throws, and the catch block puts the
                // message into the header.
                String timerName = (String) this.nameBox.getSelectedItem();
                if (timerName == null || timerName.length() == 0) {
                    throw new IllegalArgumentException("timer must have a name");
                }

                VarOrNumber repetitions;
                // The mode is encoded in the repetitions value: Once is 1, Infinitely is 0,
                // Multiple Times is the typed count; populate decodes it the same way.
                if (this.onceButton.isSelected()) {
                    repetitions = new VarOrNumber(VarOrNumber.Type.vonNumber, 1);
                } else if (this.multipleButton.isSelected()) {
                    String text = (String) this.repeatCountBox.getSelectedItem();
                    repetitions = new VarOrNumber(text, "repeat count");
                    // Only a numeric count is range checked, and a variable reference passes
                    // unchecked; a count of 0 or -3 is rejected, 1 is accepted.
                    if (repetitions.getType() == VarOrNumber.Type.vonNumber && repetitions.getNumberOrIndex() <= 0) {
                        owner.updateHeaderText("repeat count: must be greater than zero");
                        return;
                    }
                } else {
                    repetitions = new VarOrNumber(VarOrNumber.Type.vonNumber, 0);
                }

                // A null selected item makes toString throw, and the catch block below reports it
                // in the header.
                String text = this.initialDelayBox.getSelectedItem().toString();
                VarOrNumber initialDelay = new VarOrNumber(text, "initial delay");
                // Only a negative numeric delay is rejected, so 0 passes; a variable reference is
                // not checked.
                if (initialDelay.getType() == VarOrNumber.Type.vonNumber && initialDelay.getNumberOrIndex() < 0) {
                    owner.updateHeaderText("initial delay: must be greater than zero");
                    return;
                }

                VarOrNumber repetitionsDelay = null;
                // The repeat delay box is read only for the repeating modes; Infinitely needs at
                // least 1 and Multiple Times at least 0, so 0 passes for Multiple Times but not
                // for Infinitely.
                if (this.onceButton.isSelected() == false) {
                    text = this.repeatDelayBox.getSelectedItem().toString();
                    repetitionsDelay = new VarOrNumber(text, "repeat delay");
                    if (repetitionsDelay.getType() == VarOrNumber.Type.vonNumber) {
                        if (this.infinitelyButton.isSelected() && repetitionsDelay.getNumberOrIndex() <= 0) {
                            owner.updateHeaderText("repeat delay: must be 1 or greater");
                            return;

                        } else if (this.multipleButton.isSelected() && repetitionsDelay.getNumberOrIndex() < 0) {
                            owner.updateHeaderText("repeat delay: must be 0 or greater");
                            return;
                        }
                    }
                } else {
                    // Once sends a fixed repeat delay of 1, whatever the hidden repeat delay box
                    // holds.
                    repetitionsDelay = new VarOrNumber(VarOrNumber.Type.vonNumber, 1);
                }

                TTransTimerType timerType;
                // Kill still sends the delays and repetitions computed above, though their rows
                // are hidden.
                if (this.killButton.isSelected()) {
                    timerType = TTransTimerType.tttKill;
                } else {
                    timerType = TTransTimerType.tttSet;
                }

                // With mute set, nothing is logged, stored or cached; the header is still cleared
                // below.
                if (mute == false) {
                    Constants.logInfo(this.getClass(), "CreateTimer: Name : " + timerName +
                            " Timer type: " + timerType +
                            " InitialDelay(" + initialDelay.getType() + "): " + initialDelay.getNumberOrIndex() +
                            " RepetitionsDelay (" + repetitionsDelay.getType() + "): " + repetitionsDelay.getNumberOrIndex() +
                            " Repetitions(" + repetitions.getType() + "): " + repetitions.getNumberOrIndex());

                    TTransTimerAction.setTimerAction(selection.presetIndex, selection.translatorIndex, timerName, timerType,
                            initialDelay, repetitionsDelay, repetitions);

                    EditState.getInstance().setUnsavedChanges(true);
                    // Resetting the name cache lets the next refreshTimerNames list a name created
                    // by this store.
                    TimerActionPanel.resetTimerNamesCache();

                    // These copies are what refresh restores; they change only after a successful,
                    // non-muted store.
                    this.timerType = timerType;
                    this.timerName = timerName;
                    this.repetitions = repetitions;
                    this.initialDelayText = initialDelay.toString();
                    this.repeatDelayText = repetitionsDelay.toString();
                }
                // Reached only when every check passes; an early return leaves the validation
                // message in the header.
                owner.clear();

            } catch (Exception exc) {
                owner.updateHeaderText(exc.getLocalizedMessage());
            }
        }
    }

    /**
     * populate panel parameter
     * @param timerName the timer name
     * @param repetitions the repetition count
     * @param initialDelayStr the initial delay
     * @param repeatDelayStr the repeat delay
     */
    private void populate(String timerName, VarOrNumber repetitions, String initialDelayStr, String repeatDelayStr) {
        // The name list is reloaded before selecting; since the box is editable, a name missing
        // from the list is still shown.
        TimerActionPanel.refreshTimerNames(this.nameBox);
        this.nameBox.setSelectedItem(timerName);

        boolean infinite = false;
        boolean multiple = false;

        // Decodes the repetitions value: a number 0 or below selects Infinitely, 1 selects Once, 2
        // or more Multiple Times, and a variable also Multiple Times; for 5 the Multiple Times
        // button is chosen.
        if (repetitions.isNumber()) {
            int n = repetitions.getNumber();
            if (n <= 1) {
                infinite = n <= 0;
            } else {
                multiple = true;
            }
        } else {
            multiple = true;
        }

        if (infinite) {
            this.infinitelyButton.setSelected(true);
        } else if (multiple) {
            this.multipleButton.setSelected(true);
        } else {
            this.onceButton.setSelected(true);
        }

        // The delay strings go into the boxes unparsed; the count box gets the repetitions text
        // even when Once or Infinitely is selected.
        this.initialDelayBox.setSelectedItem(initialDelayStr);
        this.repeatDelayBox.setSelectedItem(repeatDelayStr);
        this.repeatCountBox.setSelectedItem(repetitions.toString());
    }

    /**
     * set timer name
     * @param timerName The name
     */
    private void setTimerName(String timerName) {
        // Kill mode only shows the name, so only the name list and selection are updated.
        TimerActionPanel.refreshTimerNames(this.nameBox);
        this.nameBox.setSelectedItem(timerName);
    }

    /**
     * Shows the values of the given timer action.
     */
    @Override
    public final void applyContent(Object ota) {
        // Updates are disabled while filling, because setSelectedItem on a combo box fires an
        // action event that would otherwise run save; the finally block turns them back on even
        // when the cast fails.
        EditState.getInstance().setUpdatesEnabled(false);
        try {
            TTransTimerAction timer = (TTransTimerAction) ota;

            String timerName = timer.getName();
            TTransTimerType type = timer.getType();
            // A type other than set or kill leaves the controls unchanged apart from the
            // visibility update.
            if (type == TTransTimerType.tttSet) {
                this.activateButton.setSelected(true);
                populate(timerName, timer.getRepetitions(), timer.getInitialDelayStr(), timer.getDelayStr());

            } else if (type == TTransTimerType.tttKill) {
                this.killButton.setSelected(true);
                this.setTimerName(timerName);
            }
            save(true);
            updateVisibility();

        } finally {
            EditState.getInstance().setUpdatesEnabled(true);
        }
    }

    /**
     * Restores the last stored values.
     */
    @Override
    public final void refresh() {
        EditState.getInstance().setUpdatesEnabled(false);
        try {
            // Restores from the values cached by the last non-muted save, or from the constructor
            // defaults if none has run.
            this.populate(this.timerName, this.repetitions, this.initialDelayText, this.repeatDelayText);

            // note set selection after populate
            if (this.timerType == TTransTimerAction.TTransTimerType.tttSet) {
                this.activateButton.setSelected(true);
            } else if (this.timerType == TTransTimerAction.TTransTimerType.tttKill) {
                this.setTimerName(this.timerName);
                this.killButton.setSelected(true);
            }
            updateVisibility();

        } finally {
            EditState.getInstance().setUpdatesEnabled(true);
        }
    }

    /**
     * general helper method creating combo box
     * @param frame not used
     * @param font the initially selected item, or null
     * @param editable if true the box lists the variable names
     */
    private JComboBox createComboBox(boolean frame, Object font, boolean editable) {
        // The editable flag only picks the list model: every box is made editable regardless, and
        // frame is ignored.
        JComboBox box;
        if (editable) {
            box = new JComboBox(new VariableNameListModel());
        } else {
            box = new JComboBox();
        }
        box.setEditable(true);
        if (font != null) {
            box.setSelectedItem(font);
        }
        box.setUI(new UpdatingComboboxUI());

        // Height is fixed at 21 pixels while width keeps its preferred value and may grow without
        // limit.
        Dimension dim = box.getPreferredSize();
        box.setPreferredSize(new Dimension(dim.width, 21));
        box.setMinimumSize(new Dimension(1, 21));
        box.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
        // Every box reports to actionPerformed, so picking a value, or typing one and confirming
        // it, stores the action.
        box.addActionListener(this);
        box.setMaximumRowCount(20);
        return box;
    }

    /**
     * creates a RadioButton
     * @param text the button text
     * @param selected the initial selection state
     * @param group the button group, or null
     * @param left if true, no left padding
     * @param right if true, no right padding
     * @return the radio button
     */
    private JRadioButton createRadioButton(String text, boolean selected, ButtonGroup group, boolean left, boolean right) {
        JRadioButton radio = new JRadioButton(text, selected);
        // Vertical padding is 3 on both sides; for left true and right false the insets are 3, 0,
        // 3, 3 (top, left, bottom, right).
        radio.setBorder(BorderFactory.createEmptyBorder(3, left ? 0 : 3, 3, right ? 0 : 3));
        if (group != null) {
            group.add(radio);
        }
        // Every radio button also reports to actionPerformed, which stores and updates visibility.
        radio.addActionListener(this);
        return radio;
    }

    /**
     * creates a Label
     * @param text The text
     */
    private JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        // A small minimum size lets the layout shrink the label below its text width.
        label.setMinimumSize(new Dimension(10, 1));
        return label;
    }
}
