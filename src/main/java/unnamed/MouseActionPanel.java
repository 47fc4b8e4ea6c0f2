/*
 * Builds the editor for one outgoing mouse action with four modes (movement, absolute position,
 * button clicks, wheel), picked by one radio group, and shows only the active mode's rows through
 * updateVisibility. Widget events reach actionPerformed, which calls updateAction to check the
 * typed values and build a TTransMouseAction through its factory methods. applyContent goes the
 * other way and loads a stored action into the widgets while updates are switched off. The capture
 * buttons start a native capture through MouseJNI. The DrawListener callbacks and endMouseCapture
 * then feed coordinates back or stop it, with the capturing and capturedX/capturedY fields shared
 * between them. buildContent must run before anything else, because every widget field is assigned
 * there.
 */
package unnamed;

import com.selrimex.mt.jni.MouseJNI;
import com.selrimex.mt.jni.MouseJNI.PointOfReference;
import com.selrimex.mt.jni.TTransMouseAction;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Acts as ActionListener for the radio buttons, combo boxes, checkbox and capture buttons created
 * in buildContent, and as DrawListener for the capture callbacks drawTile, fillSpan and drawBox.
 */
final public class MouseActionPanel extends TransTypeAction implements DrawListener, ActionListener {
  @Override
  public TTransType getTransType() {
    return TTransType.ttMouse;
  }

  public MouseActionPanel() {
    super(false);
  }

  /**
   * Every combo passes through here, so every selection change reaches actionPerformed. The height
   * is fixed at 21 to match the capture buttons. A maxWidth of zero or less leaves the maximum
   * width unconstrained; the reference combos pass their own preferred width plus 5 so they do not
   * stretch.
   */
  private void configureComboBox(JComboBox comboBox, int maxWidth) {
    comboBox.setUI(new UpdatingComboboxUI());
    comboBox.addActionListener(this);
    comboBox.setMaximumRowCount(20);
    ComponentUtils.setHeight(comboBox, 21);
    if (maxWidth > 0)
      comboBox.setMaximumSize(new Dimension(maxWidth, 21));
  }


  /**
   * Editable, so the user can type either a number or a variable name into the box; its width is
   * capped at 100.
   */
  private JComboBox createComboBox(ComboBoxModel model) {
    JComboBox ret = new JComboBox(model);
    ret.setEditable(true);
    configureComboBox(ret, 100);
    return ret;
  }

  /**
   * The collected labels are later given one common size by alignLabels; passing null skips the
   * collection.
   */
  private JLabel createLabel(String text, ArrayList labels) {
    JLabel comp = new JLabel(text);
    if (labels != null)
      labels.add(comp);
    return comp;
  }

  /**
   * Registers the button in the group, adds it to the panel and listens to it, so a selection
   * change triggers updateAction and updateVisibility.
   */
  private JRadioButton createRadioButton(JComponent panel, ButtonGroup bg, String s) {
    JRadioButton comp = new JRadioButton(s);
    comp.addActionListener(this);
    bg.add(comp);
    panel.add(comp);
    return comp;
  }

  /**
   * Holds the click-mode X box, capture button and Y box, which updateVisibility enables only
   * while setPositionCheck is selected.
   */
  private ArrayList dependentComponents = new ArrayList(15);

  private JComponent registerDependent(JComponent comp) {
    dependentComponents.add(comp);
    return comp;
  }

  private JRadioButton movementRadio;
  JRadioButton positionRadio;
  JRadioButton clickRadio;
  private JRadioButton wheelRadio;

  private JComboBox movementXBox, movementYBox;
  private JPanel movementPanel;
  private JPanel positionPanel;
  private JComboBox positionRefBox;
  private JComboBox positionRefFallbackBox;
  JComboBox positionXBox, positionYBox;
  private JPanel positionHintPanel;
  private JButton positionCaptureButton;

  /**
   * The array index is the button index handed to TTransMouseAction.createButton and compared with
   * getButtonIndex in applyContent: 0 is Left, 1 Right, 2 Middle, 3 to 5 the extra buttons.
   */
  private JRadioButton buttonRadios[];

  private JRadioButton clickDownUpRadio, buttonDownRadio, buttonUpRadio;
  private JPanel buttonPanel;
  private JComboBox buttonRefBox;
  private JComboBox buttonRefFallbackBox;
  JComboBox buttonXBox, buttonYBox;
  JCheckBox setPositionCheck;
  private JButton buttonCaptureButton;

  private JRadioButton wheelVerticalRadio, wheelHorizontalRadio;
  private JComboBox wheelDeltaBox;
  private JPanel wheelHintPanel;

  /**
   * Gates actionPerformed and non-apply updateAction. It is set by applyContent and onOpen and
   * cleared by refresh and onClose, so resetting widgets does not write an action.
   */
  boolean active;

  /**
   * True from a successful startCaptureMouse until endMouseCapture; while it is true, a capture
   * button click cancels instead of starting.
   */
  private boolean capturing;

