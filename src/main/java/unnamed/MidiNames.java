/*
 * Caches the sorted MIDI input and output alias lists and the device name arrays. refreshCache
 * reads them all anew and reports a change when either alias list differs from the cached one in
 * size or in any element at the same position, then replaces the cache. The getters fill the cache
 * on first use by calling it with notification on.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MTHighLevel;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Java low level wrapper class for querying MIDI device names.
 */

public final class MidiNames {

	private static List inputAliases = null;
	
	private static List outputAliases = null;
	
	private static String[] inputDevices = null;
	
	private static String[] outputDevices = null;
	
	/**
	 * Re-reads the alias and device lists.
	 * @return if the alias lists have changed
	 */
	public static synchronized boolean refreshCache(boolean notifyListeners) {
		List newInputAliases = MIDI.getAliasList(true, false, true, true, true, true, true, true);
		List newOutputAliases = MIDI.getAliasList(false, true, true, true, true, true, true, true);
		
		// Sorting makes the position-by-position comparison below independent of the order in
		// which aliases are returned, and it needs the elements to be comparable.
		Collections.sort(newInputAliases);
		Collections.sort(newOutputAliases);
		
		boolean changed = false;
		
		// The first refresh always counts as a change.
		if (inputAliases == null || outputAliases == null) {
			changed = true;
		} else {
			int newInputCnt = newInputAliases.size();
			int newOutputCnt = newOutputAliases.size();
			
			if (inputAliases.size() != newInputCnt
					|| outputAliases.size() != newOutputCnt) {
				
				changed = true;
			} else {
				
				for (int i = 0; i < newInputCnt; i++) {
					MIDI.Alias newAlias = (MIDI.Alias)newInputAliases.get(i);
					MIDI.Alias oldAlias = (MIDI.Alias)inputAliases.get(i);
					if (!newAlias.equals(oldAlias)) {
						changed = true;
						break;
					}
				}
				
				if (!changed) {
					for (int i = 0; i < newOutputCnt; i++) {
						MIDI.Alias newAlias = (MIDI.Alias)newOutputAliases.get(i);
						MIDI.Alias oldAlias = (MIDI.Alias)outputAliases.get(i);
						if (!newAlias.equals(oldAlias)) {
							changed = true;
							break;
						}
					}
				}
			}
		}
		
		// Only the alias lists take part in the comparison, so a change in the device arrays alone
		// returns false.
		inputAliases = Collections.unmodifiableList(newInputAliases);
		outputAliases = Collections.unmodifiableList(newOutputAliases);
		inputDevices = MTHighLevel.getDeviceList(true);
		outputDevices = MTHighLevel.getDeviceList(false);
		
		// Listeners are told only through the dispatcher's pending flag.
		if (changed && notifyListeners) {
			EventDispatcher.getInstance().midiDevListPending = true;
		}
		
		return changed;
	}
	
	public static List getInputAliases() {
		if (inputAliases == null) {
			refreshCache(true);
		}
		return inputAliases;
	}
	
	public static List getOutputAliases() {
		if (inputAliases == null) {
			refreshCache(true);
		}
		return outputAliases;
	}
	
	public static synchronized void updateAliasFlags() {
		
		// Updates the cached alias objects in place, since the unmodifiable lists block changes to
		// the lists but not to their elements. Before the first refresh nothing happens.
		if (inputAliases != null) {
			Iterator e = inputAliases.iterator();
			while (e.hasNext()) {
				MIDI.Alias midiName = (MIDI.Alias)e.next();
				midiName.updateFlags();
			}
		}
		
		if (outputAliases != null) {
			Iterator e = outputAliases.iterator();
			while (e.hasNext()) {
				MIDI.Alias midiName = (MIDI.Alias)e.next();
				midiName.updateFlags();
			}
		}
	}
	
	public static String[] getInputDevices() {
		if (inputDevices == null) {
			refreshCache(true);
		}
		return inputDevices;
	}
	
	public static String[] getOutputDevices() {
		if (outputDevices == null) {
			refreshCache(true);
		}
		return outputDevices;
	}
	
}
