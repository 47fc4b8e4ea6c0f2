/*
 * Offers sixteen zone sizes, 0 to 15, labelled Zone off, 1 channel, then the count followed by
 * channels.
 */
package unnamed;

public final class ZoneChannelComboModel extends MidiNoteComboModel {
	@Override
	public final int getSize() {
		return 16;
	}

	@Override
	public final Object getElementAt(int index) {
		return getItemText(index);
	}

	@Override
	public final String getItemText(int index) {
		return index == 0 ? "Zone off" : index == 1 ? "1 channel" : index + " channels";
	}
}
