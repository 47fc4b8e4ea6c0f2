package com.selrimex.mt.jni;

	/**
	 * The ordinal is the native type code, so the order must not change.
	 */
	public enum TTransMidiAction$Type {
		Raw,				// Raw MIDI
		Simple,				// Simple MIDI message
	;
		public static TTransMidiAction$Type VALUES[] = values();
	}
