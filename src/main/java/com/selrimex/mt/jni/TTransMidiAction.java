/*
 * Wraps one native MIDI translator action in Java, identified by the inherited handle that every
 * instance method hands to a native call. An instance gets its handle in one of three ways: from
 * init for the entry addressed by cIndex, eIndex and output; from createSimpleMIDIAction, which
 * has native code build a non-raw message; or from a constructor given a handle directly. The
 * getters only forward the handle and convert native ints and strings into the SimpleType and Type
 * enums or VarOrNumber values. The static capture methods drive a native MIDI capture and keep no
 * state on the Java side.
 */
package com.selrimex.mt.jni;

public class TTransMidiAction extends TTransAction {

	/**
	 * Text that toString returns in place of the base class string. Only the two-argument handle
	 * constructor sets it, and it is separate from the native text that getDescription reads.
	 */
	private String description = null;

	public TTransMidiAction() {
		super();
	}

	/**
	 * Wraps a handle that already exists without calling init. createSimpleMIDIAction uses it when
	 * native code returns a handle other than the one held by the action passed in.
	 */
	private TTransMidiAction(long actHandle) {
		super(actHandle);
	}

	public TTransMidiAction(long actHandle, String desc) {
		this(actHandle);
		description = desc;
	}

	/**
	 * Unlike the no-argument constructor, this one creates or looks up the native action straight
	 * away by calling init.
	 */
	public TTransMidiAction(int cIndex, int eIndex, boolean output) {
		super();
		init(cIndex, eIndex, output);
	}

	@Override
	public String toString() {
		// Wrappers built from a bare handle, such as those returned by createSimpleMIDIAction,
		// have a null description and so use super.toString().
		return description != null ? description : super.toString();
	}


	// //////////////////////////
	// Init
	// //////////////////////////
	@Override
	public void init(int cIndex, int eIndex, boolean output) {
		// Overwrites the inherited handle with whatever native code returns. Unlike
		// TTransMouseAction.init, a zero handle is stored without any error.
		handle = nInit(cIndex, eIndex, output);
	}
	private native static long nInit(int cIndex, int eIndex, boolean output);

	public static native void setDescription(int cIndex, int eIndex, boolean output, String desc);
	public static native void createRawMIDIAction(int cIndex, int eIndex, boolean output, String rawMIDIString);
	public static native String checkRawMIDIAction(boolean alreadyHasRaw, String rawMIDIString);

	/**
	 * A null msgType is sent as None's code 0, and a null channel or parameter is sent as an empty
	 * string. Otherwise each VarOrNumber goes to native code as its getStringRep form, and the
	 * three variable-name strings are passed as given. The method returns null, act itself, or a
	 * new wrapper with no description.
	 */
	public static TTransMidiAction createSimpleMIDIAction(TTransMidiAction act, int cIndex, int eIndex, boolean output, SimpleType msgType, VarOrNumber channel, VarOrNumber firstParam, VarOrNumber secondParam, int paramMSB, int paramLSB, int flags, String channelVar, String firstParamVar, String secondParamVar) {
		// Only checked when assertions are enabled. RawMIDI carries code -1, and raw actions have
		// their own static createRawMIDIAction.
		assert msgType != SimpleType.RawMIDI;
		final long actHandle = nCreateSimpleMIDIAction(cIndex, eIndex, output, msgType == null ? SimpleType.None.code : msgType.code, channel == null ? "" : channel.getStringRep(), firstParam == null ? "" : firstParam.getStringRep(), secondParam == null ? "" : secondParam.getStringRep(), paramMSB, paramLSB, flags, channelVar, firstParamVar, secondParamVar);
		// A zero handle means native code created no action.
		if (actHandle == 0)
			return null;
		// Example: if act.handle is 5 and native code returns 5, the caller's own object comes
		// back, so one handle never gets a second wrapper here.
		if (act != null && actHandle == act.handle)
			return act;
		else
			return new TTransMidiAction(actHandle);
	}
	private native static long nCreateSimpleMIDIAction(int cIndex, int eIndex, boolean output, int msgType, String channel, String firstParam, String secondParam, int paramMSB, int paramLSB, int flags, String channelVar, String firstParamVar, String secondParamVar);

