/*
 * Settings page that chooses which octave number names middle C, offering 3, 4 and 5 in a combo
 * box at indices 0, 1 and 2. loadValue maps the stored octave to an index. actionPerformed sets
 * modified against the octave seen at the latest load. saveValue stores a change, passes it to
 * MIDI and queues a redisplay through OctaveRefreshRunnable.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public final class MiddleCEditor extends SettingEditor implements ActionListener {

  private JComboBox octaveCombo;
  private int initialOctave = -1;
  private boolean loading;
  
  public final void buildUi() {
    setLayout(new ColumnLayout2(true, true));
    JLabel l = new JLabel("Display of middle C (MIDI note number 60):");
    add(l);
    add(Box.createVerticalStrut(3));
    octaveCombo = new JComboBox();
    // The index order 3, 4, 5 must match the mappings in loadValue and selectedOctave.
    octaveCombo.addItem(MIDI.getOctaveMiddleCString(3));
    octaveCombo.addItem(MIDI.getOctaveMiddleCString(4));
    octaveCombo.addItem(MIDI.getOctaveMiddleCString(5));
    octaveCombo.setMaximumRowCount(20);
    octaveCombo.addActionListener(this);
    octaveCombo.setAlignmentX(0.1f);
    ComponentUtils.setFixedSize(octaveCombo, octaveCombo.getPreferredSize().width + 10, 21);
    add(octaveCombo);
  }
  
  public final void loadValue() {
    loading = true;
    try {
      int octave = SettingsManager.getInstance().getIntSetting(PreferenceKeys.keyCurrentOctaveForMiddleC);
      // Any stored value other than 3 or 5 shows as 4; e.g. a stored 7 selects index 1 while
      // initialOctave stays 7, so saveValue would then write 4.
      if (octave == 3) octaveCombo.setSelectedIndex(0);
      else if (octave == 5) octaveCombo.setSelectedIndex(2);
      else octaveCombo.setSelectedIndex(1);
      // Reset on every load, unlike the color editor, so modified compares against the most
      // recently stored octave.
      initialOctave = octave;
    } finally {
      loading = false;
    }
    
  }

  public final void actionPerformed(ActionEvent e) {
    if (loading) return;
    modified = initialOctave != selectedOctave();
  }
  
  private int selectedOctave() {
    int octave = 4;
    if (octaveCombo.getSelectedIndex() == 0) octave = 3;
    else if (octaveCombo.getSelectedIndex() == 2) octave = 5;
    return octave;
  }
  
  public final void saveValue() {
    int octave = selectedOctave();
    if (initialOctave != octave) {
      SettingsManager.getInstance().setSetting(PreferenceKeys.keyCurrentOctaveForMiddleC, octave);
      MIDI.setMidiNoteNameOctaveForMiddleC(octave);
      // Queued with invokeLater so the redisplay runs only after the current event has been
      // handled.
      SwingUtilities.invokeLater(new OctaveRefreshRunnable(this));
    }
  }

}
