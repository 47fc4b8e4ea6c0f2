/*
 * Receives each MIDI action that EventDispatcher decodes, with two flag bits.
 */
package unnamed;

import com.selrimex.mt.jni.TTransMidiAction;

public interface MidiActionListener {
    void onMidiAction(TTransMidiAction action, boolean isNote, boolean isAutomatic);
}
