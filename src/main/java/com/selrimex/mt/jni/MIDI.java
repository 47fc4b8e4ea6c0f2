/*
 * Wraps a native MIDI layer: static native methods take plain indexes and flags, while the nested
 * Alias and Route classes hold an index or handle and pass it to the matching native call for each
 * query or change. Alias and route lists are built by asking natively for a count and then
 * fetching each entry by position, dropping null results. Alias caches its name, device name and
 * flag bits; rename, delete and setDevice update that cache when their native call reports
 * success, and updateFlags and update reload it. A successful rename posts a notification to
 * registered listeners on the Swing event thread. Device states and route properties arrive as
 * ints and are read through State's declaration order and PROP's bit masks.
 */
package com.selrimex.mt.jni;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

public class MIDI {

	/**
	 * Raw, shared, unsynchronized list of MIDIAliasRenameListener objects, filled by
	 * addMIDIAliasRenameListener and read by firePortStateListener.
	 */
	static ArrayList listeners;
	
	static {
		listeners = new ArrayList();
	}
	
	public native static String parseMIDIMessageToStringRepresentation(String message);
	
	public native static int getMidiNoteNameOctaveForMiddleC();
	public native static void setMidiNoteNameOctaveForMiddleC(int octave);
	
	/**
	 * Maps an octave to a label by value alone: 3 gives C3 and 5 gives C5, while 4 and every other
	 * value, such as 7 or -1, fall to the default and give C4.
	 */
	public static String getOctaveMiddleCString(int octave) {
	    switch (octave) {
        case 3:
            return "Middle C is: C3";
        
        case 4:
        default:
            return "Middle C is: C4";
        
        case 5:
            return "Middle C is: C5";
        }
	}
	
	public static String getOctaveMiddleCString() {
	    return getOctaveMiddleCString(getMidiNoteNameOctaveForMiddleC());
	}
	
	/**
	 * Device and port queries below are passed straight to native code; the Java side adds no
	 * checks or caching.
	 */
	public native static void refreshDevList(boolean removeUnused);
	
	public native static String[] getMidiDevices(boolean midiIn);
	
	/**
	 * Returns a raw state number that the Alias methods compare against State ordinals, so State's
	 * declaration order must match it.
	 */
	static native int nGetMidiDeviceState(final int alias);
	
	static native boolean nGetMidiInActiveSensing(final int alias);
	static native boolean nSetMidiInActiveSensing(final int alias, boolean enabled);

	static native boolean nGetMidiInTimingMessages(final int alias);
	static native boolean nSetMidiInTimingMessages(final int alias, boolean enabled);
	
	public native static int getMaxVirtualMidiPortCount();
	public native static boolean setVirtualMidiPortCount(int desiredCount);
	public native static int getVirtualMidiPortCount();
	public native static boolean isVirtualMidiUsingShortNames();
	
    public native static boolean hasPersistentMIDIPorts();
	
	public native static boolean isVirtualMidiDriverInstalled();
	
	public native static void checkOldVirtualPorts();

	public native static void setVirtualMidiUseShortNames(boolean shortNames);
	public native static String getVirtualBasePortName(boolean querySystem);
    public native static String getNormalizedMIDIPortName(String portName, boolean forCreation);

	static native int nGetAliasCount();
	
	public native static boolean midiAliasExists(String aliasName, boolean midiIn, boolean midiOut);

	// just an internal helper function
	static native Alias nGetAlias(int midiDev, boolean in, boolean out, boolean skipLgbs, boolean skipAutoAliases, boolean skipAliases, boolean skipDevices, boolean firstResultOnly, boolean justValid);

	/**
	 * Asks for the total count once, then fetches each position 0..count-1 with the same filter
	 * flags; positions where native code returns null are skipped, so the result can hold fewer
	 * than count entries and is empty when count is 0.
	 */
	public static List getAliasList(boolean in, boolean out, boolean skipLgbs, boolean skipAutoAliases, boolean skipAliases, boolean skipDevices, boolean firstResultOnly, boolean justValid) {

		// retrieve number of aliases available
		int count = nGetAliasCount();

		List aliasList = new ArrayList(count);

		for(int i=0; i<count; i++) {

			Alias a = null;

			a = nGetAlias(i, in, out, skipLgbs, skipAutoAliases, skipAliases, skipDevices, firstResultOnly, justValid);

			if(a!=null) {
				aliasList.add(a);
			}
		}

		return aliasList;
	}

