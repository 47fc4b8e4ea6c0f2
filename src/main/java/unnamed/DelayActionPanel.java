/*
 * Edits the delay of the selected translator's outgoing action. A checkbox turns the delay on,
 * radio buttons choose seconds or milliseconds, and editable combos hold the amount as text,
 * either a number or a variable. buildContent must run first because it creates every component,
 * and the ready flag keeps updateVisibility idle until then. User edits flow through
 * actionPerformed into sendDelayAction. That method parses the text into a VarOrNumber, sets it on
 * a TTransAction initialised with the current preset and translator indices, and marks unsaved
 * changes. Failures appear in errorLabel. applyContent loads an existing action with EditState
 * updates off and only validates it.
 */
package unnamed;

import com.selrimex.mt.jni.TTransAction;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

public final class DelayActionPanel
  extends TransTypeAction
  implements ActionListener
{
  /**
   * Stays false until buildContent has created the components, so updateVisibility cannot touch
   * null fields before that.
   */
  private boolean
    ready;
  private JCheckBox
    delayCheck;
  private CollapsibleLabel
    errorLabel;
  private JRadioButton
    secondsButton,
    millisButton;
  private JComboBox
    secondsCombo,
    millisCombo;
  private CollapsibleLabel
    hintLabel;
  /**
   * Set by onOpen and applyContent, and cleared by onClose and refresh. While it is false,
   * actionPerformed and any user-driven sendDelayAction return without writing. It is also cleared
   * briefly around programmatic radio selections.
   */
  private boolean
    editEnabled;

  public DelayActionPanel ()
  {
    super (false);
  }

  @Override
  public final TTransType getTransType ()
  {
    return TTransType.ttNone;
  }

  private JComboBox createDelayCombo (ComboBoxModel model)
  {
    JComboBox
      combo;
    int
      maxWidth;
    // maxWidth is always 100, so the branch below always caps the combo at 100×21.
    maxWidth = 100;
    combo = new JComboBox (model);
    // Editable so the user can type any number or variable name, not only the listed entries. The
    // text is parsed later in sendDelayAction.
    combo.setEditable (true);
    combo.setUI (new UpdatingComboboxUI ());
    combo.addActionListener (this);
    combo.setMaximumRowCount (20);
    ComponentUtils.setHeight (combo, 21);
    if (maxWidth > 0)
      combo.setMaximumSize (new Dimension (maxWidth, 21));
    return combo;
  }

  private JRadioButton createRadio (JComponent container, ButtonGroup group, String title)
  {
    JRadioButton
      b;
    b = new JRadioButton (title);
    b.addActionListener (this);
    // Sharing one group keeps the seconds and milliseconds choices exclusive.
    group.add (b);
    container.add (b);
    return b;
  }

  @Override
  public final void buildContent ()
  {
    ArrayList<JComponent>
      fixedComponents;
    ButtonGroup
      buttonGroup;
    Dimension
      fixedSize;

    fixedComponents = new ArrayList (4);
    buttonGroup = new ButtonGroup ();

    setLayout (new ColumnLayout2 (3, true, true));

    JCheckBox
      checkBox;
    checkBox = new JCheckBox ("Delay (execute outgoing action after a delay)");
    checkBox.addActionListener (this);
    add (checkBox);
    delayCheck = checkBox;
    PanelUtil.setFixedHeight (delayCheck, 21);

    errorLabel = new CollapsibleLabel ();
    errorLabel.setBorder (BorderFactory.createEmptyBorder (0, 23, 0, 0));
    errorLabel.setForeground ((Color) UIManager.get ("User.error"));
    errorLabel.setBackground (AppMetalTheme.white);
    add (errorLabel);

    JPanel
      panel;

    int
      absoluteHeight;
    boolean
      variableWidth,
      variableHeight;

    absoluteHeight = 3;
    variableWidth = true;
    variableHeight = false;
    panel = PanelUtil.createSpacedPanel (absoluteHeight, variableWidth, variableHeight);

    panel.add (Box.createHorizontalStrut (20));
    secondsButton = createRadio (panel, buttonGroup, "Delay in seconds:");
    // Seconds is the default unit, so turning on the checkbox alone yields SECONDS with the value
    // "0".
    secondsButton.setSelected (true);
    ComponentUtils.makeBold (secondsButton);
    fixedComponents.add (secondsButton);
    secondsCombo = createDelayCombo (new VariableNameListModel ());
    // Starting at "0" means the combo text is empty only if the user clears it, which
    // sendDelayAction then rejects.
    secondsCombo.setSelectedItem ("0");
    panel.add (secondsCombo, "variable");

    add (panel);

    JPanel
      panel2;

    absoluteHeight = 3;
    variableWidth = true;
    variableHeight = false;
    panel2 = PanelUtil.createSpacedPanel (absoluteHeight, variableWidth, variableHeight);

    panel2.add (Box.createHorizontalStrut (20));
    millisButton = createRadio (panel2, buttonGroup, "Delay in milliseconds:");
    ComponentUtils.makeBold (millisButton);
    fixedComponents.add (millisButton);
    millisCombo = createDelayCombo (new VariableNameListModel ());
    millisCombo.setSelectedItem ("0");
    panel2.add (millisCombo, "variable");

    add (panel2);

    hintLabel = new CollapsibleLabel (true, true,
                                      "Here you can specify a delay for the outgoing action: " +
                                        "The outgoing action is queued and executed only after " +
                                        "the given delay in either seconds or milliseconds." +
                                        "You can also use variables for the delay.");
    hintLabel.setBorder (BorderFactory.createEmptyBorder (0, 23, 0, 0));
    add (hintLabel);

    // Both radio buttons get the widest preferred width plus 5, so their combos line up. For
    // example, widths 120 and 138 give each button a fixed size of 143×21.
    fixedSize = new Dimension ();
    for (JComponent component : fixedComponents)
      if (component.getPreferredSize ().width > fixedSize.width)
        fixedSize.width = component.getPreferredSize ().width;
    fixedSize.width += 5;
    for (JComponent component : fixedComponents)
      ComponentUtils.setFixedSize (component, fixedSize.width, 21);

    // Set before the call below so that this first updateVisibility actually runs.
    ready = true;

    updateVisibility ();
  }

  /**
   * Returns NONE when the checkbox is off. It returns null when the delay is on but neither radio
   * is selected, which makes sendDelayAction stop without writing.
   */
  private TTransAction.DelayType getDelayType ()
  {
    TTransAction.DelayType
      delayType;

    if (delayCheck.isSelected () == false)
      delayType = TTransAction.DelayType.NONE;
    else if (secondsButton.isSelected ())
      delayType = TTransAction.DelayType.SECONDS;
    else if (millisButton.isSelected ())
      delayType = TTransAction.DelayType.MILLISECONDS;
    else
      delayType = null;
    return delayType;
  }

  /**
   * Hides the component's whole row, its parent panel, rather than only disabling it. Turning the
   * delay off therefore hides the radio buttons too.
   */
  private void setRowEnabled (JComponent component, boolean enabled)
  {
    component.setEnabled (enabled);
    if (component.getParent () != null)
      component.getParent ().setVisible (enabled);
  }

  private void updateVisibility ()
  {
    if (ready == false)
      return;

    boolean
      editing;
    editing = delayCheck.isSelected ();
    boolean
      hasError;
    hasError = errorLabel.getText ().length () > 0;
    // The hint and error labels' visibility records the last state that was applied. If nothing
    // changed, the relayout and scroll are skipped.
    if (editing == hintLabel.isVisible () && hasError == errorLabel.isVisible ())
      return;

    // Both rows follow the checkbox. When the delay is off, neither unit row is shown.
    setRowEnabled (secondsCombo, editing);
    setRowEnabled (millisCombo, editing);

    hintLabel.setVisible (editing);

    // The error label changes independently of the checkbox, for example when a valid value
    // replaces an invalid one while the delay stays on.
    if (hasError != errorLabel.isVisible ())
      errorLabel.setVisible (hasError);

    ComponentUtils.validateAncestors (this, 5);
    // Scrolls only for user edits, not while EditState is updating. The extra 30 pixels bring the
    // area just below the panel into view as well.
    if (editing == true)
      if (EditState.getInstance ().isUpdating () == false)
        scrollRectToVisible (new Rectangle (0, 0, getWidth (), getHeight () + 30));
  }

  @Override
  public final void actionPerformed (ActionEvent e)
  {
    if (editEnabled == false)
      return;
    if (EditState.getInstance ().isUpdatesEnabled () == false)
      return;
    // Choosing or typing in a combo selects that combo's unit. editEnabled is cleared around
    // setSelected so that any event raised by the selection returns early instead of sending a
    // second time.
    if (e.getSource () == millisCombo)
    {
      editEnabled = false;
      millisButton.setSelected (true);
      editEnabled = true;
    }
    else if (e.getSource () == secondsCombo)
    {
      editEnabled = false;
      secondsButton.setSelected (true);
      editEnabled = true;
    }

    sendDelayAction (false);
    updateVisibility ();
  }

  private String getComboText (JComboBox combo)
  {
    String
      text;
    Object
      itemObject;

    itemObject = combo.getSelectedItem ();
    // A null item becomes "", which sendDelayAction reports as a missing value.
    if (itemObject != null)
      text = itemObject.toString ().trim ();
    else
      text = "";
    return text;
  }

  @Override
  public final void execute ()
  {
    // Runs the same write-and-relayout path as a user edit, so the rules in sendDelayAction still
    // apply.
    sendDelayAction (false);
    updateVisibility ();
  }

  private void sendDelayAction (boolean updating)
  {
    TranslatorSelection
      selection;
    TTransAction.DelayType
      delayType;
    Exception
      error;

    // Cleared first, so a run that succeeds, or one that stops early, leaves no old message
    // behind.
    errorLabel.setText ("");
    // when loading an action, only validate; edit checks apply to user changes
    if (updating == false)
    {
      if (EditState.getInstance ().isUpdatesEnabled () == false)
        return;
      if (editEnabled == false)
        return;
    }
    selection = TranslatorSelection.getInstance ();
    if (selection.isTranslatorSelected () == false)
      return;
    delayType = getDelayType ();
    // A null type means the delay is on but no unit is chosen, so nothing is validated or written.
    if (delayType == null)
      return;

    try
    {
      String
        delayText;
      delayText = null;
      // NONE leaves delayText null. delayValue stays null, and the action gets type NONE with a
      // null value.
      switch (delayType)
      {
        case NONE:
          break;
        case MILLISECONDS:
          delayText = getComboText (millisCombo);
          break;
        case SECONDS:
          delayText = getComboText (secondsCombo);
          break;
        default:
          break;
      }

      VarOrNumber
        delayValue;
      delayValue = null;
      if (delayText != null)
      {
        // An empty field raises a plain Exception. Its message becomes the error text, and no
        // stack trace is printed.
        if (delayText.length () == 0)
          throw new Exception ("enter a value for delay");
        // Any exception from parsing the text goes to the catch below, and nothing is written.
        delayValue = new VarOrNumber (delayText, "delay value");
      }
      // When updating is true, which is the load path, the code only validates. Neither the action
      // nor the unsaved-changes flag is touched.
      if (updating == false)
      {
        Constants
          .logInfo (getClass (), "Update delay Outgoing Action: type=" + delayType + " delay=" + delayValue);

        TTransAction
          action;
        action = new TTransAction ();
        action.init (selection.presetIndex, selection.translatorIndex, false);
        action.setActionDelay (delayType, delayValue);
      }
      if (updating == false)
      {
        EditState
          editState;
        editState = EditState.getInstance ();
        editState.setUnsavedChanges (true);
        EditState.getInstance ().refreshProjectView ();
      }
    }
    catch (Exception theException)
    {
      error = theException;
      // Plain Exception and IllegalArgumentException count as input messages. Any other exception
      // type is also printed as a stack trace, and all of them set the error label.
      if (error.getClass () != Exception.class && error.getClass () != IllegalArgumentException.class)
        error.printStackTrace ();
      errorLabel.setText (error.getLocalizedMessage ());
    }
  }

  @Override
  public final void applyContent (Object actionObject)
  {
    EditState
      editState;
    editState = EditState.getInstance ();
    // With updates off, the action events raised by setting the checkbox and combos return early
    // in actionPerformed instead of writing back. The finally block restores updates even if the
    // cast fails.
    editState.setUpdatesEnabled (false);
    try
    {
      TTransAction
        transAction;
      TTransAction.DelayType
        delayType;
      VarOrNumber
        delayValue;
      boolean
        hasDelay;

      transAction = (TTransAction) actionObject;

      delayType = transAction.getActionDelayType ();
      // When the stored type is NONE, the radios and combos keep whatever they showed before. Only
      // the checkbox is cleared.
      hasDelay = delayType != TTransAction.DelayType.NONE;
      delayCheck.setSelected (hasDelay);
      if (hasDelay)
      {
        secondsButton.setSelected (delayType == TTransAction.DelayType.SECONDS);
        millisButton.setSelected (delayType == TTransAction.DelayType.MILLISECONDS);
        delayValue = transAction.getActionDelay ();
        if (delayType == TTransAction.DelayType.SECONDS)
        {
          // The VarOrNumber object itself becomes the selected item. getComboText later reads it
          // through toString. The unused unit's combo is reset to "0".
          secondsCombo.setSelectedItem (delayValue);
          millisCombo.setSelectedItem ("0");
        }
        else
        {
          secondsCombo.setSelectedItem ("0");
          millisCombo.setSelectedItem (delayValue);
        }
      }
      // Validates the loaded value so that a bad stored delay shows an error. With updating true,
      // it skips the edit checks and writes nothing.
      sendDelayAction (true);
      updateVisibility ();
      // Enabled only after loading, so later user changes are written.
      editEnabled = true;
    }
    finally
    {
      editState.setUpdatesEnabled (true);
    }
  }

  @Override
  public final void refresh ()
  {
    EditState
      editState;
    editState = EditState.getInstance ();
    editState.setUpdatesEnabled (false);
    try
    {
      // refresh only blocks edits until onOpen or applyContent enables them again.
      editEnabled = false;
    }
    finally
    {
      editState.setUpdatesEnabled (true);
    }
  }

  @Override
  public final void onOpen ()
  {
    // Reopening re-enables edits and reapplies visibility, which may have been skipped while the
    // panel was closed.
    editEnabled = true;
    updateVisibility ();
  }

  @Override
  public final void onClose ()
  {
    editEnabled = false;
  }
}
