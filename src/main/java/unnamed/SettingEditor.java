/*
 * Base panel for one settings page: subclasses build, load and save it, and set modified for
 * isModified.
 */
package unnamed;

import javax.swing.JPanel;

public abstract class SettingEditor extends JPanel {

  protected boolean modified = false;
  
  public boolean isModified() {
    return modified;
  }

  public abstract void buildUi();
  
  public abstract void loadValue();
  
  public abstract void saveValue();
  
}
