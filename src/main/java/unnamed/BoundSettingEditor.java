/*
 * Editor tied to an OptionCheckBox: bind stores that check box, then calls initComponents.
 */
package unnamed;

public abstract class BoundSettingEditor extends SettingEditor {

  protected OptionCheckBox checkBox;

  final void bind(OptionCheckBox cbox) {
    checkBox = cbox;
    initComponents();
  }
  
  protected abstract void initComponents();
  
}