	/**
	 * Lists aliases of both directions with the filter flags shown, then deletes each one that is
	 * not flagged as an auto alias; only deletes that native code reports as successful are
	 * counted. Each deleted Alias object is left with index -1 by delete.
	 */
	public static int removeAllAliases() {

		int removeCount = 0;

        for(Iterator it = MIDI.getAliasList(true, true, true, false, true, true, false, false).iterator(); it.hasNext();) {
            Alias alias = (Alias) it.next();
            if(!alias.isAutoAlias()) {
                if(alias.delete()) {
                    removeCount++;
                }
            }

        }
		return removeCount;
	}

	static native int nGetAliasFlags(int aliasIndex);
	static native boolean nSetAliasFlags(int aliasIndex, int flags);

	private native static Alias nGetAliasByName(String aliasName, int type, boolean filter_VS_no_filter);

	/**
	 * Rejects any name containing a double quote and any name that is empty or only whitespace
	 * after trim, so "  " and "a\"b" both give false. A null name throws NullPointerException from
	 * indexOf.
	 */
	public static boolean isValidAliasName(String aliasName) {
		if (aliasName.indexOf('"') >= 0)
			return false;
		if(aliasName.trim().length() == 0)
			return false;
		return true;
	}
	
	static native boolean nIsInOutPairWith(int aIndex, int bIndex);
	
	static native String nGetManufacturer(int midiAliasIndex);
	
	static native String nGetSerialNumber(int midiAliasIndex);
		
	/**
	 * Invalid names return null before any native call; otherwise the filter is passed as its
	 * numeric value, NONE 0, MIDI_IN 1 or MIDI_OUT 2.
	 */
	public static Alias getAliasByName(final String aliasName, AliasType typeFilter, boolean filter_VS_no_filter) {
		if(!isValidAliasName(aliasName)) {
			return null;
		}
		
		return nGetAliasByName(aliasName, typeFilter.getOrdinal(), filter_VS_no_filter);
	}
	
	// pass true for 2nd argument to return Alias IN, pass false to return Alias OUT
	public static Alias getAliasByName(final String aliasName, boolean val, boolean filter_VS_no_filter) {
		
		if(val == true) {
			return getAliasByName(aliasName, AliasType.MIDI_IN, filter_VS_no_filter);
		}
		else {
			return getAliasByName(aliasName, AliasType.MIDI_OUT, filter_VS_no_filter);
		}
	}
	
	/**
	 * Fetches one alias by position with every skip flag and firstResultOnly set, and justValid
	 * cleared.
	 */
	static Alias getAliasByIndex(int midiDev) {
		return nGetAlias(midiDev, true, true, true, true, true, true, true, false);
	}
		
	static native boolean nRenameAlias(int aliasIndex, String newAliasName);
	
	static native boolean nSetAliasDev(int aliasIndex, String newDevName);
	static native boolean nSetAliasDevIndex(int aliasIndex, int newDevIndex);
	static native boolean nDeleteAlias(int aliasIndex);
	static native boolean nIsAliasUsed(int aliasIndex);
	static native boolean nIsAliasOpenRequested(int aliasIndex);

	// factory for Alias instances from raw values
	static Object createAlias(int index, String aliasName, String devName, int typeOrdinal, int internalFlags) {
		return new Alias(index, aliasName, devName, AliasType.getFromOrdinal(typeOrdinal), internalFlags);
	}
	
	public native static boolean presetHasSpecificPorts(boolean input, int presetIndex);
	public native static boolean actionHasSpecificPorts(boolean input, int itemIndex, int presetIndex, int actionIndex);
	public native static void removeProjectAliases(boolean input);
	public native static void removePresetAliases(boolean input, int itemIndex);
	public native static void removeActionAliases(boolean input, int itemIndex, int presetIndex, int actionIndex);
	