  /**
   * Cleared at every capture start and end. If capturedX is non-empty when a capture ends without
   * commit, endMouseCapture writes these values back into the X/Y boxes of the current mode.
   */
  String capturedX = "";
  String capturedY = "";

  /**
   * Compared in actionPerformed so that a capture button click within 50 ms of a capture ending
   * does not start a new one.
   */
  private long lastCaptureEndNanos;

  /**
   * Only created on Windows outside state-choice mode, so every use checks for null.
   */
  private TargetWindowPanel targetWindowPanel;

  @Override
  public void buildContent() {
    // Two label groups are aligned separately: plain value labels, and the labels in rows that sit
    // next to capture controls.
    ArrayList labels = new ArrayList(10);
    ArrayList labelsCapture = new ArrayList(10);

    // mouse movement mode
    ButtonGroup buttonGroup = new ButtonGroup();

    setLayout(new ColumnLayout2(3, true, false));
    movementRadio = createRadioButton(this, buttonGroup, "Mouse Movement");
    ComponentUtils.makeBold(movementRadio);
    JPanel panel = PanelUtil.createSpacedPanel(3, true, false);
    panel.add(Box.createHorizontalStrut(20));
    panel.add(createLabel("Right/Left:", labels));
    movementXBox = createComboBox(new VariableNameListModel());
    panel.add(movementXBox, "variable");
    panel.add(new JLabel("pixels"));
    add(panel);
    panel = PanelUtil.createSpacedPanel(3, true, false);
    panel.add(Box.createHorizontalStrut(20));
    panel.add(createLabel("Down/Up:", labels));
    movementYBox = createComboBox(new VariableNameListModel());
    panel.add(movementYBox, "variable");
    panel.add(new JLabel("pixels"));
    add(panel);

    movementPanel = PanelUtil.createPanelWithGap(3);
    movementPanel.setBorder(BorderFactory.createEmptyBorder(0, 23, 0, 0));
    movementPanel.add(new CollapsibleLabel(true, true, "Use a positive value for right, and negative for left movement.<br>" + "Conversely, use a positive value for downwards movement and a negative value for upwards movement."));
    add(movementPanel);

    // mouse position mode
    positionRadio = createRadioButton(this, buttonGroup, "Mouse Position");
    ComponentUtils.makeBold(positionRadio);
    positionPanel = PanelUtil.createSpacedPanel(3, true, false);
    positionPanel.add(Box.createHorizontalStrut(20));
    // An empty label in the capture group gives this row the same indent as the X:/Y: rows once
    // alignLabels sizes them.
    positionPanel.add(createLabel("", labelsCapture));
    positionRefBox = new JComboBox(new DefaultComboBoxModel(PointOfReference.values()));
    positionRefBox.setEditable(false);
    configureComboBox(positionRefBox, positionRefBox.getPreferredSize().width + 5);
    positionPanel.add(positionRefBox, "variable");

    if (!isStateChoice() && Constants.isWindows()) {
      DefaultComboBoxModel model = new DefaultComboBoxModel();
      model.addElement("Relative to Control");
      positionRefFallbackBox = new JComboBox(model);
      positionRefFallbackBox.setEditable(false);
      positionRefFallbackBox.setEnabled(false);
      configureComboBox(positionRefFallbackBox, positionRefFallbackBox.getPreferredSize().width + 5);
    }

    add(positionPanel);
    panel = PanelUtil.createSpacedPanel(3, true, false);
    panel.add(Box.createHorizontalStrut(20));
    panel.add(createLabel("X:", labelsCapture));
    positionXBox = createComboBox(new VariableNameListModel());
    panel.add(positionXBox, "variable");
    panel.add(new JLabel("pixels"));
    positionCaptureButton = new JButton("Capture...");
    panel.add(positionCaptureButton);
    // Keeps the button's natural width but forces height 21 so it lines up with the 21-pixel
    // combos in the same row.
    positionCaptureButton.setPreferredSize(new Dimension(positionCaptureButton.getPreferredSize().width, 21));
    positionCaptureButton.addActionListener(this);
    add(panel);
    panel = PanelUtil.createSpacedPanel(3, true, false);
    panel.add(Box.createHorizontalStrut(20));
    panel.add(createLabel("Y:", labelsCapture));
    positionYBox = createComboBox(new VariableNameListModel());
    panel.add(positionYBox, "variable");
    panel.add(new JLabel("pixels"));
    add(panel);

    positionHintPanel = PanelUtil.createPanelWithGap(3);
    positionHintPanel.setBorder(BorderFactory.createEmptyBorder(0, 23, 0, 0));
    String info = "X is the distance from the left side of the screen, in pixels.<br>" + "Y is the distance from top of the screen.";
    if (Constants.isWindows())
      info += "<br>If you inject the event (see below), positioning is relative to the target window.";
    positionHintPanel.add(new CollapsibleLabel(true, true, info));
    add(positionHintPanel);

    // mouse click mode
    clickRadio = createRadioButton(this, buttonGroup, "Mouse Button Clicks");
    ComponentUtils.makeBold(clickRadio);
    // The down/up radios have their own group, so picking Down or Up does not deselect the mode
    // radio.
    JPanel clickUpDownPanel = PanelUtil.createSpacedPanel(3, true, false);
    {
      clickUpDownPanel.add(Box.createHorizontalStrut(20));
      ButtonGroup bg = new ButtonGroup();
      clickDownUpRadio = createRadioButton(clickUpDownPanel, bg, "Click (down+up)");
      buttonDownRadio = createRadioButton(clickUpDownPanel, bg, "Down");
      buttonUpRadio = createRadioButton(clickUpDownPanel, bg, "Up");
    }
    add(clickUpDownPanel);
    panel = PanelUtil.createSpacedPanel(3, true, false);
    {
      panel.add(Box.createHorizontalStrut(20));
      ButtonGroup bg = new ButtonGroup();
      buttonRadios = new JRadioButton[6];
      buttonRadios[0] = createRadioButton(panel, bg, "Left");
      buttonRadios[1] = createRadioButton(panel, bg, "Right");
      buttonRadios[2] = createRadioButton(panel, bg, "Middle");
      buttonRadios[3] = createRadioButton(panel, bg, "#4");
      buttonRadios[4] = createRadioButton(panel, bg, "#5");
      buttonRadios[5] = createRadioButton(panel, bg, "#6");
    }
    add(panel);
    // Optional position for clicks. When unchecked, updateAction sends invalid X/Y values with
    // PRIMARY as the reference.
    setPositionCheck = new JCheckBox("Set Mouse Position:");
    setPositionCheck.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
    setPositionCheck.addActionListener(this);
    add(setPositionCheck);
    ComponentUtils.setNarrowWidth(setPositionCheck);
    buttonPanel = PanelUtil.createSpacedPanel(3, true, false);
    buttonPanel.add(Box.createHorizontalStrut(20));
    buttonPanel.add(createLabel("", labelsCapture));
    buttonRefBox = new JComboBox(new DefaultComboBoxModel(PointOfReference.values()));
    buttonRefBox.setEditable(false);
    configureComboBox(buttonRefBox, buttonRefBox.getPreferredSize().width + 5);
    buttonPanel.add(buttonRefBox, "variable");

    if (!isStateChoice() && Constants.isWindows()) {
      DefaultComboBoxModel model = new DefaultComboBoxModel();
      model.addElement("Relative to Control");
      buttonRefFallbackBox = new JComboBox(model);
      buttonRefFallbackBox.setEditable(false);
      buttonRefFallbackBox.setEnabled(false);
      configureComboBox(buttonRefFallbackBox, buttonRefFallbackBox.getPreferredSize().width + 5);
    }

    add(buttonPanel);
    panel = PanelUtil.createSpacedPanel(3, true, false);
    panel.add(Box.createHorizontalStrut(20));
    panel.add(createLabel("X:", labelsCapture));
    buttonXBox = createComboBox(new VariableNameListModel());
    // The X box, capture button and Y box go into dependentComponents so they follow the Set Mouse
    // Position checkbox.
    panel.add(registerDependent(buttonXBox), "variable");
    panel.add(new JLabel("pixels"));
    buttonCaptureButton = new JButton("Capture...");
    buttonCaptureButton.setPreferredSize(new Dimension(buttonCaptureButton.getPreferredSize().width, 21));
    panel.add(registerDependent(buttonCaptureButton));
    buttonCaptureButton.addActionListener(this);
    add(panel);
    panel = PanelUtil.createSpacedPanel(3, true, false);
    panel.add(Box.createHorizontalStrut(20));
    panel.add(createLabel("Y:", labelsCapture));
    buttonYBox = createComboBox(new VariableNameListModel());
    panel.add(registerDependent(buttonYBox), "variable");

    panel.add(new JLabel("pixels"));
    add(panel);
    // wheel mode
    wheelRadio = createRadioButton(this, buttonGroup, "Mouse Wheel");
    ComponentUtils.makeBold(wheelRadio);
    panel = PanelUtil.createSpacedPanel(3, true, false);
    panel.add(Box.createHorizontalStrut(20));
    {
      ButtonGroup bg = new ButtonGroup();
      wheelVerticalRadio = createRadioButton(panel, bg, "Wheel 1 (vertical)");
      wheelHorizontalRadio = createRadioButton(panel, bg, "Wheel 2 (horizontal)");
    }
    add(panel);
    panel = PanelUtil.createSpacedPanel(3, true, false);
    panel.add(Box.createHorizontalStrut(20));
    panel.add(createLabel("Wheel Delta:", labels));
    wheelDeltaBox = createComboBox(new VariableNameListModel());
    panel.add(wheelDeltaBox, "variable");
    add(panel);

    wheelHintPanel = PanelUtil.createPanelWithGap(3);
    wheelHintPanel.setBorder(BorderFactory.createEmptyBorder(0, 23, 0, 0));
    wheelHintPanel.add(new CollapsibleLabel(true, true, "For wheel 1, use a positive value for forward motion (away from you), and a negative value for backward motion.<br>" + "For wheel 2, use a positive value for motion to the right, and negative for motion to the left."));
    add(wheelHintPanel);

    // Runs after all labels exist, because each label's fixed width depends on the widest label in
    // its group.
    alignLabels(labels);
    alignLabels(labelsCapture);

    if (!isStateChoice() && Constants.isWindows()) {
      add(new HorizontalSeparator());
      targetWindowPanel = new TargetWindowPanel(true, this);
      targetWindowPanel.buildUi();
      add(targetWindowPanel);
    }

    // Shows the accessibility hint only on macOS 10.13 or later, when MouseJNI reports that
    // assistive device access is not enabled.
    if (!stateChoice && Constants.isMacOs() && Constants.isMacOsVersionAtLeast(10, 13) && !MouseJNI.isAssistiveDeviceAccessEnabled()) {
      CollapsibleLabel accessHint =
        new CollapsibleLabel(false, false, "For outgoing mouse emulation to work, you need to allow this program to control your computer." + " Select it in macOS System Preferences:<br/>Security & Privacy -> Privacy -> Accessibility.");
      accessHint.setForeground(AppMetalTheme.applied ? AppMetalTheme.black : AppMetalTheme.primaryDark);
      add(accessHint);
    }

    // updateVisibility returns early until this flag is set, because it touches panels assigned
    // throughout buildContent.
    initialized = true;
    updateVisibility();
  }

