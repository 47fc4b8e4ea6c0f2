/*
 * Edits one express key. A combo picks key 1 to 16, and a text field holds either the text or an
 * image filename. A browse button, hidden by default, fills the field from a file chooser. Every
 * field edit, combo change or browse result goes through fireChanged, which passes the 1-based key
 * and the field text to each registered ExpressKeyListener. textMode decides whether textChanged
 * or imageChanged is called. textMode, textLabel and browseButton are package-visible so that an
 * owning panel can switch between the two modes.
 */
package unnamed;

import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class ExpressKeyPanel
  extends JPanel
  implements ActionListener, DocumentListener
{
  JComboBox
    keyIndexCombo;
  JTextField
    textField;
  JButton
    browseButton;
  CollapsibleLabel
    textLabel;
  /**
   * True routes changes to textChanged, and false routes them to imageChanged. It only affects the
   * next fireChanged, not earlier notifications.
   */
  boolean
    textMode = true;
  private List
    listeners = null;

  public ExpressKeyPanel ()
  {
    super ();

    buildLayout ();
  }

  private void buildLayout ()
  {
    setLayout (new ColumnLayout2 (3, true, false));
    ThemeUtil.applyUiColor ("Panel.background.darker", this);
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

    panel.add (new CollapsibleLabel ("Key#:"));

    JComboBox
      combo;
    int
      maxWidth;
    maxWidth = 100;
    combo = new JComboBox ();
    combo.setEditable (false);
    combo.setUI (new UpdatingComboboxUI ());
    combo.addActionListener (this);
    combo.setMaximumRowCount (20);
    ComponentUtils.setHeight (combo, 21);
    if (maxWidth > 0)
      combo.setMaximumSize (new Dimension (maxWidth, 21));
    keyIndexCombo = combo;
    // The items are the Integers 1 to 16, so combo index i shows key i+1. getKeyIndex relies on
    // this mapping.
    for (int index = 1; index <= 16; index++)
      keyIndexCombo.addItem (index);
    panel.add (keyIndexCombo, "variable");

    add (panel);

    JPanel
      panel2;
    absoluteHeight = 3;
    variableWidth = true;
    variableHeight = false;
    panel = PanelUtil.createSpacedPanel (absoluteHeight, variableWidth, variableHeight);

    textLabel = new CollapsibleLabel ("Text:");
    panel.add (textLabel);
    // The field and the browse button share one nested row, which sits beside the Text/Filename
    // label.
    panel2 = PanelUtil.createSpacedPanel (absoluteHeight, variableWidth, variableHeight);

    textField = new JTextField ();
    textField.getDocument ().addDocumentListener (this);
    ComponentUtils.setHeight (textField, 21);
    panel2.add (textField, "variable");

    browseButton = new JButton ("...");
    browseButton.setMaximumSize (new Dimension (25, 21));
    browseButton.addActionListener (this);
    panel2.add (browseButton);
    // Hidden until the panel is switched to image mode.
    browseButton.setVisible (false);
    ComponentUtils.setHeight (panel2, 21);

    panel.add (panel2, "variable");

    add (panel);

    add (
      new CollapsibleLabel (
        "In this field you can embed variables with the following scheme:<br>" +
          "<pre>" +
          "%pp%       107     - default=decimal<br>" +
          "%d pp%     107     - decimal<br>" +
          "%4d pp%     107    - formatted, 4 chars<br>" +
          "%05d pp%   00107   - decimal, 5 digits<br>" +
          "%06X pp%   00006B  - hex uppercase<br>" +
          "%3x pp%     6b     - hex lowercase<br>" +
          "%c pp%     k       - ASCII character" +
          "</pre>"
      ));
  }

  public final int getKeyIndex ()
  {
    // Turns the zero-based selection into a key number, so index 3 gives key 4. With no selection,
    // the index is -1 and the result is 0.
    return keyIndexCombo.getSelectedIndex () + 1;
  }

  @Override
  public final void actionPerformed (ActionEvent e)
  {
    // Only the browse button opens the chooser. Combo changes skip it and simply notify.
    if (e.getSource () == browseButton && textField != null)
    {
      String
        currentFiles,
        allSelectedFiles;
      currentFiles = textField.getText ();
      allSelectedFiles = FileChooserUtil.chooseFile (currentFiles);
      // A null result leaves the field unchanged and notifies no one.
      if (allSelectedFiles == null)
        return;
      // Setting the text raises document events that already call fireChanged. The call below then
      // notifies the listeners once more.
      ComponentUtils.setTextPreservingCaret (textField, allSelectedFiles);
    }
    fireChanged ();
  }

  @Override
  public final void changedUpdate (DocumentEvent e)
  {
    // Every document change notifies, so typing sends one notification per keystroke.
    fireChanged ();
  }

  @Override
  public final void insertUpdate (DocumentEvent e)
  {
    fireChanged ();
  }

  @Override
  public final void removeUpdate (DocumentEvent e)
  {
    fireChanged ();
  }

  private void fireChanged ()
  {
    if (EditState.getInstance ().isUpdatesEnabled () == false)
      return;
    if (listeners == null)
      return;

    ExpressKeyListener
      listener;
    // Walks the list backwards and rechecks the size on each pass, so a list that shrank during a
    // callback is not read past its end.
    for (int index = listeners.size () - 1; index >= 0; index--)
    {
      if (index < listeners.size ())
      {
        listener = (ExpressKeyListener) listeners.get (index);
        int
          keyIndex;
        // The key and the text are read at notification time, so each listener gets the current
        // combo and field values.
        keyIndex = getKeyIndex ();
        if (textMode == true)
          listener.textChanged (keyIndex, textField.getText ());
        else
          listener.imageChanged (keyIndex, textField.getText ());
      }
    }
  }

  public final synchronized void addListener (ExpressKeyListener listener)
  {
    if (listeners == null)
      listeners = new ArrayList ();

    // A listener that is already registered is not added again, so it is called once per change.
    if (listeners.contains (listener) == false)
      listeners.add (listener);
  }


}