	public native static String getProjectAliasesString(boolean input);
	public native static String getPresetAliasesString(boolean input, int itemIndex);
	public native static String getActionAliasesString(boolean input, int itemIndex, int presetIndex, int actionIndex);

	static native boolean nIsProjectDefaultAlias(int aliasIndex);
	static native boolean nIsPresetDefaultAlias(int aliasIndex, int itemIndex);
	static native boolean nIsActionAlias(int aliasIndex, int itemIndex, int presetIndex, int actionIndex);
	
	static native boolean nSetProjectDefaultAlias(int aliasIndex, boolean isDefault);
	static native boolean nSetPresetDefaultAlias(int aliasIndex, boolean isDefault, int itemIndex);
	static native boolean nSetActionAlias(int aliasIndex, boolean isActionAlias, int itemIndex, int presetIndex, int actionIndex);
	
	/**
	 * Callback raised after an alias rename succeeds through Alias.rename.
	 */
	public static interface MIDIAliasRenameListener {
		public void onMIDIAliasRenamed();
	}
	
	/**
	 * Ignores a listener already in the list, as judged by its equals, so adding the same one
	 * twice notifies it once.
	 */
	public static void addMIDIAliasRenameListener(MIDIAliasRenameListener l) {
		if (!listeners.contains(l))
			listeners.add(l);		
	}
	
	public static void removeMIDIAliasRenameListener(MIDIAliasRenameListener l) {
		listeners.remove(l);		
	}
	
	/**
	 * Does nothing when no listener is registered; otherwise queues one task on the Swing event
	 * thread. The list is iterated when that task runs, not when it is posted, so listeners added
	 * or removed in between are reflected.
	 */
	static void firePortStateListener() {
		if (listeners.size() > 0) {
			SwingUtilities.invokeLater(new Runnable () {
				public void run() {
					Iterator itr = listeners.iterator();
					while(itr.hasNext()) {
						MIDIAliasRenameListener l = (MIDIAliasRenameListener)itr.next();						
						l.onMIDIAliasRenamed();
					}					
				}
			});
		}
	}
	
	// just a data type to report which type of device alias we are talking about 
	public static enum AliasType {

		/**
		 * The numbers given here equal each constant's position in values(), which getFromOrdinal
		 * relies on when it indexes values() by that number.
		 */
		NONE(0),
		MIDI_IN(1),
		MIDI_OUT(2);

		private int ordinal;
		/**
		 * Initialized after the constants exist, so values() is usable here; it holds 3.
		 */
		private static int count = AliasType.values().length; 

		AliasType(int ord) {
			ordinal = ord;
		}

		final int getOrdinal() {
			return this.ordinal;
		}

		/**
		 * Returns NONE for any number outside 0..count-1, for example 5 or -1, instead of failing.
		 */
		static AliasType getFromOrdinal(int ordinal) {
			if(ordinal >= 0 && ordinal < count) {
				return (AliasType.values()[ordinal]);
			}
			else {			
				return NONE;
			}
		}

		final int getCount() {
			return count;
		}
	}

	/**
	 * Snapshot of one alias, identified by its native index; name, device name and flag bits are
	 * cached and refreshed only by the methods that say so.
	 */
	public static class Alias implements Comparable {

		/**
		 * Package-visible so MIDI's static methods can pass it to native calls; delete sets it to
		 * -1.
		 */
		int index;
		private String aliasName;
		private String devName;
		private AliasType type;
		/**
		 * Bit 0 marks an auto alias and bit 1 marks "don't query for device", as read by
		 * isAutoAlias and dontQueryForDevice.
		 */
		private int flags;
		
		/**
		 * Sentinel choices with negative indexes and type NONE; setDevice recognizes them by
		 * equals or by case-insensitive name and never sends their index to native code.
		 */
		public final static Alias NO_ASSIGNMENT = new Alias(-1, "(no assignment)", "", AliasType.NONE, 0x0);
		public final static Alias NONE_DONT_ASK = new Alias(-2, "(none - don't ask again)", "", AliasType.NONE, 0x0);

		@SuppressWarnings("unused")
        private Alias() { }
		
