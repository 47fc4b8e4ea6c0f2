package com.selrimex.mt.jni;

	/* The ordinals are passed to the native code */
	public enum TTransMouseAction$Type {
		MOVEMENT, POSITION, CLICK, BUTTON_DOWN, BUTTON_UP, WHEEL, WHEEL2;

		static final TTransMouseAction$Type VALUES[] = values();
		public static final int COUNT = VALUES.length;
	}
