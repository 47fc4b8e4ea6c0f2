/*
 * Settings page with two buttons that export all settings to a .bmts file, or import them from
 * one, as soon as a button is pressed. actionPerformed tells the buttons apart by event source. It
 * creates each file chooser on first use and reuses it, and preselects the file last recorded
 * under keyLastImportExportSettingsFilename if that file still exists. loadValue and saveValue do
 * nothing, so OK and Cancel do not undo an export or import.
 */
package unnamed;

import com.selrimex.mt.swing.MidiTranslator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;

public final class SettingsFileEditor extends SettingEditor implements ActionListener {

  private JButton exportButton;
  private JButton importButton;
  /**
   * Created lazily in actionPerformed and then kept, so each chooser and its filter are built only
   * once.
   */
  private FileChooserDialog importChooser = null;
  private FileChooserDialog exportChooser = null;

  public final void buildUi() {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    
    JLabel l;
    l = new JLabel("Export settings to a file:");
    add(l);
    exportButton = new JButton("Export...");
    exportButton.addActionListener(this);
    add(exportButton);
    
    add(Box.createVerticalStrut(10));
    
    l = new JLabel("Import settings from file:");
    add(l);
    importButton = new JButton("Import...");
    importButton.addActionListener(this);
    add(importButton);

    add(Box.createVerticalStrut(3));
  }

  public final void loadValue() {
  }

  public final void actionPerformed(ActionEvent e) {
    if (e.getSource() == exportButton) {
      if (exportChooser == null) {
        exportChooser = new FileChooserDialog("Export Settings");
        exportChooser.setFileFilter(new ExtensionFilter(".bmts", "MIDI Translator Setting (*.bmts)"));
      }
      File previous = new File(SettingsManager.getInstance().getStringSetting(PreferenceKeys.keyLastImportExportSettingsFilename));
      if (previous.exists()) {
        exportChooser.setSelectedFile(previous);
      }
      int result = exportChooser.showSaveDialog(DialogHelper.findParentWindow());
      // A result of 0 is taken as approval; any other result ends the action with nothing written.
      if (result == 0) {
        File file = exportChooser.getSelectedFile();
        String fname = file.getAbsolutePath();
        // Appends the extension when it is missing, e.g. /tmp/mine becomes /tmp/mine.bmts; the
        // existence check below uses this adjusted name.
        if (!fname.endsWith(".bmts")) fname += ".bmts";
        // 0 means go ahead: it stays 0 for a new file, comes from the overwrite question when the
        // file exists, and is set to 2 for a read-only file so nothing is written.
        int choice = 0;
        file = new File(fname);
        if (file.exists()) {
          if (file.canWrite()) {
            choice = DialogHelper.getInstance().showMessage(DialogKind.overrideFileQuestion, null);
          } else {
            MidiTranslator.showErrorMessage("013", "you do not have write access to this file.");
            choice = 2;
          }
        }
        if (choice == 0) {
          try {
            SettingsManager.getInstance().exportSettings(fname);
          } catch (Exception ex) {
            MidiTranslator.showMessage(ex.getLocalizedMessage());
          }
        }
      }
    } else if (e.getSource() == importButton) {
      if (importChooser == null) { 
        importChooser = new FileChooserDialog("Import Settings");
        importChooser.setFileFilter(new ExtensionFilter(".bmts", "MIDI Translator Setting (*.bmts)"));
      }
      File previous = new File(SettingsManager.getInstance().getStringSetting(PreferenceKeys.keyLastImportExportSettingsFilename));
      if (previous.exists()) {
        importChooser.setSelectedFile(previous);
      }
      int result = importChooser.showOpenDialog(DialogHelper.findParentWindow());
      if (result == 0) {
        File file = importChooser.getSelectedFile();
        try {
          SettingsManager.getInstance().importSettings(file.getAbsolutePath());
          // Recorded only after importSettings returns, so a failed import keeps the earlier path.
          SettingsManager.getInstance().setSetting(PreferenceKeys.keyLastImportExportSettingsFilename, file.getAbsolutePath());
        } catch (Exception ex) {
          MidiTranslator.showMessage(ex.getLocalizedMessage());
        }
      }
    }
  }

  public final void saveValue() {
  }

}