  private boolean initialized;

  /**
   * Two passes: the first finds the largest preferred width and height, the second fixes every
   * label to that size plus 5 pixels of width. For example, labels 60 and 72 pixels wide both
   * become 77 wide.
   */
  private void alignLabels(ArrayList labels) {
    Dimension dim = new Dimension();
    for (Iterator i = labels.iterator(); i.hasNext(); ) {
      JLabel label = (JLabel) i.next();
      Dimension labelPref = label.getPreferredSize();
      if (labelPref.width > dim.width)
        dim.width = labelPref.width;
      if (labelPref.height > dim.height)
        dim.height = labelPref.height;
    }
    dim.width += 5;
    for (Iterator i = labels.iterator(); i.hasNext(); ) {
      JLabel label = (JLabel) i.next();
      ComponentUtils.setFixedSize(label, dim.width, dim.height);
    }
  }

  /**
   * Combines the mode radio with its sub-radio. It returns null when no mode is selected or a
   * click/wheel mode has no sub-choice, and updateAction then stops before any validation.
   */
  private TTransMouseAction.Type getActionType2() {
    if (movementRadio.isSelected())
      return TTransMouseAction.Type.MOVEMENT;
    if (positionRadio.isSelected())
      return TTransMouseAction.Type.POSITION;
    if (clickRadio.isSelected()) {
      if (clickDownUpRadio.isSelected())
        return TTransMouseAction.Type.CLICK;
      if (buttonDownRadio.isSelected())
        return TTransMouseAction.Type.BUTTON_DOWN;
      if (buttonUpRadio.isSelected())
        return TTransMouseAction.Type.BUTTON_UP;
    } else if (wheelRadio.isSelected()) {
      if (wheelVerticalRadio.isSelected())
        return TTransMouseAction.Type.WHEEL;
      if (wheelHorizontalRadio.isSelected())
        return TTransMouseAction.Type.WHEEL2;
    }
    return null;
  }

