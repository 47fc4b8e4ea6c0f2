/*
 * Lists the MIDI menu commands; each constant's index equals its ordinal and serves as its array
 * slot.
 */
package unnamed;

public enum MidiAction {
    projectDefaultPorts, presetDefaultPorts, virtualMidiPorts, midiRouter, forceReloadMidi, editProjectAliases, convertToSimpleMIDI, panicMidi;

    public static final int count = values().length;
    public final int index;

    private MidiAction() {
        this.index = this.ordinal();
    }
}
