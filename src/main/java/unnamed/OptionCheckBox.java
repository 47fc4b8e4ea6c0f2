/*
 * Binds a checkbox to one boolean preference in SettingsManager. When the option's invertFlag is
 * set, the box shows the opposite of the stored value, so a stored false displays as checked.
 * loadValue fills the box, isModified compares the box with the store, and saveValue writes only
 * when the two differ.
 */
package unnamed;

import javax.swing.JCheckBox;

public final class OptionCheckBox extends JCheckBox {
    private PreferenceKeys option;

    public OptionCheckBox(PreferenceKeys option) {
        super(option == null ? "" : option.label);
        this.option = option;
    }

    public boolean isModified() {
        boolean flag = isSelected();

        // control InvertFlag of option
        if (option.invertFlag) {
            flag = !flag;
        }

        if (flag == SettingsManager.getInstance().getBoolSetting(option)) {
            return false;
        } else {
            return true;
        }
    }

    public void loadValue() {
        boolean flag = SettingsManager.getInstance().getBoolSetting(option);

        // control InvertFlag of option
        if (option.invertFlag) {
            flag = !flag;
        }

        this.setSelected(flag);
    }

    public void saveValue() {
        boolean flag = isSelected();

        // control InvertFlag of option
        if (option.invertFlag) {
            flag = !flag;
        }

        // Returns without writing when the value is unchanged.
        if (flag == SettingsManager.getInstance().getBoolSetting(option)) {
            return;
        } else {
            SettingsManager.getInstance().setBoolSetting(option, Boolean.valueOf(flag));
        }
    }

}
