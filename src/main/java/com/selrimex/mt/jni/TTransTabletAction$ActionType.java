package com.selrimex.mt.jni;

	/**
	 * Order matters because getTabletType indexes values() by native code.
	 */
	public enum TTransTabletAction$ActionType {
		/**
		 * hardwareInput marks actions triggered by tablet input rather than display or capture
		 * commands.
		 */
		PEN_DATA("Pen Movement", true),

		PEN_PROXIMITY("Pen Proximity", true),
		PEN_BUTTONS("Pen Buttons", true),
		EXPRESS_BUTTON("Express Key", true),
		TOUCH_STRIP("Touch Strip", true),
		TOUCH_RING("Touch Ring", true),
		EXPRESS_BUTTON_TEXT("Express Key Display(Text)", false),
		EXPRESS_BUTTON_IMAGE("Express Key Display(Image)", false),

		CAPTURE_TABLET("Capture Tablet", false),
		;

		public final static int COUNT = TTransTabletAction$ActionType.values().length;

		private TTransTabletAction$ActionType(String label, boolean hardwareInput) {
			this.label = label;
			this.hardwareInput = hardwareInput;
		}

		private String label;
		public final boolean hardwareInput;

		@Override
		public final String toString() {
			return label;
		}
	}
