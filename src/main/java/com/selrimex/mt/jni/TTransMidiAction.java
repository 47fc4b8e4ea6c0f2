package com.selrimex.mt.jni;

/**
 * Java view of one MIDI action held by native code through the handle field; every getter reads
 * live native state, so results change if the action is edited elsewhere.
 */
public class TTransMidiAction extends TTransAction {

	private String description = null;

	public TTransMidiAction() {
		super();
	}

	/**
	 * Wraps an existing native handle without calling init, used when native code returned a
	 * handle that is not yet owned by any Java object.
	 */
	private TTransMidiAction(long actHandle) {
		super(actHandle);
	}

	public TTransMidiAction(long actHandle, String desc) {
		this(actHandle);
		description = desc;
	}

	public TTransMidiAction(int cIndex, int eIndex, boolean output) {
		super();
		init(cIndex, eIndex, output);
	}

	@Override
	public String toString() {
		// A description given at construction takes precedence; without one the superclass text is
		// shown.
		return description != null ? description : super.toString();
	}


	// //////////////////////////
	// Init
	// //////////////////////////
	@Override
	public void init(int cIndex, int eIndex, boolean output) {
		// No zero check here, unlike the mouse action: a failed init leaves handle at 0 and later
		// native calls receive 0.
		handle = nInit(cIndex, eIndex, output);
	}
	private native static long nInit(int cIndex, int eIndex, boolean output);

	public static native void setDescription(int cIndex, int eIndex, boolean output, String desc);
	public static native void createRawMIDIAction(int cIndex, int eIndex, boolean output, String rawMIDIString);
	public static native String checkRawMIDIAction(boolean alreadyHasRaw, String rawMIDIString);

	public static TTransMidiAction createSimpleMIDIAction(TTransMidiAction act, int cIndex, int eIndex, boolean output, TTransMidiAction$SimpleType msgType, VarOrNumber channel, VarOrNumber firstParam, VarOrNumber secondParam, int paramMSB, int paramLSB, int flags, String channelVar, String firstParamVar, String secondParamVar) {
		// Raw messages go through createRawMIDIAction instead; the simple path carries no raw
		// string.
		assert msgType != TTransMidiAction$SimpleType.RawMIDI;
		// Null arguments become a None type and empty strings, so the native side never receives
		// null for type or parameter values. Example: channel null passes "" as the channel.
		final long actHandle = nCreateSimpleMIDIAction(cIndex, eIndex, output, msgType == null ? TTransMidiAction$SimpleType.None.code : msgType.code, channel == null ? "" : channel.getStringRep(), firstParam == null ? "" : firstParam.getStringRep(), secondParam == null ? "" : secondParam.getStringRep(), paramMSB, paramLSB, flags, channelVar, firstParamVar, secondParamVar);
		// A zero handle means the native side created nothing, reported to the caller as null.
		if (actHandle == 0)
			return null;
		// When native code reuses the handle of the passed action, that same object is returned so
		// callers keep one wrapper per handle.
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

	public TTransMidiAction$Type getType() {
		final int t = nGetType(handle);
		// Codes outside the Type table fall back to Simple instead of throwing.
		if (t < 0 || t >= TTransMidiAction$Type.VALUES.length) {
			return TTransMidiAction$Type.Simple;
		}
		return TTransMidiAction$Type.VALUES[t];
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
	public TTransMidiAction$SimpleType getSimpleType() {
		final TTransMidiAction$SimpleType s = TTransMidiAction$SimpleType.getByIndex(nGetSimpleType(handle));
		if (s != null) {
			return s;
		}
		// An unknown native code maps to None rather than null.
		return TTransMidiAction$SimpleType.None;
	}
	private native int nGetSimpleType(long actHandle);
	public VarOrNumber getSimpleChannel() {
		// The second argument is only a context label for the value; it is not the value itself.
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
		// The handle is cleared before the native removal so this object can no longer reach the
		// removed action, even if the removal reports false.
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
		// Only two data bytes are forwarded; three-byte messages lose their last byte here.
		nApplyMIDI(handle, byte1, byte2, 0, growlEnabled);
	}
}