		Alias(int index, String aliasName, String devName, AliasType type, int flags) { 
			
			this.index = index;
			this.aliasName = aliasName; 
			this.devName = devName;
			this.type = type;
			this.flags = flags;
		}
		
		/**
		 * Overwrites the cached flags with the native value for this index.
		 */
		public void updateFlags() {
			flags = nGetAliasFlags(index);
			return;
		}

		public String getAliasName() { return aliasName; }
		public String getDevName() { return devName; }
		
		int getIndex() { return index; }
		
		public AliasType getType() { return type; }

		public boolean isMidiIn() { if(type == AliasType.MIDI_IN) return true; else return false; }
		public boolean isMidiOut() { if(type == AliasType.MIDI_OUT) return true; else return false; }
		
		/**
		 * A device alias is one whose alias name equals its device name ignoring case; if either
		 * is null the answer is false. rename and setDevice refuse to act on such aliases.
		 */
		public boolean isDeviceAlias() {
			if((aliasName != null && devName != null) && (aliasName.equalsIgnoreCase(devName))) {
				return true; 
			}
			else {
				return false;
			}
		}

		public boolean isUsedInProject() { return nIsAliasUsed(index); }
		public boolean isOpenRequested() { return nIsAliasOpenRequested(index); }

		public boolean isAutoAlias() {
			if((flags & (1 << 0)) != 0) {
				// if autoAlias flag is set, then return true
				return true;
			}
			else {
				return false;
			}
		}

		public boolean dontQueryForDevice() {
			if((flags & (1 << 1)) != 0) {
				// if dontQueryForDevice flag is set, then return true
				return true;
			}
			else {
				return false;
			}
		}

		/**
		 * Reloads the flags first so that the other bits written back match the current native
		 * state, then changes only bit 1 and writes only when it differs. Example: flags 0b01 and
		 * val true give 0b11, which is sent to nSetAliasFlags. The cached flags change even if
		 * that native call fails.
		 */
		public void setDontQueryForDevice(boolean val) {

			// query for state of flags
			updateFlags();

			if(val != dontQueryForDevice()) {
				// (dontQueryForDevice() does not match)

				if(val == true) {
					// set the flag bit
					flags |= (1 << 1);
				}
				else {
					// clear the flag bit
					flags &= ~(1 << 1);
				}

				nSetAliasFlags(index, flags);
			}
			else {
				// (dontQueryForDevice() matches)
				return;
			}
		}

		/**
		 * Refused for device aliases. On native success the cached name is replaced and listeners
		 * are notified; on failure nothing local changes.
		 */
		public boolean rename(String newName) {

			if(!isDeviceAlias()) {
				if(nRenameAlias(index, newName)) {
					aliasName = newName;
					MIDI.firePortStateListener();
					return true;
				}
			}

			return false;
		}

		/**
		 * On native success the cached names are cleared and the index becomes -1, so later calls
		 * on this object send -1 to native code.
		 */
		public boolean delete() {
			if(nDeleteAlias(index)) {
				devName = "";
				aliasName = "";
				index = -1;
				return true;
			}
			return false;
		}

		// finds an Alias by its name (case-insensitive)
		private static Alias getAliasByName(String s, boolean in, boolean skipLgbs, boolean filter_VS_no_filter) {		
			
			int lastAlias = MIDI.nGetAliasCount();

			for(int i = 0; i<lastAlias; i++) {

				Alias a = MIDI.nGetAlias(i, in, !in, skipLgbs, filter_VS_no_filter, filter_VS_no_filter, !filter_VS_no_filter || skipLgbs, false, false);

				if(a!=null) {

					if(a.aliasName.equalsIgnoreCase(s)) {
						return a;
					}
				}
			}
			return null;
		}

