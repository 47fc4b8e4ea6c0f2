package com.selrimex.mt.jni;

/**
 * Queue of GUI events held by the engine; EventDispatcher polls it, native code never calls back.
 */
public class GUIEvents
{
	/**
	 * Pops one event: data[0] = type value, data[1..5] = v0..v4. Returns the event text ("" if it
	 * has none), or null when the queue is empty.
	 */
	public static native String getLogEvent(int[] data);

	/**
	 * Returns true if the engine accepted the type.
	 */
	public static native boolean setEventTypeEnabled(int type, boolean enabled);

	public static native void setLogTimeStamps(boolean on);

	/**
	 * value is the type ID exchanged with native code and the index of EventDispatcher's listener
	 * lists.
	 */
	public static enum Type
	{
		/**
		 * Each value equals its ordinal (0 to 28), so Type.values()[value] finds the type. Keep
		 * the two in step when adding a type.
		 */
		NONE(0), LOG(1), VIEW_STATE(2), PLAYER_CONTROL(3), MIDIDEVLIST(4), INT_VALUE(5),
		LOG_STRING_INDEX(6), LOG_INCOMING(7), LOG_OUTGOING(8), LOG_RULE(9), STRING_EVENT(10),
		ERROR_EVENT(11), CHANNEL(12), COLOR(13), RULE_SELECTION(14), SCREEN_LIST(15), SCREEN(16),
		SCREEN_CONTROL(17), SCREEN_WINDOW(18), DRAW_BOX(19), DRAW_TILE(20), FILL_SPAN(21),
		DEVICEMANAGER_CHANGED(22), DEVICESTATE_CHANGED(23), SERIALPORT(24), MIDI_ACTION(25),
		INDEX(26), UI_EVENT(27), REFRESH(28);

		public final int value;
		/**
		 * 29, one more than the highest value.
		 */
		public static final int count = values().length;

		private Type(int value)
		{
			this.value = value;
		}
	}
}