  /**
   * Hides the component's whole parent row, so one call also hides the label and "pixels" text
   * beside it. Passing buttonRadios[0], for example, hides the whole row of button radios.
   */
  private void setEnabledAndParentVisible(JComponent comp, boolean enabled) {
    comp.setEnabled(enabled);
    if (comp.getParent() != null)
      comp.getParent().setVisible(enabled);
  }

  /**
   * Returns 0 movement, 1 position, 2 click, 3 wheel, or -1 if no mode is selected. These are the
   * codes switched on in updateAction and checked in updateVisibility and resolveReference.
   */
  private int getSelectedKind() {
    int ret = -1;
    if (movementRadio.isSelected())
      ret = 0;
    else if (positionRadio.isSelected())
      ret = 1;
    else if (clickRadio.isSelected())
      ret = 2;
    else if (wheelRadio.isSelected())
      ret = 3;
    return ret;
  }

  /**
   * Returns the first selected button, or -1 when none is, which updateAction reports as "select a
   * mouse button".
   */
  private int getSelectedButtonIndex() {
    for (int i = 0; i < buttonRadios.length; i++) {
      JRadioButton radioButton = buttonRadios[i];
      if (radioButton.isSelected())
        return i;
    }
    return -1;
  }

  /**
   * Each mode's rows are shown only for its own kind code, so exactly one mode's controls are
   * visible. With kind -1, every mode row is hidden.
   */
  private void updateVisibility() {
    if (!initialized)
      return;
    int kind = getSelectedKind();
    // mouse movement
    setEnabledAndParentVisible(movementXBox, kind == 0);
    setEnabledAndParentVisible(movementYBox, kind == 0);
    movementPanel.setVisible(kind == 0);
    // mouse position
    positionPanel.setVisible(kind == 1);
    setEnabledAndParentVisible(positionXBox, kind == 1);
    setEnabledAndParentVisible(positionYBox, kind == 1);
    positionHintPanel.setVisible(kind == 1);
    // mouse click
    setEnabledAndParentVisible(buttonRadios[0], kind == 2);
    setEnabledAndParentVisible(clickDownUpRadio, kind == 2);
    setPositionCheck.setVisible(kind == 2);
    buttonPanel.setVisible(kind == 2);
    setEnabledAndParentVisible(buttonXBox, kind == 2);
    setEnabledAndParentVisible(buttonYBox, kind == 2);
    // Only in click mode do the dependent controls follow the checkbox. In other modes their rows
    // are already hidden above.
    if (kind == 2) {
      for (Iterator i = dependentComponents.iterator(); i.hasNext(); ) {
        JComponent comp = (JComponent) i.next();
        comp.setEnabled(setPositionCheck.isSelected());
      }
    }
    setEnabledAndParentVisible(wheelVerticalRadio, kind == 3);
    setEnabledAndParentVisible(wheelDeltaBox, kind == 3);
    wheelHintPanel.setVisible(kind == 3);

    // While injection is selected on the target window panel, the capture buttons and reference
    // combos are disabled.
    if (targetWindowPanel != null) {
      positionCaptureButton.setEnabled(!targetWindowPanel.injectCheck.isSelected());
      buttonCaptureButton.setEnabled(setPositionCheck.isSelected() && !targetWindowPanel.injectCheck.isSelected());
      positionRefBox.setEnabled(!targetWindowPanel.injectCheck.isSelected());
      // Swaps the real reference combo for the disabled fallback while injecting, and back
      // otherwise. Swing's add removes a child already present before re-adding it, so repeated
      // calls do not duplicate it.
      if (positionRefFallbackBox != null) {
        if (targetWindowPanel.injectCheck.isSelected()) {
          positionPanel.remove(positionRefBox);
          positionPanel.add(positionRefFallbackBox, "variable");
        } else {
          positionPanel.add(positionRefBox, "variable");
          positionPanel.remove(positionRefFallbackBox);
        }
      }
      buttonRefBox.setEnabled(setPositionCheck.isSelected() && !targetWindowPanel.injectCheck.isSelected());
      if (buttonRefFallbackBox != null) {
        if (targetWindowPanel.injectCheck.isSelected()) {
          buttonPanel.remove(buttonRefBox);
          buttonPanel.add(buttonRefFallbackBox, "variable");
        } else {
          buttonPanel.add(buttonRefBox, "variable");
          buttonPanel.remove(buttonRefFallbackBox);
        }
      }
    } else {
      buttonCaptureButton.setEnabled(setPositionCheck.isSelected());
      buttonRefBox.setEnabled(setPositionCheck.isSelected());
    }
  }

