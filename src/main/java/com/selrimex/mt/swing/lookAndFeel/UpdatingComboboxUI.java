/*
 * Combo box delegate that installs an EmbeddedComboBoxEditor built around the combo box.
 */
package com.selrimex.mt.swing.lookAndFeel;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import unnamed.EmbeddedComboBoxEditor;

public class UpdatingComboboxUI extends com.selrimex.mt.swing.lookAndFeel.BomeComboBoxUI {

  public static ComponentUI createUI(JComponent c) {
    return new UpdatingComboboxUI();
  }

  // UI switching:

  @Override
  public void installUI(JComponent c) {
    // comboBox must be set before createEditor, which passes it to the editor, and the editor is
    // set before super.installUI runs.
    comboBox = (JComboBox)c;
    comboBox.setEditor(createEditor());
    super.installUI(c);
  }

  /**
   * Create a new EmbeddedComboBoxEditor for the combo box.
   */
  @Override
  protected ComboBoxEditor createEditor() {
    return new EmbeddedComboBoxEditor(comboBox);
  }

}