	public String getDescription() {
		return nGetDescription(handle);
	}
	private native String nGetDescription(long actHandle);

	/**
	 * The native code is read as a Type ordinal: 0 is Raw and 1 is Simple. Any code outside 0..1,
	 * such as -1, falls back to Simple.
	 */
	public Type getType() {
		final int t = nGetType(handle);
		if (t < 0 || t >= Type.VALUES.length) {
			return Type.Simple;
		}
		return Type.VALUES[t];
	}
	private native int nGetType(long actHandle);

	// //////////////////////////
	// Raw MIDI
	// //////////////////////////
	public String getRawMIDIString() {
		return nGetRawMIDIString(handle);
	}
	private native String nGetRawMIDIString(long actHandle);

	// //////////////////////////
	// Simple Action
	// //////////////////////////
	public SimpleType getSimpleType() {
		// Matches on SimpleType.code rather than the ordinal, so a native 0x13 yields
		// ControlChange14. A code that no constant has makes getByIndex return null, which this
		// method maps to None.
		final SimpleType s = SimpleType.getByIndex(nGetSimpleType(handle));
		if (s != null) {
			return s;
		}
		return SimpleType.None;
	}
	private native int nGetSimpleType(long actHandle);
	public VarOrNumber getSimpleChannel() {
		// Wraps the channel string from native code, the counterpart of the getStringRep value
		// sent in createSimpleMIDIAction, together with a label for this read.
		return new VarOrNumber(nGetSimpleChannel(handle), "get channel");
	}
	private native String nGetSimpleChannel(long actHandle);
	public VarOrNumber getSimpleValue1() {
		return new VarOrNumber(nGetSimpleValue1(handle), "get value 1");
	}
	private native String nGetSimpleValue1(long actHandle);
	public VarOrNumber getSimpleValue2() {
		return new VarOrNumber(nGetSimpleValue2(handle), "get value 2");
	}
	private native String nGetSimpleValue2(long actHandle);
	public int getSimpleParamMSB() {
		return nGetSimpleParamMSB(handle);
	}
	private native int nGetSimpleParamMSB(long actHandle);
	public int getSimpleParamLSB() {
		return nGetSimpleParamLSB(handle);
	}
	private native int nGetSimpleParamLSB(long actHandle);
	public int getSimpleFlags() {
		return nGetSimpleFlags(handle);
	}
	private native int nGetSimpleFlags(long actHandle);
	public String getSimpleChannelSetVar() {
		return nGetSimpleChannelSetVar(handle);
	}
	private native String nGetSimpleChannelSetVar(long actHandle);
	public String getSimpleValue1SetVar() {
		return nGetSimpleValue1SetVar(handle);
	}
	private native String nGetSimpleValue1SetVar(long actHandle);
	public String getSimpleValue2SetVar() {
		return nGetSimpleValue2SetVar(handle);
	}
	private native String nGetSimpleValue2SetVar(long actHandle);

	/* MIDI capturing */

	public static native void nStartCapture();
	public static native void nStopCapture();
	public static native void nCloseCapture();

	/* Detaches this action's handle and removes it from the captured actions.
	 * Returns the result of the native removal.
	 */
	public boolean removeFromCapturedActions() {
		// The handle is copied and then cleared before the native removal. This object stops
		// referring to the action whatever the removal returns, and any later getter on it passes
		// 0.
		final long acth = this.handle;
		this.handle = 0;
		return nRemoveCapturedAction(acth);
	}
	private static native boolean nRemoveCapturedAction(long acth);

	/* enableRaw: Whether MIDI should be captured as a RawMIDI message. */
	public static native void nSetCaptureRaw(boolean enableRaw);

	/* whether MIDI timing messages should be captured. */
	public static native void nSetCaptureTimingMessages(boolean capture);

	private static native void nApplyMIDI(long actionHandle, int byte1, int byte2, int byte3, boolean growlEnabled);
	// the third MIDI byte is always passed as 0
	public void applyMIDI(int byte1, int byte2, boolean growlEnabled) {
		nApplyMIDI(handle, byte1, byte2, 0, growlEnabled);
	}

