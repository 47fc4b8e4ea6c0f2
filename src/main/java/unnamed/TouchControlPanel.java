/*
 * Tablet action panel for a touch ring or a touch strip translation; which one is fixed at
 * construction. One combo picks the control number from 1 to 4, and another picks the variable
 * that receives its value. loadAction and reset fill the two selections, and handleTabletEvent
 * reads them to create the native ring or strip translation for the current preset and translator.
 * The listener gets a hint whenever no variable is selected.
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

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class TouchControlPanel extends TabletActionPanel implements ActionListener {

  private JComboBox valueComboBox = null;
  private JComboBox variableComboBox = null;
  /**
   * Set once in the constructor; it decides the label, the native call, the source indices in
   * loadAction and the hint text.
   */
  private boolean isTouchRing;

  public TouchControlPanel(final boolean isTouchRing)
  {
    super();
    this.isTouchRing = isTouchRing;
    setLayout(new ColumnLayout2(2));
    ThemeUtil.applyThemeColor("Panel.background.darker", this);

    {
      JLabel valueLabel;
      JPanel line = PanelUtil.createSpacedPanel(3, true, false);
      if (this.isTouchRing) {
        valueLabel = new JLabel("Touch Ring:");
      }
      else {
        valueLabel = new JLabel("Touch Strip:");
      }
      int width_valueLabel = valueLabel.getPreferredSize().width;

      line.add(valueLabel);
      // Values 1 to 4 are shown; handleTabletEvent converts the choice back to a zero-based index.
      Integer[] values = new Integer[4];
      for (int i = 0; i < values.length ; i++) {
        values[i] = (i+1);
      }

      valueComboBox = new JComboBox(
        new DefaultComboBoxModel(values));
      valueComboBox.setPreferredSize(new Dimension(
        valueComboBox.getPreferredSize().width,
        21));
      valueComboBox.addActionListener(this);
      valueComboBox.setMaximumRowCount(20);

      line.add(valueComboBox);
      add(line);

      line = PanelUtil.createSpacedPanel(3, true, false);
      JLabel label = new JLabel("Variable to set:");
      int width_label = label.getPreferredSize().width;
      line.add(label);
      variableComboBox = new JComboBox(new VariableNameListModel());
      variableComboBox.setPreferredSize(new Dimension(
        variableComboBox.getPreferredSize().width + 3,
        21));
      variableComboBox.addActionListener(this);
      variableComboBox.setMaximumRowCount(20);
      line.add(variableComboBox);
      add(line);

      // Both labels get the wider width plus 5 so the two combos line up; labels 70 and 90 pixels
      // wide both become 95.
      int maxwidth = ((width_valueLabel > width_label) ? 
        width_valueLabel : width_label) + 5;

      ComponentUtils.setFixedSize(valueLabel, maxwidth, 21);
      ComponentUtils.setFixedSize(label, maxwidth, 21);
    }

  }

  /**
   * All three flags are constant false for this panel.
   */
  @Override
  public final boolean isActive() {
    return false;
  }

  @Override
  public final boolean isOptional() {
    return false;
  }

  @Override
  public final boolean isAvailable() {
    return false;
  }

  @Override
  public final void loadAction(TTransTabletAction action ) {
    if (isTouchRing) {
      // Selection indices come straight from the action's stored ring or strip indices.
      valueComboBox.setSelectedIndex(action.getTouchRingIndex());
      variableComboBox.setSelectedIndex(action.getTouchRingVarIndex());
    }
    else {
      valueComboBox.setSelectedIndex(action.getTouchStripIndex());
      variableComboBox.setSelectedIndex(action.getTouchStripVarIndex());
    }
    updateWarning();
  }

  @Override
  public final void reset() {
    // Reset selects the first value and no variable, which triggers the warning when a listener is
    // set.
    valueComboBox.setSelectedIndex(0);
    variableComboBox.setSelectedIndex(-1);
    updateWarning();
  }

  @Override
  public final void handleTabletEvent(
      final int device,
      final int id,
      final int pressure,
      final ScreenControl screen_ctl,
      final TTransTabletAction.PenPosition pen_pos)
  {
    if(!EditState.getInstance().isUpdatesEnabled()) {
        return;
    }

    final TranslatorSelection sel = TranslatorSelection.getInstance();
    if (sel.isTranslatorSelected()) {
      // Example: choosing 3 sends 2 to the native call; the variable index is the combo position
      // and is -1 when nothing is selected.
      int val = ((Integer) valueComboBox.getSelectedItem()).intValue();
      int index = variableComboBox.getSelectedIndex();
      if (isTouchRing) {
        Constants.logDebug( getClass(), "\tTouch Ring: ring index[" +
            val + "]: var index: " + index);
        TabletJNI.createTabletTouchRingTranslation(
            sel.presetIndex, sel.translatorIndex,
            device, val-1, index);
      }
      else {
        Constants.logDebug( getClass(), "\tTouch Strip: ring index[" +
            val + "]: var index: " + index);
        TabletJNI.createTabletTouchStripTranslation(
            sel.presetIndex, sel.translatorIndex,
            device, val-1, index);
      }
      // After either call, the edit state is marked unsaved and the hint is rechecked.
      EditState.getInstance().setUnsavedChanges(true);
      updateWarning();
    }
  }

  private void updateWarning() {
    // A hint is posted only when a listener exists and no variable is selected.
    if (listener != null && variableComboBox.getSelectedIndex() < 0) {
      if (isTouchRing) {
        listener.panelChangedWithText(this,
            "Select a variable to be assigned with the touch ring value.");
      }
      else {
        listener.panelChangedWithText(this,
            "Select a variable to be assigned with the touch strip value.");
      }
    }
  }

  @Override
  public final void actionPerformed(final ActionEvent e)
  {
    // Combo selections notify the listener only while updates are enabled.
    if (EditState.getInstance().isUpdatesEnabled()) {
      if (listener != null) {
        listener.panelChanged(this);
      }
    }
  }

}