  /**
   * Returns the reference combo's choice for position mode, or for click mode with the checkbox
   * selected. Any other mode, or an empty selection, yields nullValue. updateAction passes null to
   * detect a missing choice; capture passes PRIMARY as the default.
   */
  private PointOfReference resolveReference(PointOfReference nullValue) {
    PointOfReference ret = null;
    int kind = getSelectedKind();
    if (kind == 1) {
      ret = (PointOfReference) positionRefBox.getSelectedItem();
    } else if (kind == 2 && setPositionCheck.isSelected()) {
      ret = (PointOfReference) buttonRefBox.getSelectedItem();
    }
    return ret == null ? nullValue : ret;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Events are ignored while the panel is inactive or while applyContent/refresh have updates
    // disabled, so programmatic setSelected calls do not rebuild the action.
    if (!active)
      return;
    if (!EditState.getInstance().isUpdatesEnabled())
      return;
    boolean captureButtonClick = e.getSource() == positionCaptureButton && positionCaptureButton != null || e.getSource() == buttonCaptureButton && buttonCaptureButton != null;
    if (captureButtonClick) {
      if (!capturing) {
        // 50 * 1,000,000 ns is 50 ms measured from lastCaptureEndNanos; a click inside that window
        // is dropped.
        if (System.nanoTime() - lastCaptureEndNanos < 50 * 1000000L) {
          Constants.logDebug(getClass(), "Mouse Capture: do not restart within 50ms of capture end.");
          return;
        }
        capturedX = "";
        capturedY = "";

        Constants.logDebug(getClass(), "Mouse Capture Start.");

        TranslatorSelection sel = TranslatorSelection.getInstance();
        // The capture runs against the current reference (PRIMARY if none resolves) and the
        // selected preset and translator. Its boolean result becomes capturing.
        capturing = MouseJNI.startCaptureMouse(resolveReference(PointOfReference.PRIMARY).value, sel.presetIndex, sel.translatorIndex, 0);
        if (capturing) {
          ((JComponent) e.getSource()).setBackground(Color.green);
        } else {
          DialogHelper.showError("Cannot capture mouse.");
          // On failure the error is shown, and the capture state and button colours are reset
          // through endCaptureAsync.
          endCaptureAsync(false);
        }
      } else {
        Constants.logDebug(getClass(), "Mouse Capture Cancel");
        endCaptureAsync(false);
      }
    } else {
      // A reference change during a capture is passed on to the running native capture before the
      // action is rebuilt.
      if ((e.getSource() == buttonRefBox || e.getSource() == positionRefBox) && capturing)
        MouseJNI.captureMouseSetPointOfReference(resolveReference(PointOfReference.PRIMARY).value);
      // Every non-capture event rebuilds the action first, then refreshes which rows are shown and
      // enabled.
      updateAction(false, e.getSource());
      updateVisibility();
    }
  }