	/**
	 * Each constant's code is the ID that native code uses, not its ordinal. Declaration order
	 * does not follow code order: for example NoteOn (0x2) is declared before NoteOff (0x1). Only
	 * RawMIDI uses the negative code -1.
	 */
	public static enum SimpleType {
		None(0,								"None",					"Do not do anything.",																			false,	null,		null,			null,		null),
		RawMIDI(-1,							"Raw MIDI / System Exclusive", "Any raw MIDI message and sequence of MIDI messages of any length.",									false,	null,		null,			null,		null),
		NoteOn(0x2,							"Note On",				"Start a note.",																				true,	"note",		"The note number or key number.", "velocity", "The strength or intensity of the note when the note is starting."),
		NoteOff(0x1,						"Note Off",				"End a note.",																					true,	"note",		"The note number or key number.", "velocity", "The strength or intensity of the note when the note is ending."),
		ControlChange(0x4,					"Control Change",		"Continuous controller (CC).",																	true,	"CC#",		"The controller number.", "value",			"The controller value."),
		ControlChange14(0x13,				"Control Change 14-bit","Continuous controller (CC) with high resolution.",												true,	"CC#",		"The controller number.", "value",			"The controller value."),
		/**
		 * The second parameter's name is null, so hasSecondParam is false even though its
		 * description is an empty string.
		 */
		PitchBend(0x7,						"Pitch Bend",			"Pitch bend",																					true,	"bend amount", "The amount to change the pitch.", null,		""),
		ProgramChange(0x5,					"Program Change",		"Program Change",																				true,	"program",	"The program number.", null,				null),
		BankChange(0x14,					"Bank Change",			"Bank change and program number.",																true,	"bank",		"The bank number.", "program", "The program number."),
		/**
		 * The four NRPN constants use the ten-argument constructor with rpn false and nrpn true.
		 * The four RPN constants below use the reverse.
		 */
		NRPN7(0x15,							"NRPN (7-bit)",			"Non-registered parameter (NRPN)",																true,	"value",	"The value of this parameter.", null, null, false, true),
		NRPN14(0x16,						"NRPN (14-bit)",		"Non-registered parameter (NRPN) with high resolution",											true,	"value",	"The value of this parameter.", null, null, false, true),
		NRPN_INC(0x17,						"NRPN Increment",		"Increase the value of a non-registered parameter by one.",										true,	null,		null, null, null, false, true),
		NRPN_DEC(0x18,						"NRPN Decrement",		"Decrease the value of a non-registered parameter by one.",										true,	null,		null, null, null, false, true),
		RPN7(0x19,							"RPN (7-bit)",			"Registered parameter (RPN)",																	true,	"value",	"The value of this parameter.", null, null, true, false),
		RPN14(0x1A,							"RPN (14-bit)",			"Registered parameter (RPN) with high resolution",												true,	"value",	"The value of this parameter.", null, null, true, false),
		RPN_INC(0x1B,						"RPN Increment",		"Increase the value of a registered parameter by one.",											true,	null,		null, null, null, true, false),
		RPN_DEC(0x1C,						"RPN Decrement",		"Decrease the value of a registered parameter by one.",											true,	null,		null, null, null, true, false),
		/**
		 * A first parameter name without a description, so hasFirstParam is true while
		 * firstParamDescription is null.
		 */
		MPE(0x1E,							"MPE",					"MPE Configuration Message",																		true,	"zone size", null, null, null),
		PolyphonicKeyPressure(0x3,			"Polyphonic Key Pressure","Pressure of a single key (Aftertouch).",	 													true,	"note",		"The note number or key number.", "pressure", "The current pressure applied to the note."),
		ChannelPressure(0x6,				"Channel Pressure",		"Pressure of all current notes on the channel (Aftertouch).",							true,	"pressure",	"The current pressure applied to the channel.", null, null),
		/**
		 * From here on every constant is a system message with channelMessage false.
		 */
		MTC_QuarterFrame(0x9,				"MTC Quarter Frame",	"A MTC quarter frame message.",																	false,	"message type",	"The type of this quarter frame message.", "value", "The value of this message, depends on type."),
		SongPositionPointer(0xA,			"Song Position Pointer","The current song position.",																	false,	"position",	"The current song position in beats.", null, null),
		SongSelect(0xB,						"Song Select",			"Select a song by number.",																		false,	"song number", "The song number to select.", null, null),
		TuneRequest(0xC,					"TuneRequest",			"Request the receiver to retune its (analog) sound generator.",									false,	null,		null, null, null),
		TimingClock(0xD,					"Timing Clock",			"Timing message sent 24 times per quarter note.",												false,	null,		null, null, null),
		StartSequence(0xE,					"Start Song",			"Instruct the receiver to start playback at the beginning of the current song.",				false,	null,		null, null, null),
		ContinueSequence(0xF,				"Continue Song",		"Instruct the receiver to start playback at the current position of the current song.",			false,	null,		null, null, null),
		StopSequence(0x10,					"Stop Song",			"Instruct the receiver to stop playback.",														false,	null,		null, null, null),
		ActiveSensing(0x11,					"Active Sensing",		"Sent at least every 300ms so that the receiver knows that the MIDI connection is alive and functioning.",	false,	null,	null,	null,	null),
		Reset(0x12,							"Reset",				"Instruct the receiver to reset the entire device. Use sparingly!",								false,	null,		null, null, null),
		HUI(0x1D,							"HUI",					"HUI Ping",																						false,	"type",		null, null, null),
	;
		public final int code;										// The ID of the SimpleType passed to the native code
		private String label;										// A label, returned by toString()
		public final boolean channelMessage;						// Is this a channel message?
		public final boolean hasFirstParam, hasSecondParam;			// Does this message have parameters?
		public final String firstParamName, secondParamName;
		public final String description;							// A longer human-readable description of the message.
		public final String firstParamDescription, secondParamDescription;
		public final boolean rpn, nrpn;											// Is this an RPN/NRPN message?
		/**
		 * Holds values() in declaration order, so it is indexed by ordinal, not by code.
		 * getByIndex does not use it and calls values() itself.
		 */
		public static SimpleType VALUES[] = values();

