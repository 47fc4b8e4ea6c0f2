/*
 * Event categories, each with its own single-bit flag, a display label and an in, out, translating
 * or other grouping. Every flag is a different power of two, so several categories can be combined
 * into one int mask and tested with a bitwise AND.
 */
package com.selrimex.mt.jni;

public enum TEventShows
	{
		esTranslating	(		  0x01, "Translating", 			EventType.translating),
		esMidiIn		(		  0x02, "MIDI In", 				EventType.in),
		esMidiOut		(		  0x04, "MIDI Out", 				EventType.out),
		esMTC			(		  0x08, "Timing Clock", 			EventType.other),
		esActiveSensing	(		  0x10, "Active Sensing", 			EventType.other),
		esTimerIn		(		  0x20, "Timer In", 				EventType.in),
		esTimerOut		(		  0x40, "Timer Out", 				EventType.out),
		esKeyIn			(		  0x80, "Keystroke In", 			EventType.in),
		esKeyOut		(		 0x100, "Keystroke Out", 			EventType.out),
		esMouseIn		(		 0x200, "Mouse In", 				EventType.in),
		esMouseOut		(		 0x400, "Mouse Out", 				EventType.out),
		esMessageOut	(		 0x800, "Message Out", 			EventType.out),
		esMidiThru		(		0x1000, "Router Out", 			EventType.out),
		esSerialIn		(		0x2000, "Serial In", 				EventType.in),
		esSerialOut		(		0x4000, "Serial Out", 			EventType.out),
		esOSCIn			(		0x8000, "OSC In", 				EventType.in),
		esOSCOut		(	   0x10000, "OSC Out", 				EventType.out),
		esMiscIn		(	   0x20000, "Other In", 			EventType.in),
		esMiscOut		(	   0x40000, "Other Out", 			EventType.out);
	

		/**
		 * count is 19, one per constant.
		 */
		public static final int count = values().length;
		
		/**
		 * index equals the ordinal; for example esMidiOut has index 2 while its flag is 0x04.
		 */
		public final int index = ordinal();
		public final int flag;
		public final String label;
		public EventType type;
		
		private TEventShows(int flag, String label, EventType type) {
			this.flag = flag;
			this.label = label;
			this.type = type;
		}
		
		@Override
		public final String toString() {
			return label;
		}
	

	/**
	 * Grouping held in each constant's type field.
	 */
	public enum EventType {in, out, translating, other}
}
