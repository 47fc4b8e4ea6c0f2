package com.selrimex.mt.jni;

	public enum TTransTabletAction$PenPosition {
		/**
		 * Values follow native codes, not ordinals.
		 */
		ANYWHERE(-1), HOVERING(0), DOWN(1);

		private TTransTabletAction$PenPosition(int v) {
			this.value = v;
		}

		public final int value;

		private static final TTransTabletAction$PenPosition VALUES[] = values();

		public static TTransTabletAction$PenPosition fromValue(int v) {
			for (int i = 0; i < VALUES.length; i++)
				if (VALUES[i].value == v)
					return VALUES[i];
			// Unknown values fall back to ANYWHERE.
			return ANYWHERE;
		}
	}
