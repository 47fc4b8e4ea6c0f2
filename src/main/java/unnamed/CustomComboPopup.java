package unnamed;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Combo popup with a themed border that uses {@link ComboPopupList2} as its list.
 */
public final class CustomComboPopup extends BasicComboPopup
{
  public CustomComboPopup(JComboBox cb)
  {
    super(cb);
  }

  @Override
  protected final void configurePopup()
  {
    // The superclass border is set first and then replaced with the rounded line border.
    super.configurePopup();
    setBorder(new RoundedLineBorder());
  }

  @Override
  protected final JList createList()
  {
    // Supplies the custom list class in place of the default JList.
    return new ComboPopupList2(this, comboBox.getModel());
  }

  final JComboBox getComboBox()
  {
    return comboBox;
  }
}