		private SimpleType(int code, String label, String description, boolean channelMessage, String firstParamName, String firstParamDescription, String secondParamName, String secondParamDescription) {
			// Constants built with this eight-argument form are neither RPN nor NRPN.
			this(code, label, description, channelMessage, firstParamName, firstParamDescription, secondParamName, secondParamDescription, false, false);
		}

		private SimpleType(int code, String label, String description, boolean channelMessage, String firstParamName, String firstParamDescription, String secondParamName, String secondParamDescription, boolean rpn, boolean nrpn) {
			this.code = code;
			this.label = label;
			this.description = description;
			this.channelMessage = channelMessage;

			// Whether a parameter exists depends only on its name being non-null. The description
			// plays no part.
			this.hasFirstParam = firstParamName != null;
			this.firstParamName = firstParamName;
			this.firstParamDescription = firstParamDescription;

			this.hasSecondParam = secondParamName != null;
			this.secondParamName = secondParamName;
			this.secondParamDescription = secondParamDescription;
			
			this.rpn = rpn;
			this.nrpn = nrpn;
		}

		public final boolean isRPNorNRPN() {
			return rpn || nrpn;
		}
		
		/**
		 * Linear search over the codes. It returns null when nothing matches, for example for 0x8,
		 * which no constant uses.
		 */
		public static SimpleType getByIndex(int code) {
			for (SimpleType type : values()) {
				if (type.code == code)
					return type;
			}
			return null;
		}

		@Override
		public final String toString() {
			return label;
		}
	}

		/**
		 * Declaration order is the native numbering that getType relies on, so reordering these
		 * constants would change how native codes are read.
		 */
		public enum Type {
			Raw,				// Raw MIDI
			Simple,				// Simple MIDI message
		;
			public static Type VALUES[] = values();
		}
}