  /**
   * Ends a capture. On commit it rebuilds the action from the boxes' current values. On cancel it
   * restores capturedX/capturedY into the boxes of the active mode. The captured values and button
   * backgrounds are reset even when no capture was running.
   */
  final void endMouseCapture(boolean commit) {
    if (capturing) {
      // Timestamp read by the 50 ms restart guard in actionPerformed.
      lastCaptureEndNanos = System.nanoTime();
      if (commit)
        Constants.logDebug(getClass(), "endOfMouseCaptureImpl(): stop and commit captured mouse");
      else
        Constants.logDebug(getClass(), "endOfMouseCaptureImpl(): cancel capturing mouse");

      MouseJNI.stopCaptureMouse();
      if (commit)
        updateAction(false, null);
      capturing = false;
    } else
      Constants.logDebug(getClass(), "endOfMouseCaptureImpl(): already stopped.");
    if (!capturedX.isEmpty() && !commit) {
      Constants.logDebug(getClass(), "endOfMouseCaptureImpl(): revert to pos=(" + capturedX + "," + capturedY + ")");
      if (positionRadio.isSelected()) {
        positionXBox.setSelectedItem(capturedX.trim());
        positionYBox.setSelectedItem(capturedY);
      } else if (clickRadio.isSelected() && setPositionCheck.isSelected()) {
        buttonXBox.setSelectedItem(capturedX.trim());
        buttonYBox.setSelectedItem(capturedY);
      }
    }
    capturedX = "";
    capturedY = "";

    positionCaptureButton.setBackground(getBackground());
    buttonCaptureButton.setBackground(getBackground());
  }

  /**
   * Runs endMouseCapture directly on the event dispatch thread; from any other thread it posts a
   * MouseCaptureResetTask through invokeLater.
   */
  private void endCaptureAsync(boolean commit) {
    if (SwingUtilities.isEventDispatchThread()) {
      endMouseCapture(false);
    } else {
      SwingUtilities.invokeLater(new MouseCaptureResetTask(this, false));
    }
  }

  /**
   * A null selection gives "", which updateAction treats as a missing value. Otherwise the
   * selected item's toString is used, so VarOrNumber items set by applyContent work too.
   */
  final String getTrimmedText(JComboBox combo) {
    Object item = combo.getSelectedItem();
    return item != null ? item.toString().trim() : "";
  }

  @Override
  public void execute() {
    updateAction(false, null);
  }