		/**
		 * Maps a name to a target: the two sentinel labels (ignoring case) pick their sentinel,
		 * null or empty picks NO_ASSIGNMENT, and any other name is looked up among aliases of this
		 * alias's own direction. An unknown name returns false without changing anything.
		 */
		public boolean setDevice(String newName) {
			
			Alias newAlias = null;
			
			if(Alias.NO_ASSIGNMENT.getAliasName().equalsIgnoreCase(newName))
				newAlias = Alias.NO_ASSIGNMENT;
			else if (Alias.NONE_DONT_ASK.getAliasName().equalsIgnoreCase(newName))
				newAlias = Alias.NONE_DONT_ASK;
			else {						
				if(newName == null || newName.length()==0) {
					newAlias = Alias.NO_ASSIGNMENT;			
				}
				else {
					
					// parameters of type == isMidi and skip LGB and filter are determined
					newAlias = getAliasByName(newName, isMidiIn(), true, true);					
					if(newAlias == null) {
						return false;
					}					
				}							
			}
			
			return setDevice(newAlias);
		}

		// "Don't Ask Me Again" is unset if newAlias is not "NONE/Do Not Ask Again"
		public boolean setDevice(Alias newAlias) {
			if(isDeviceAlias()) {
				return false;
			}

			boolean dontQuery = false;

			if(Alias.NO_ASSIGNMENT.equals(newAlias)) {
				newAlias = null;						
				// (leave dontQuery at false)
			}
			else if (Alias.NONE_DONT_ASK.equals(newAlias)) {
				newAlias = null;
				dontQuery = true;
			}

			if(newAlias == null || newAlias.getDevName().equals("")) {

				if(nSetAliasDev(index, "")) {

					// update "Don't Ask Again" status - if NONE/Don't Ask Again
					// was *not* selected, "Don't Ask Again" is unset, else it is set
					setDontQueryForDevice(dontQuery);					

					devName = "";
					return true;
				}
			}
			else {
				if(nSetAliasDevIndex(index, newAlias.index)) {
					devName = newAlias.getDevName();

					// Don't Ask Me Again is specifically unset when any valid device is chosen
					setDontQueryForDevice(false);

					return true;
				}				
			}

			return false;
		}

		public boolean isActiveSensingAllowed() { return nGetMidiInActiveSensing(index); }
		public boolean setActiveSensingAllowed(boolean isAllowed) { return nSetMidiInActiveSensing(index, isAllowed); }

		public boolean isTimingMessageAllowed() { return nGetMidiInTimingMessages(index); }
		public boolean setTimingMessageAllowed(boolean isAllowed) { return nSetMidiInTimingMessages(index, isAllowed); }

