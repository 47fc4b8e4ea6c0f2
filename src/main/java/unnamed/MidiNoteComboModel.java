package unnamed;

import com.selrimex.mt.jni.MIDI;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

public class MidiNoteComboModel implements ComboBoxModel {
	private Object selectedItem;
	/**
	 * Shared by all instances. It is refreshed from the MIDI settings on construction and whenever
	 * a listener registers.
	 */
	private static int middleCOctave = 4;
	private static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

	public MidiNoteComboModel() {
		middleCOctave = MIDI.getMidiNoteNameOctaveForMiddleC();
	}

	@Override
	public int getSize() {
		return 128;
	}

	@Override
	public Object getElementAt(int index) {
		return getItemText(index);
	}

	public String getItemText(int index) {
		// note number, note name and octave relative to the middle C octave setting
		int octave = middleCOctave - 5 + index / 12;
		// For example, with middle C octave 4, index 60 gives octave 4 - 5 + 5 = 4, so "60 - C4".
		// Index 0 gives "0 - C-1".
		return index + " - " + NOTE_NAMES[index % 12] + octave;
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		// refresh the middle C octave setting
		middleCOctave = MIDI.getMidiNoteNameOctaveForMiddleC();
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
	}

	@Override
	public void setSelectedItem(Object anItem) {
		selectedItem = anItem;
	}

	@Override
	public Object getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Returns the name of the octave used for middle C.
	 */
	public static String getMiddleCOctaveName() {
		return MIDI.getOctaveMiddleCString(middleCOctave);
	}
}