  /**
   * With apply true (from applyContent), it skips the active/updates gate and only validates. No
   * action is created, nothing is marked unsaved, and the header still shows the first error or is
   * cleared. Validation failures are plain Exceptions whose messages go to owner.updateHeaderText.
   */
  private void updateAction(boolean apply, Object source) {
    if (!apply && (!EditState.getInstance().isUpdatesEnabled() || !this.active))
      return;

    TranslatorSelection tr = TranslatorSelection.getInstance();
    if (!tr.isTranslatorSelected())
      return;

    TTransMouseAction.Type drawType = getActionType2();
    TTransMouseAction action = null;
    int kind = getSelectedKind();
    if (drawType == null)
      return;
    try {
      switch (kind) {
        // For movement, both boxes must be non-empty; for example x "5" and y "-3" give a movement
        // of 5 pixels right and 3 up.
        case 0: {
          String x = getTrimmedText(movementXBox);
          String y = getTrimmedText(movementYBox);
          if (x.length() == 0)
            throw new Exception("enter horizontal movement (left/right)");
          if (y.length() == 0)
            throw new Exception("enter vertical movement (up/down)");
          if (!apply) {
            Constants.logInfo(getClass(), "Update Mouse Movement Outgoing Action: x=" + x + " y=" + y);
            action = TTransMouseAction.createMovement(tr.presetIndex, tr.translatorIndex, false,
              new VarOrNumber(x, "left/right movement"),
              new VarOrNumber(y, "up/down movement"));
          }
          break;
        }

        case 1: {
          PointOfReference tm = resolveReference(null);
          if (tm == null)
            throw new Exception("select display");
          String x = getTrimmedText(positionXBox);
          String y = getTrimmedText(positionYBox);
          if (x.isEmpty())
            throw new Exception("enter x position");
          if (y.isEmpty())
            throw new Exception("enter y position");
          if (!apply) {
            Constants.logInfo(getClass(), "Update Mouse Position Outgoing Action: x=" + x + " y=" + y);
            action = TTransMouseAction.createPosition(tr.presetIndex, tr.translatorIndex, false,
              tm,
              new VarOrNumber(x, "x position"),
              new VarOrNumber(y, "y position"));
          }
          break;
        }

        case 2: {
          int index = getSelectedButtonIndex();
          if (index < 0)
            throw new Exception("select a mouse button");
          // Invalid X/Y with PRIMARY mean "no position". applyContent reads this back by checking
          // that both coordinates are valid before ticking setPositionCheck.
          VarOrNumber x = VarOrNumber.invalid;
          VarOrNumber y = VarOrNumber.invalid;
          PointOfReference tm = PointOfReference.PRIMARY;
          if (setPositionCheck.isSelected()) {
            tm = resolveReference(null);
            if (tm == null)
              throw new Exception("select display");
            String sx = getTrimmedText(buttonXBox);
            String sy = getTrimmedText(buttonYBox);
            if (sx.length() == 0)
              throw new Exception("enter button x position");
            if (sy.length() == 0)
              throw new Exception("enter button y position");

            x = new VarOrNumber(sx, "x position");
            y = new VarOrNumber(sy, "y position");
          }
          if (!apply) {
            Constants.logInfo(getClass(), "Update Mouse Button " + drawType + " Outgoing Action: buttonIndex=" + index);
            action = TTransMouseAction.createButton(tr.presetIndex, tr.translatorIndex, false,
              index,
              drawType,
              tm,
              x,
              y);
          }
          break;
        }
        case 3: {
          String wheelDelta = getTrimmedText(wheelDeltaBox);
          if (wheelDelta.length() == 0)
            throw new Exception("enter wheel Delta");
          if (!apply) {
            Constants.logInfo(getClass(), "Update Mouse " + drawType + " Outgoing Action: wheelDelta=" + wheelDelta);
            // The last argument is true only for the horizontal wheel, WHEEL2.
            action = TTransMouseAction.createWheel(tr.presetIndex, tr.translatorIndex, false,
              new VarOrNumber(wheelDelta, "wheel delta"),
              drawType == TTransMouseAction.Type.WHEEL2);
          }
          break;
        }
        default:
          break;
      }

      // Adds the target window settings to a freshly created action; this is skipped in apply mode
      // because no action is created there.
      if (action != null && targetWindowPanel != null)
        targetWindowPanel.applyToAction(action);
      if (!apply) {
        EditState editState = EditState.getInstance();
        editState.setUnsavedChanges(true);
      }
      owner.clear();
    } catch (Exception e) {
      // Only plain Exception and IllegalArgumentException are treated as user-input messages; any
      // other type also prints a stack trace.
      if (e.getClass() != Exception.class && e.getClass() != IllegalArgumentException.class)
        e.printStackTrace();
      owner.updateHeaderText(e.getLocalizedMessage());
    }
  }

