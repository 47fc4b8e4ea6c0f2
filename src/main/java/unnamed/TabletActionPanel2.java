/*
 * Edits a tablet translation for the selected translator. A type combo lists every ActionType that
 * is not hardware input, and a tablet combo picks the target. Two owned subpanels handle the
 * details: ExpressKeyPanel for express-button text or image, and CaptureTabletPanel for capture or
 * release. Changes from the combos and subpanels end in textChanged, imageChanged or
 * captureChanged. Each of these calls TabletJNI with the preset, translator, tablet and key
 * indices, marks unsaved changes and refreshes the translator table. Three flags are true at rest
 * and are cleared around programmatic updates: updatingFromAction blocks all writes, typeSelecting
 * blocks type-combo reactions, and notifyEnabled blocks tablet-combo reactions.
 */
package unnamed;

import com.selrimex.mt.jni.TTransTabletAction;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public final class TabletActionPanel2
  extends TransTypeAction
  implements CaptureToggleListener, ExpressKeyListener, ActionListener
{
  private JComboBox
    typeCombo,
    tabletCombo;
  private boolean
    updatingFromAction,
    notifyEnabled,
    typeSelecting;
  private ExpressKeyPanel
    expressKeyPanel;
  private CaptureTabletPanel
    captureTabletPanel;
  /**
   * Makes buildContent run only once, so applyContent can call it safely each time.
   */
  private boolean
    built = false;

  public TabletActionPanel2 ()
  {
    super (false);
    updatingFromAction = notifyEnabled = typeSelecting = true;
    this.expressKeyPanel = new ExpressKeyPanel ();
    // The subpanels are created and wired here, before buildContent adds them, so their edits
    // always reach this panel's callbacks.
    this.expressKeyPanel.addListener (this);
    this.captureTabletPanel = new CaptureTabletPanel ();
    this.captureTabletPanel.addListener (this);
  }

  @Override
  public final TTransType getTransType ()
  {
    return TTransType.ttTablet;
  }

  @Override
  public final void buildContent ()
  {
    if (built)
      return;
    built = true;

    setLayout (new ColumnLayout2 (3, true, false));

    JPanel
      panel;
    int
      absoluteWidth,
      absoluteHeight;
    boolean
      variableSize;

    variableSize = true;
    absoluteWidth = 1;
    absoluteHeight = 3;
    panel = PanelUtil.createSpacedPanel (absoluteHeight, variableSize, variableSize);
    panel.setBackground (getBackground ());

    panel.add (new CollapsibleLabel ("Type:"));

    DefaultComboBoxModel
      model;
    model = new DefaultComboBoxModel ();
    for (TTransTabletAction.ActionType type : TTransTabletAction.ActionType.values ())
    {
      // Hardware-input types are left out of the list.
      if (type.hardwareInput)
        continue;
      model.addElement (type);
    }
    typeCombo = createCombo (model);
    panel.add (typeCombo);

    add (panel);

    absoluteWidth = 1;
    absoluteHeight = 3;
    variableSize = true;
    panel = PanelUtil.createSpacedPanel (absoluteHeight, variableSize, variableSize);
    panel.add (new CollapsibleLabel ("Tablet:"));
    tabletCombo = createCombo (new TabletComboModel ());
    panel.add (tabletCombo);

    add (panel);

    add (Box.createVerticalStrut (3));

    add (expressKeyPanel);
    add (captureTabletPanel);
  }

  private JComboBox createCombo (ComboBoxModel model)
  {
    JComboBox
      combo;
    combo = new JComboBox (model);
    combo.setEditable (false);
    combo.setUI (new UpdatingComboboxUI ());
    combo.setMaximumSize (new Dimension (Integer.MAX_VALUE, 21));
    combo.setMinimumSize (new Dimension (0, 21));
    combo.addActionListener (this);
    combo.setMaximumRowCount (20);
    return combo;
  }

  /**
   * The combo position is the stored index plus one, and out-of-range values fall back to item 0.
   * For example, a stored 2 selects item 3, and a stored -1 selects item 0. The reverse, selected
   * index minus one, is what reaches TabletJNI. notifyEnabled is cleared so the resulting combo
   * event does not execute.
   */
  private void setTabletIndex (int index)
  {
    notifyEnabled = false;
    try
      {
        index++;
        if (index < 0)
          index = 0;
        if (index >= tabletCombo.getItemCount ())
          index = 0;
        // With an empty combo, nothing is selected.
        if (tabletCombo.getItemCount () > 0)
          tabletCombo.setSelectedIndex (index);
      }
    finally
      {
        notifyEnabled = true;
      }
  }

  private void updateVisibility ()
  {
    TTransTabletAction.ActionType
      actionType;
    // A null type leaves the express panel's mode unchanged and hides both subpanels.
    actionType = (TTransTabletAction.ActionType) typeCombo.getSelectedItem ();
    if (actionType != null)
      switch (actionType)
        {
          case EXPRESS_BUTTON_TEXT:
            {
              expressKeyPanel.textMode = true;
              expressKeyPanel.textLabel.setText ("Text:");
              expressKeyPanel.browseButton.setVisible (false);
            }
            break;
          case EXPRESS_BUTTON_IMAGE:
            {
              expressKeyPanel.textMode = false;
              expressKeyPanel.textLabel.setText ("Filename:");
              expressKeyPanel.browseButton.setVisible (true);
            }
            break;
          default:
            break;
        }
    boolean
      visible;
    // Both express types show the key panel, and CAPTURE_TABLET shows the capture panel. Any other
    // type shows neither.
    visible = actionType == TTransTabletAction.ActionType.EXPRESS_BUTTON_IMAGE ||
      actionType == TTransTabletAction.ActionType.EXPRESS_BUTTON_TEXT;
    expressKeyPanel.setVisible (visible);
    visible = actionType == TTransTabletAction.ActionType.CAPTURE_TABLET;
    captureTabletPanel.setVisible (visible);
  }

  @Override
  public final void applyContent (Object actionObject)
  {
    try
      {
        // While this is false, actionPerformed and the three change callbacks return early, so
        // loading writes nothing back.
        updatingFromAction = false;

        TTransTabletAction
          action;
        TTransTabletAction.ActionType
          actionType;
        action = (TTransTabletAction) actionObject;
        actionType = action.getTabletType ();
        Constants.logDebug (getClass (),
                            "Tablet.prepareUpdate() Type: " + actionType +
                            " TabletIndex: " + action.getMappedTabletIndex () +
                            " Description: " + action.getDescription ());
        // Makes sure the combos exist before they are filled. It does nothing if they were already
        // built.
        buildContent ();
        int
          keyIndex;
        String
          text;
        keyIndex = action.getExpressButtonIndex ();
        text = action.getExpressButtonText ();
        ExpressKeyPanel
          keyPanel;
        keyPanel = this.expressKeyPanel;
        // The stored index is used directly as the combo index, so a stored 0 shows key 1. This
        // matches the keyIndex - 1 that is sent to TabletJNI.
        keyPanel.keyIndexCombo.setSelectedIndex (keyIndex);
        ComponentUtils.setTextPreservingCaret (keyPanel.textField, text);
        boolean
          captureTablet;
        captureTablet = action.isCaptureTablet ();
        CaptureTabletPanel
          tabletPanel;
        tabletPanel = this.captureTabletPanel;
        tabletPanel.captureButton.setSelected (captureTablet);
        tabletPanel.releaseButton.setSelected (captureTablet == false);
        // Keeps actionPerformed from treating the programmatic type choice as a user selection.
        typeSelecting = false;
        try
          {
            typeCombo.setSelectedItem (actionType);
          }
        finally
          {
            typeSelecting = true;
          }
        // Called directly because the type-combo event above was suppressed.
        updateVisibility ();
        int
          tabletIndex;
        tabletIndex = action.getMappedTabletIndex ();
        setTabletIndex (tabletIndex);
      }
    finally
      {
        updatingFromAction = true;
      }
  }

  @Override
  public final void refresh ()
  {
    if (built == false)
      return;
    Constants.logDebug (getClass (), "reset: " + typeCombo.getSelectedItem ());
    // Stored index 0 maps to combo item 1, not item 0, according to setTabletIndex.
    setTabletIndex (0);
    // A missing type falls back to express-button text.
    if (typeCombo.getSelectedItem () == null)
      {
        typeSelecting = false;
        try
          {
            typeCombo.setSelectedItem (TTransTabletAction.ActionType.EXPRESS_BUTTON_TEXT);
          }
        finally
          {
            typeSelecting = true;
          }
      }

    ExpressKeyPanel
      keyPanel;
    keyPanel = this.expressKeyPanel;
    keyPanel.keyIndexCombo.setSelectedIndex (0);
    keyPanel.textField.setText ("");

    CaptureTabletPanel
      tabletPanel;
    tabletPanel = this.captureTabletPanel;
    tabletPanel.captureButton.setSelected (false);
    tabletPanel.releaseButton.setSelected (false);

    // Reapplies visibility for the reset type and refreshes the key panel's mode.
    updateVisibility ();
  }

  @Override
  public final void actionPerformed (ActionEvent e)
  {
    // Ignores events while an action is being loaded.
    if (updatingFromAction == false)
      return;
    TTransTabletAction.ActionType
      actionType;
    actionType = (TTransTabletAction.ActionType) typeCombo.getSelectedItem ();
    boolean
      execute;
    execute = false;
    // A tablet change sends only when it comes from the user, not from setTabletIndex, and only if
    // a type is chosen.
    if (e.getSource ().equals (tabletCombo))
      {
        if (actionType != null && notifyEnabled)
          execute = true;
      }
    else if (e.getSource ().equals (typeCombo) && typeSelecting)
      {
        // A user type change first switches the visible subpanel, then sends that subpanel's
        // current values under the new type.
        updateVisibility ();
        execute = true;
      }
    if (execute && actionType != null)
      execute ();
  }

  @Override
  public final void execute ()
  {
    // Replays the current UI state through the callback that matches the type. Other types send
    // nothing.
    TTransTabletAction.ActionType
      actionType;
    actionType = (TTransTabletAction.ActionType) typeCombo.getSelectedItem ();
    if (actionType != null)
      switch (actionType)
        {
          case EXPRESS_BUTTON_TEXT:
            textChanged (expressKeyPanel.getKeyIndex (), expressKeyPanel.textField.getText ());
            break;
          case EXPRESS_BUTTON_IMAGE:
            imageChanged (expressKeyPanel.getKeyIndex (), expressKeyPanel.textField.getText ());
            break;
          case CAPTURE_TABLET:
            captureChanged (captureTabletPanel.captureButton.isSelected ());
            break;
          default:
            break;
        }
  }

  @Override
  public final void textChanged (int keyIndex, String text)
  {
    if (updatingFromAction == false)
      return;
    TranslatorSelection
      selection;
    selection = TranslatorSelection.getInstance ();
    if (selection.isTranslatorSelected () == false)
      return;
    Constants.logDebug (getClass (), "\tExpress Key Text: key index[" + keyIndex + "]: text: " + text);

    // Converts both indices. The tablet combo index minus one reverses setTabletIndex, and the
    // 1-based key becomes zero-based. For example, tablet item 2 and key 4 are sent as 1 and 3.
    TabletJNI.createTabletExpressKeyTextTranslation (selection.presetIndex, selection.translatorIndex, tabletCombo.getSelectedIndex () - 1, keyIndex - 1, text);

    EditState
      editState;
    editState = EditState.getInstance ();
    editState.setUnsavedChanges (true);
    // Refreshes the translator table so it shows the new translation.
    TranslatorTable.getInstance ().refresh ();
  }

  @Override
  public final void imageChanged (int keyIndex, String filename)
  {
    if (updatingFromAction == false)
      return;
    TranslatorSelection
      selection;
    selection = TranslatorSelection.getInstance ();
    if (selection.isTranslatorSelected () == false)
      return;
    Constants.logDebug (getClass (), "\tExpress Key Image: key index[" + keyIndex + "]: filename: " + filename);

    // Uses the same index conversion as textChanged, with the field text passed as the image
    // filename.
    TabletJNI.createTabletExpressKeyImageTranslation (selection.presetIndex, selection.translatorIndex, tabletCombo.getSelectedIndex () - 1, keyIndex - 1, filename);

    EditState
      editState;
    editState = EditState.getInstance ();
    editState.setUnsavedChanges (true);
    TranslatorTable.getInstance ().refresh ();
  }

  @Override
  public final void captureChanged (boolean capture)
  {
    if (updatingFromAction == false)
      return;
    TranslatorSelection
      selection;
    selection = TranslatorSelection.getInstance ();
    if (selection.isTranslatorSelected () == false)
      return;
    Constants.logDebug (getClass (), "\tCapture Tablet action");
    // Sends the Capture button's state, where true means capture and false means release, for the
    // selected tablet.
    TabletJNI.createTabletCaptureTabletTranslation (selection.presetIndex, selection.translatorIndex, tabletCombo.getSelectedIndex () - 1, capture);

    EditState
      editState;
    editState = EditState.getInstance ();
    editState.setUnsavedChanges (true);
    TranslatorTable.getInstance ().refresh ();
  }
}