		/**
		 * Open covers both mdsOpen and mdsOpenNotRequested. An out-of-range native state makes
		 * getState return null, which gives false here.
		 */
		public boolean isOpen() {
			if(((type == AliasType.MIDI_IN) || type == AliasType.MIDI_OUT)) { 
				State st = this.getState();
				if (((st == State.mdsOpen) || (st == State.mdsOpenNotRequested)) == true) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		/**
		 * These checks compare the raw native number with State ordinals directly; aliases whose
		 * type is neither MIDI_IN nor MIDI_OUT, such as the sentinels, give false without a native
		 * call.
		 */
		public boolean isClosed () {
			if(((type == AliasType.MIDI_IN) || type == AliasType.MIDI_OUT)) { 
				int st = nGetMidiDeviceState(index);
				if (st == State.mdsClosed.ordinal()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		/**
		 * True for any state number at or above mdsPendingExists (5): pending (error), closed,
		 * open and open (implicit). Example: unplugged (3) gives false and closed (6) gives true.
		 */
		public boolean exists() {
			if(((type == AliasType.MIDI_IN) || type == AliasType.MIDI_OUT)) { 
				int ordinal = nGetMidiDeviceState(index);
				if (ordinal >= State.mdsPendingExists.ordinal()) {
					return true;
			    } else {
				    return false;
			    }
			} else {
				return false;
			}
		}

		/**
		 * Pending covers numbers 2, 4 and 5: pending not assigned, pending unplugged and pending
		 * with error.
		 */
		public boolean isPending() {
			if(((type == AliasType.MIDI_IN) || type == AliasType.MIDI_OUT)) { 
				int ordinal = nGetMidiDeviceState(index);
				if ( (ordinal == State.mdsPendingNotAssigned.ordinal()) || 
						(ordinal == State.mdsPendingUnplugged.ordinal()) || 
						(ordinal == State.mdsPendingExists.ordinal()) ) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		public boolean isPendingError() {
			if(((type == AliasType.MIDI_IN) || type == AliasType.MIDI_OUT)) { 
				int ordinal = nGetMidiDeviceState(index);
				if (ordinal == State.mdsPendingExists.ordinal()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		public boolean isPendingUnplugged() {
			if(((type == AliasType.MIDI_IN) || type == AliasType.MIDI_OUT)) { 
				int ordinal = nGetMidiDeviceState(index);
				if (ordinal == State.mdsPendingUnplugged.ordinal()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		public boolean isUnplugged() {
			if(((type == AliasType.MIDI_IN) || type == AliasType.MIDI_OUT)) { 
				int st = nGetMidiDeviceState(index);
				if (st == State.mdsUnplugged.ordinal()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		/**
		 * Type NONE gives mdsInvalid without a native call; otherwise the native number is mapped
		 * by position and may be null if it is out of range.
		 */
		public State getState() {
			if(((type == AliasType.MIDI_IN) == true) || (type == AliasType.MIDI_OUT)) { 
				int b = nGetMidiDeviceState(index);

				State st = State.byIndex(b);
				return st;
			}
			else {			
				return State.mdsInvalid;
			}
		}

		/**
		 * Declaration order is the numbering used for native device states, so reordering these
		 * constants changes every state check above.
		 */
		public enum State {
			mdsInvalid("invalid") , mdsNotAssigned("not assigned"), mdsPendingNotAssigned("pending (not assigned)"),
			mdsUnplugged("unplugged"), mdsPendingUnplugged("pending (unplugged)"),mdsPendingExists("pending (error)"),
			mdsClosed("closed"), mdsOpen("open"), mdsOpenNotRequested("open (implicit)");

			final private String label;

			@Override
			final public String toString() {
				return label;
			}

			State(String label) {
				this.label = label;
			}

			private static int count = State.values().length;

			/**
			 * Unlike AliasType.getFromOrdinal, an out-of-range index gives null rather than a
			 * default constant.
			 */
			public static State byIndex(int index) {
				if(index >= 0 && index < count) {
					return (State.values()[index]);
				}
				else {			
					return null;
				}
			}
		}
		
		public boolean isProjectDefault() {
			return nIsProjectDefaultAlias(index);
		}
		
		public boolean isPresetDefault(int presetIndex) {
			return nIsPresetDefaultAlias(index, presetIndex);
		}
		
		public boolean isActionAlias(int itemIndex, int presetIndex, int actionIndex) {
			return nIsActionAlias(index, itemIndex, presetIndex, actionIndex);
		}
		
		public boolean setProjectDefault(boolean isDefault) {
			return nSetProjectDefaultAlias(index, isDefault);
		}
		
		public boolean setPresetDefault(boolean isDefault, int itemIndex) {
			return nSetPresetDefaultAlias(index, isDefault, itemIndex);
		}
		
		public boolean setActionAlias(boolean isActionAlias, int itemIndex, int presetIndex, int actionIndex) {
			return nSetActionAlias(index, isActionAlias, itemIndex, presetIndex, actionIndex);
		}
		
		/**
		 * Passes both native indexes; a null argument throws NullPointerException.
		 */
		public boolean isInOutPairWith(Alias a) {
			if (nIsInOutPairWith(index, a.index))
				return true;
			else
				return false;
		}
		
		public String getManufacturer() {
			return nGetManufacturer(index);
		}
		
		public String getSerialNumber() {
			return nGetSerialNumber(index);
		}
		
		/**
		 * Two aliases are equal when index and type match; names are not compared. Two deleted
		 * aliases of the same type are therefore equal, both having index -1.
		 */
		@Override
		public boolean equals(Object o) {
			if(o instanceof Alias) {
				Alias a = (Alias) o;
				if(a.index == index && a.getType() == getType()) {
				    return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		
		/**
		 * Reloads by index in this alias's own direction with every skip flag set; a null result
		 * leaves the cache unchanged. Type and index are never updated here.
		 */
		public void update() {
			Alias updated = nGetAlias(index, isMidiIn(), isMidiOut(), true, true, true, true, false, false);
			if(updated != null) {
				this.aliasName = updated.aliasName;
				this.devName = updated.devName;
				this.flags = updated.flags;
			}			
		}

		/**
		 * Appends " -> device" only for non-device aliases that have a device name, for example
		 * "Synth A -> USB MIDI".
		 */
		@Override
		public String toString() {
			String s = aliasName;
			if(!isDeviceAlias() && devName.length() > 0) {				
				s += " -> " + devName;
			}
			return s;
		}

		public int compareTo(Alias a) {
			
			// Comparison that tries to preserve numeric order when comparing
			// names that consist of digits separated by text, like "12. Cabasa" etc.
			
			/*
	          General idea: split name into two parts, digits and non-digits (preserving order); then compare text parts (ignoring case
	          sensitivity); if equal, compare numbers (if available from both pairs)
			 */
			
			int len1 = aliasName.length();
			// Digits are collected from anywhere in the name, so "A1B2" gives digit string "12"
			// and text "AB".
			int len2 = a.aliasName.length();
			StringBuffer digitbuf1 = new StringBuffer(4), digitbuf2 = new StringBuffer(4);
			StringBuffer textbuf1 = new StringBuffer(len1), textbuf2 = new StringBuffer(len2);
			
			for (int i=0; i<len1; i++) {
				char c = aliasName.charAt(i);
				if (c>='0' && c<='9') digitbuf1.append(c); else textbuf1.append(c);
			}
			
			for (int i=0; i<len2; i++) {
				char c = a.aliasName.charAt(i);
				if (c>='0' && c<='9') digitbuf2.append(c); else textbuf2.append(c);
			}
			
			int isTextEqual = textbuf1.toString().compareToIgnoreCase(textbuf2.toString());
			// Example: "12. Cabasa" and "2. Cabasa" share text ". Cabasa", so 12 - 2 = 10 is
			// returned and "2." sorts first. A digit string too large for an int makes parseInt
			// throw NumberFormatException.
			if ((isTextEqual==0) && (digitbuf1.length()>0) && (digitbuf2.length()>0)) {
				int num1 = Integer.parseInt(digitbuf1.toString());
				int num2 = Integer.parseInt(digitbuf2.toString());
				return num1-num2; // may return negative number
			} else {
				// text may be non-equal, or either or both strings have no digits
				// (in which case we can't get a real mismatch number anyway)
				return aliasName.compareToIgnoreCase(a.aliasName);
			}
		}

		/**
		 * Casts its argument, so passing anything but an Alias throws ClassCastException.
		 */
		@Override
		public int compareTo(Object other) {
			return compareTo((Alias)other);
		}
	}

	private static native int nGetRouteCount();
	private static native Route nGetRoute(int routeIndex);
	
	/**
	 * Same pattern as getAliasList: fetch the count once, fetch each position, and skip null
	 * results.
	 */
	public static List getRouteList() {
		
		// retrieve number of routes available
		int count = nGetRouteCount();
		
		List list = new ArrayList(count);
		
		for(int i=0; i<count; i++) {
			
			Route r = null;
			
			r = nGetRoute(i);
			
			if(r!=null) {
				list.add(r);
			}
		}
		
		return list;
	}
	
	/**
	 * Returns null for a null endpoint or when the native handle is negative; otherwise wraps the
	 * handle with the given Alias objects.
	 */
	public static Route createRoute(Alias input, Alias output) {
		
		if(input == null || output == null) {
			return null;
		}
		
		int routeHandle = nCreateRoute(input.index, output.index);
		
		if(routeHandle >= 0) {
			return new Route(routeHandle, input, output);
		}
		else {
			return null;
		}
	}
	
	private static native int nCreateRoute(int inputIndex, int outputIndex);
	/**
	 * Builds a Route from a handle and two alias positions, fetching the input as MIDI in and the
	 * output as MIDI out; if either fetch is null, no Route is made. Returns Object, so Java
	 * callers must cast.
	 */
	static Object createRoute(int routeHandle, int inputIndex, int outputIndex) {
		
		Alias inputAlias = nGetAlias(inputIndex, true, false, true, true, true, true, false, false);
		Alias outputAlias = nGetAlias(outputIndex, false, true, true, true, true, true, false, false);

		if(inputAlias == null || outputAlias == null) {
			return null;
		}
		else {
			return new Route(routeHandle, inputAlias, outputAlias);
		}		
	}
	static native boolean nModifyRoute(int routeHandle, int inputAliasIndex, int outputAliasIndex);
	
	static native int nGetRouteProperties(int routeHandle);
	static native void nSetRouteProperty(int routeHandle, int property, boolean set);
	
	public static native void removeAllRoutes();
	
	/**
	 * One native route, identified by its handle; the endpoint aliases are cached and replaced
	 * only by a successful setInput or setOutput.
	 */
	public static class Route {
		
		private int handle;
		private Alias input;
		private Alias output;
		
		@SuppressWarnings("unused")
		private Route() { }
		
		Route(int handle, Alias input, Alias output) {
			this.handle = handle;
			this.input = input;
			this.output = output;
		}
		
		public Alias getInput() { return input; }
		public boolean setInput(Alias input) { 
			
			// Sends the new input with the current output; the cached input changes only on native
			// success.
			if(nModifyRoute(handle, input.index, output.index)) {
				this.input = input;
				return true;
			}
			else {
				return false;
			}
		}
		
		public Alias getOutput() { return output; }
		public boolean setOutput(Alias output) { 
			
			// Sends the current input with the new output; the cached output changes only on
			// native success.
			if(nModifyRoute(handle, input.index, output.index)) {
				this.output = output;
				return true;
			}
			else {
				return false;
			}
		}
		
		/**
		 * Each property check fetches all property bits from native code and tests one PROP mask;
		 * for example bits 0b10010 mean disabled and hidden.
		 */
		public boolean isDisabled() { 
			if((nGetRouteProperties(handle) & PROP.PROP_DISABLED.mask) != 0) {
				return true;
			}
			else {
				return false;
			}
		}		
		/**
		 * Sends the mask bit (16) and the desired state; native code sets or clears it.
		 */
		public void setDisabled(boolean b) { nSetRouteProperty(handle, PROP.PROP_DISABLED.mask, b); } 
		
		public boolean isCausingFeedback() { 
			if((nGetRouteProperties(handle) & PROP.CAUSES_FEEDBACK.mask) != 0) {
				return true;
			}
			else {
				return false;
			}
		}
		
		public boolean isHidden() { 
			if((nGetRouteProperties(handle) & PROP.HIDDEN.mask) != 0) {
				return true;
			}
			else {
				return false;
			}
		}
		
		public boolean isNonPersistent() { 
			if((nGetRouteProperties(handle) & PROP.NON_PERSISTENT.mask) != 0) {
				return true;
			}
			else {
				return false;
			}
		}

		// deletes the route by clearing both of its endpoints
		public boolean delete() {
			// Sends -1 for both endpoints; the cached input and output stay as they were.
			return nModifyRoute(handle, -1, -1);
		}
		
		// enum values are bit masks (powers of 2)
		public static enum PROP {
			CAUSES_FEEDBACK(1 << 0),
			HIDDEN(1 << 1),
			NON_PERSISTENT(1 << 2),
			NON_PERSISTENT_UNLESS_DISABLED(1 << 3),
			PROP_DISABLED(1 << 4);
			
			public final int mask;
			PROP(int mask) { this.mask = mask; }
		}
		
		/**
		 * Routes are equal when their handles match, whatever their endpoints.
		 */
		@Override
		public boolean equals(Object o) {
			if(o instanceof Route) {
			    Route r = (Route) o;
			    if(r.handle == this.handle) {
			    	return true;
			    }
			    else {
			    	return false;
			    }
			} else {
				return false;
			}
		}
		
		@Override
		public String toString() {

			// Reads both cached endpoint names, so it reflects the last successful setInput or
			// setOutput.
			return "Route: " + input.getAliasName() + " -> " + output.getAliasName();
		}
	}
}
