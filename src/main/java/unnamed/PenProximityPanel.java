/*
 * Tablet action panel where the user picks whether a pen proximity translation fires on pen enter
 * or on pen exit. Two radio buttons share one group, so at most one is selected. loadAction and
 * reset set that choice, and handleTabletEvent reads it to build the native translation for the
 * current preset and translator. Whenever neither button is selected, the listener receives a hint
 * text.
 */
package unnamed;

import com.selrimex.mt.jni.TTransTabletAction;
import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public final class PenProximityPanel extends TabletActionPanel implements ActionListener {

  private ButtonGroup buttonGroup = null;
  private JRadioButton penEnterButton = null;
  private JRadioButton penExitButton = null;

  public PenProximityPanel() {
    setLayout(new FlowLayout(FlowLayout.LEFT));
    ThemeUtil.applyThemeColor("Panel.background.darker", this);
    buttonGroup = new ButtonGroup();
    penEnterButton = new JRadioButton("Pen Enter");
    penExitButton = new JRadioButton("Pen Exit");

    buttonGroup.add(penEnterButton);
    buttonGroup.add(penExitButton);

    penEnterButton.addActionListener(this);
    penExitButton.addActionListener(this);

    add(penEnterButton);
    add(penExitButton);
  }

  @Override
  public final boolean isActive() {
    return true;
  }

  @Override
  public final boolean isOptional() {
    return true;
  }

  @Override
  public final boolean isAvailable() {
    return true;
  }

  @Override
  public final void loadAction(TTransTabletAction action ) {
    boolean penIn = action.isPenIn();
    // Both buttons are set explicitly, so after this call exactly one is selected and
    // updateWarning posts no hint.
    penExitButton.setSelected(!penIn);
    penEnterButton.setSelected(penIn);
    updateWarning();
  }

  @Override
  public final void reset() {
    // Clearing the group leaves neither button selected, which makes updateWarning post its hint.
    buttonGroup.clearSelection();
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
    // Tablet events are ignored while edit updates are disabled.
    if( !EditState.getInstance().isUpdatesEnabled()) {
        return;
    }

    final TranslatorSelection sel = TranslatorSelection.getInstance();
    if (sel.isTranslatorSelected()) {
      // The enter button's state decides the trigger: true means pen enter and false otherwise;
      // the edit state is then marked unsaved.
      TabletJNI.createTabletPenProximityTranslation(
          sel.presetIndex, sel.translatorIndex, device, id, pressure, screen_ctl,
          penEnterButton.isSelected());
      EditState.getInstance().setUnsavedChanges(true);
      updateWarning();
    }
  }

  private void updateWarning() {
    if (listener != null) {
      if (!penEnterButton.isSelected() && !penExitButton.isSelected()) {
        listener.panelChangedWithText(this, "Select if this action should be triggered on pen enter or on pen exit.");
      }
    }
  }

  @Override
  public final void actionPerformed( final ActionEvent e )
  {
    // Button clicks reach the listener only while updates are enabled.
    if( EditState.getInstance().isUpdatesEnabled() ) {
      if ( listener != null ) {
        listener.panelChanged(this);
      }
    }
  }

}