  @Override
  public void applyContent(Object actionObject) {
    EditState editState = EditState.getInstance();
    editState.setUpdatesEnabled(false);
    try {
      TTransMouseAction action = (TTransMouseAction) actionObject;
      TTransMouseAction.Type ty = action.getActionType();
      movementRadio.setSelected(ty == TTransMouseAction.Type.MOVEMENT);
      positionRadio.setSelected(ty == TTransMouseAction.Type.POSITION);
      clickRadio.setSelected(ty == TTransMouseAction.Type.CLICK || ty == TTransMouseAction.Type.BUTTON_DOWN || ty == TTransMouseAction.Type.BUTTON_UP);
      wheelRadio.setSelected(ty == TTransMouseAction.Type.WHEEL || ty == TTransMouseAction.Type.WHEEL2);
      VarOrNumber x = action.getX();
      VarOrNumber y = action.getY();
      if (ty == TTransMouseAction.Type.MOVEMENT) {
        movementXBox.setSelectedItem(x);
        movementYBox.setSelectedItem(y);
      } else if (ty == TTransMouseAction.Type.POSITION) {
        positionRefBox.setSelectedItem(action.getPointOfReference());
        positionXBox.setSelectedItem(x);
        positionYBox.setSelectedItem(y);
      } else if (ty == TTransMouseAction.Type.BUTTON_DOWN || ty == TTransMouseAction.Type.BUTTON_UP || ty == TTransMouseAction.Type.CLICK) {
        // The checkbox is ticked only when both coordinates are valid, mirroring the invalid pair
        // written for clicks without a position.
        setPositionCheck.setSelected(x.isValid() && y.isValid());
        if (setPositionCheck.isSelected()) {
          buttonRefBox.setSelectedItem(action.getPointOfReference());
          buttonXBox.setSelectedItem(x);
          buttonYBox.setSelectedItem(y);
        }
      }
      int buttonIndex = action.getButtonIndex();
      for (int i = 0; i < buttonRadios.length; i++) {
        JRadioButton radioButton = buttonRadios[i];
        radioButton.setSelected(i == buttonIndex);
      }
      clickDownUpRadio.setSelected(ty == TTransMouseAction.Type.CLICK);
      buttonDownRadio.setSelected(ty == TTransMouseAction.Type.BUTTON_DOWN);
      buttonUpRadio.setSelected(ty == TTransMouseAction.Type.BUTTON_UP);

      wheelVerticalRadio.setSelected(ty == TTransMouseAction.Type.WHEEL);
      wheelHorizontalRadio.setSelected(ty == TTransMouseAction.Type.WHEEL2);
      wheelDeltaBox.setSelectedItem(action.getWheelDelta());

      if (targetWindowPanel != null) {
        assert targetWindowPanel.targetIdText != null;
        // load the target window settings without triggering change notifications
        targetWindowPanel.listening = false;
        try {
          String windowsTargetWindow = action.getWindowsTargetWindow();
          ComponentUtils.setTextPreservingCaret(targetWindowPanel.targetIdText, windowsTargetWindow);
          // A non-empty target window string means the stored action was injected, so the inject
          // checkbox is selected.
          targetWindowPanel.injectCheck.setSelected(windowsTargetWindow.length() > 0);
          targetWindowPanel.updateControls(false);
          if (targetWindowPanel.statusLabel != null)
            targetWindowPanel.statusLabel.setText("");
        } finally {
          targetWindowPanel.listening = true;
        }
      }

      updateAction(true, null);
      updateVisibility();
      active = true;
    } finally {
      EditState.getInstance().setUpdatesEnabled(true);
    }
  }

  @Override
  public void refresh() {
    EditState editState = EditState.getInstance();
    editState.setUpdatesEnabled(false);
    try {
      active = false;
      movementRadio.setSelected(false);
      positionRadio.setSelected(true);
      clickRadio.setSelected(false);
      clickRadio.setSelected(false);
      movementXBox.setSelectedItem("0");
      movementYBox.setSelectedItem("0");
      positionRefBox.setSelectedItem(PointOfReference.PRIMARY);
      positionXBox.setSelectedItem("0");
      positionYBox.setSelectedItem("0");
      buttonRefBox.setSelectedItem(PointOfReference.PRIMARY);
      buttonXBox.setSelectedItem("0");
      buttonYBox.setSelectedItem("0");
      setPositionCheck.setSelected(false);
      for (int i = 0; i < buttonRadios.length; i++) {
        JRadioButton radioButton = buttonRadios[i];
        radioButton.setSelected(i == 0);
      }
      clickDownUpRadio.setSelected(true);
      buttonDownRadio.setSelected(false);
      buttonUpRadio.setSelected(false);
      wheelVerticalRadio.setSelected(true);
      wheelHorizontalRadio.setSelected(false);
      wheelDeltaBox.setSelectedItem("10");

      if (targetWindowPanel != null)
        targetWindowPanel.resetState();
    } finally {
      EditState.getInstance().setUpdatesEnabled(true);
    }
  }

  @Override
  public void onOpen() {
    active = true;
    if (targetWindowPanel != null)
      targetWindowPanel.setListening(active);
    EventDispatcher.getInstance().addDataListener(this);
    updateVisibility();
  }

  @Override
  public void onClose() {
    active = false;
    if (targetWindowPanel != null)
      targetWindowPanel.setListening(active);
    EventDispatcher.getInstance().removeDataListener(this);
    endCaptureAsync(false);
  }

  @Override
  public void drawTile(int n, int left, int right, int x, int y, int step, int currentButtonState, String interpretation) {
    Constants.logDebug(getClass(), "OnTargetWindowSelected pos=(" + x + "," + y + ")");
    MouseJNI.stopCaptureMouse();
    ComponentUtils.invokeAfterDelay(new MouseCaptureStartTask(this), 100);
  }

  @Override
  public void fillSpan(int left, int top, int right) {
    Constants.logDebug(getClass(), "OnTargetWindowCanceled");
    MouseJNI.stopCaptureMouse();
    endCaptureAsync(false);
  }

  @Override
  public void drawBox(int index, int left, int top, int x, int y) {
    if (!(capturing || targetWindowPanel != null && targetWindowPanel.injectCheck.isSelected()))
      return;
    if (!active)
      return;
    if (!positionRadio.isSelected() && !clickRadio.isSelected())
      return;

    SwingUtilities.invokeLater(new MouseCapturePositionTask(this, x, y));
  }
}
