/*
 * Settings page where the user picks one of three color schemes with radio buttons; the choice is
 * stored as the integer 0, 1 or 2. loadValue selects the radio for the stored scheme.
 * actionPerformed sets modified by comparing the selection with the scheme seen on the first load.
 * saveValue writes a changed scheme and offers a restart through RestartRunnable.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

public final class ColorSchemeEditor extends SettingEditor implements ActionListener {
  
  private ButtonGroup schemeGroup;
  private JRadioButton standardRadio;
  private JRadioButton highContrastRadio;
  private JRadioButton invertedRadio;

  /**
   * Scheme read by the first loadValue, where -1 means not loaded yet; later loads keep this first
   * value as the baseline for modified and saveValue.
   */
  private int initialScheme = -1;
  /**
   * True while loadValue sets the radios, so actionPerformed ignores any event raised during
   * loading.
   */
  private boolean loading;
  
  public final void buildUi() {
    setLayout(new ColumnLayout2());
    JLabel l = new JLabel("Color Scheme:");
    add(l);
    add(Box.createVerticalStrut(3));
    Border b = BorderFactory.createEmptyBorder(0, 30, 0, 3);
    schemeGroup = new ButtonGroup();
    standardRadio = new JRadioButton("Standard Colors");
    standardRadio.setMinimumSize(new Dimension(0, 0));
    standardRadio.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
    standardRadio.addActionListener(this);
    standardRadio.setBorder(b);
    schemeGroup.add(standardRadio);
    add(standardRadio);
    
    highContrastRadio = new JRadioButton("High Contrast");
    highContrastRadio.setMinimumSize(new Dimension(0, 0));
    highContrastRadio.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
    highContrastRadio.addActionListener(this);
    highContrastRadio.setBorder(b);
    schemeGroup.add(highContrastRadio);
    add(highContrastRadio);
    
    invertedRadio = new JRadioButton("High Contrast Inverted");
    invertedRadio.setMinimumSize(new Dimension(0, 0));
    invertedRadio.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
    invertedRadio.addActionListener(this);
    invertedRadio.setBorder(b);
    schemeGroup.add(invertedRadio);
    add(invertedRadio);
  }

  public final void loadValue() {
    loading = true;
    try {
      int scheme = SettingsManager.getInstance().getIntSetting(PreferenceKeys.keyCurrentColorScheme);
      // Stored values 0, 1 and 2 each select one radio; any other value leaves none selected, and
      // selectedScheme then reports 0.
      standardRadio.setSelected(scheme == 0);
      highContrastRadio.setSelected(scheme == 1);
      invertedRadio.setSelected(scheme == 2);
      if (initialScheme == -1) initialScheme = scheme;
    } finally {
      loading = false;
    }
  }
  
  public final void actionPerformed(ActionEvent e) {
    if (loading) return;
    modified = initialScheme != selectedScheme();
  }
  
  /**
   * Maps the selection back to the stored number; with the standard radio or no radio selected it
   * returns 0.
   */
  private int selectedScheme() {
    if (highContrastRadio.isSelected()) return 1; 
    if (invertedRadio.isSelected()) return 2; 
    return 0;
  }
  
  public final void saveValue() {
    // Compares directly with the first-loaded scheme rather than reading modified, so an unchanged
    // choice writes nothing and asks nothing.
    if (initialScheme != selectedScheme()) {
      SettingsManager.getInstance().setSetting(PreferenceKeys.keyCurrentColorScheme, selectedScheme());
      // The new scheme is already stored whatever the answer; only a yes schedules
      // RestartRunnable.
      if (DialogHelper.askConfirm("Changing the color scheme requires a restart of this program.<br/>"
                                  + "Do you want to restart now?")) {
        // restart after a short delay
        ComponentUtils.invokeAfterDelay(new RestartRunnable(this), 20);
      }
    }
  }

}
