package com.selrimex.mt.jni;

	/**
	 * Each entry's code, not its ordinal, identifies the message type to native code, so entries
	 * may be reordered freely but codes must stay unique. RawMIDI has code -1 because it is never
	 * sent through the simple-action path.
	 */
	public enum TTransMidiAction$SimpleType {
		None(0,								"None",					"Do not do anything.",																			false,	null,		null,			null,		null),
		RawMIDI(-1,							"Raw MIDI / System Exclusive", "Any raw MIDI message and sequence of MIDI messages of any length.",									false,	null,		null,			null,		null),
		NoteOn(0x2,							"Note On",				"Start a note.",																				true,	"note",		"The note number or key number.", "velocity", "The strength or intensity of the note when the note is starting."),
		NoteOff(0x1,						"Note Off",				"End a note.",																					true,	"note",		"The note number or key number.", "velocity", "The strength or intensity of the note when the note is ending."),
		ControlChange(0x4,					"Control Change",		"Continuous controller (CC).",																	true,	"CC#",		"The controller number.", "value",			"The controller value."),
		ControlChange14(0x13,				"Control Change 14-bit","Continuous controller (CC) with high resolution.",												true,	"CC#",		"The controller number.", "value",			"The controller value."),
		PitchBend(0x7,						"Pitch Bend",			"Pitch bend",																					true,	"bend amount", "The amount to change the pitch.", null,		""),
		ProgramChange(0x5,					"Program Change",		"Program Change",																				true,	"program",	"The program number.", null,				null),
		BankChange(0x14,					"Bank Change",			"Bank change and program number.",																true,	"bank",		"The bank number.", "program", "The program number."),
		NRPN7(0x15,							"NRPN (7-bit)",			"Non-registered parameter (NRPN)",																true,	"value",	"The value of this parameter.", null, null, false, true),
		NRPN14(0x16,						"NRPN (14-bit)",		"Non-registered parameter (NRPN) with high resolution",											true,	"value",	"The value of this parameter.", null, null, false, true),
		NRPN_INC(0x17,						"NRPN Increment",		"Increase the value of a non-registered parameter by one.",										true,	null,		null, null, null, false, true),
		NRPN_DEC(0x18,						"NRPN Decrement",		"Decrease the value of a non-registered parameter by one.",										true,	null,		null, null, null, false, true),
		RPN7(0x19,							"RPN (7-bit)",			"Registered parameter (RPN)",																	true,	"value",	"The value of this parameter.", null, null, true, false),
		RPN14(0x1A,							"RPN (14-bit)",			"Registered parameter (RPN) with high resolution",												true,	"value",	"The value of this parameter.", null, null, true, false),
		RPN_INC(0x1B,						"RPN Increment",		"Increase the value of a registered parameter by one.",											true,	null,		null, null, null, true, false),
		RPN_DEC(0x1C,						"RPN Decrement",		"Decrease the value of a registered parameter by one.",											true,	null,		null, null, null, true, false),
		MPE(0x1E,							"MPE",					"MPE Configuration Message",																		true,	"zone size", null, null, null),
		PolyphonicKeyPressure(0x3,			"Polyphonic Key Pressure","Pressure of a single key (Aftertouch).",	 													true,	"note",		"The note number or key number.", "pressure", "The current pressure applied to the note."),
		ChannelPressure(0x6,				"Channel Pressure",		"Pressure of all current notes on the channel (Aftertouch).",							true,	"pressure",	"The current pressure applied to the channel.", null, null),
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
		/**
		 * getByIndex scans for this value; two entries sharing a code would make the later one
		 * unreachable.
		 */
		public final int code;										// The ID of the SimpleType passed to the native code
		private String label;										// A label, returned by toString()
		public final boolean channelMessage;						// Is this a channel message?
		/**
		 * Derived from whether a parameter name was given, so an entry with a null name but a
		 * description still counts as having no parameter. Example: ProgramChange has a first
		 * parameter and no second.
		 */
		public final boolean hasFirstParam, hasSecondParam;			// Does this message have parameters?
		public final String firstParamName, secondParamName;
		public final String description;							// A longer human-readable description of the message.
		public final String firstParamDescription, secondParamDescription;
		/**
		 * The RPN entries pass rpn true and the NRPN entries pass nrpn true; no entry sets both.
		 */
		public final boolean rpn, nrpn;											// Is this an RPN/NRPN message?
		/**
		 * Public and not final, so any code can replace this array.
		 */
		public static TTransMidiAction$SimpleType VALUES[] = values();

		private TTransMidiAction$SimpleType(int code, String label, String description, boolean channelMessage, String firstParamName, String firstParamDescription, String secondParamName, String secondParamDescription) {
			// Entries using this form are neither RPN nor NRPN.
			this(code, label, description, channelMessage, firstParamName, firstParamDescription, secondParamName, secondParamDescription, false, false);
		}

		private TTransMidiAction$SimpleType(int code, String label, String description, boolean channelMessage, String firstParamName, String firstParamDescription, String secondParamName, String secondParamDescription, boolean rpn, boolean nrpn) {
			this.code = code;
			this.label = label;
			this.description = description;
			this.channelMessage = channelMessage;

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
		 * Linear search over all entries; returns null for an unknown code, and callers must
		 * handle that.
		 */
		public static TTransMidiAction$SimpleType getByIndex(int code) {
			for (TTransMidiAction$SimpleType type : values()) {
				if (type.code == code)
					return type;
			}
			// Reaching here means no entry has this code.
			return null;
		}

		@Override
		public final String toString() {
			return label;
		}
	}
