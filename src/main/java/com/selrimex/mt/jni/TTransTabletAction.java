/*
 * Wraps one native tablet translator action through the inherited handle, which init fills from
 * native code without checking for zero. Nearly every method forwards the handle to a native
 * getter. getTabletType and getPenPosition convert native ints into the ActionType and PenPosition
 * enums, and getPenType converts them through PenType. getRegion combines two native indices and
 * resolves them through the ScreenManager singleton into a ScreenControl. Two static methods
 * return native name lists for pen data parameters and scales, independent of any handle.
 */
package com.selrimex.mt.jni;

import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.jni.screens.ScreenManager;

import unnamed.PenType;

public class TTransTabletAction extends TTransAction {

	public TTransTabletAction() {
		super();
	}

	@Override
	public void init(int cIndex, int eIndex, boolean output) {
		handle = nInit(cIndex, eIndex, output);
	}

	private native static long nInit(int cIndex, int eIndex, boolean output);

	public ActionType getTabletType() {
		final int t = __getTabletType(handle);
		// The native code is used directly as an ActionType ordinal: 0 is PEN_DATA and 5 is
		// TOUCH_RING.
		return ActionType.values()[t];
	}

	private native int __getTabletType(long actHandle);

	/**
	 * Static, so it needs no handle. The result comes straight from native code.
	 */
	public static native String[] getAllPenDataParameters();

	public static native String[] getAllPenDataScales();

	public int getMappedTabletIndex() {
		return __getMappedTabletIndex(handle);
	}

	private native int __getMappedTabletIndex(long actHandle);

	public int getPenIndex() {
		return __getPenIndex(handle);
	}

	private native int __getPenIndex(long actHandle);

	public PenType getPenType() {
		final int penType = __getPenType(handle);

		return PenType.fromCode(penType);
	}

	private native int __getPenType(long actHandle);

	public PenPosition getPenPosition() {
		// Native values with no matching constant become ANYWHERE.
		return PenPosition.fromValue(nGetPenPosition(handle));
	}

	private native int nGetPenPosition(long actHandle);

	public String getDescription() {
		return __getDescription(handle);
	}

	private native String __getDescription(long actHandle);

	public ScreenControl getRegion() {
		// Reads the screen index and the control index in two separate native calls, then asks the
		// ScreenManager singleton for the control at that pair.
		final int screenIndex = nGetRegionScreenIndex(handle);
		final int screenControlIndex = nGetRegionScreenControlIndex(handle);

		return ScreenManager.instance().getScreenControl(screenIndex,
				screenControlIndex);
	}

	public int getRegionScreenIndex() {
		return nGetRegionScreenIndex(handle);
	}

	private native int nGetRegionScreenIndex(long actHandle);

	public int getRegionScreenControlIndex() {
		return nGetRegionScreenControlIndex(handle);
	}

	private native int nGetRegionScreenControlIndex(long actHandle);

	public int[] getPenDataParameters() {
		return __getPenDataParameters(handle);
	}

	private native int[] __getPenDataParameters(long actHandle);

	public int[] getPenDataScales() {
		return __getPenDataScales(handle);
	}

	private native int[] __getPenDataScales(long actHandle);

	public int[] getPenDataVariables() {
		return __getPenDataVariables(handle);
	}

	private native int[] __getPenDataVariables(long actHandle);

	// ////////////////////////////////////////
	// Pen movement
	// ////////////////////////////////////////

	public int getArrayLength() {
		return __getArrayLength(handle);
	}

	private native int __getArrayLength(long actHandle);

	public boolean isPenIn() {
		return __isPenIn(handle);
	}

	private native boolean __isPenIn(long actHandle);

	// ////////////////////////////////////////
	// Pen Buttons
	// ////////////////////////////////////////

	public boolean isButtonDown() {
		return nIsButtonDown(handle);
	}

	private native boolean nIsButtonDown(long actHandle);

	public int getButtonIndex() {
		return nGetButtonIndex(handle);
	}

	private native int nGetButtonIndex(long actHandle);

	// ////////////////////////////////////////
	// Express Buttons
	// ////////////////////////////////////////

	public boolean isExpressButtonDown() {
		return nIsExpressButtonDown(handle);
	}

	private native boolean nIsExpressButtonDown(long actHandle);

	public int getExpressButtonIndex() {
		return nGetExpressButtonIndex(handle);
	}

	private native int nGetExpressButtonIndex(long actHandle);

	// ////////////////////////////////////////
	// Touch Ring
	// ////////////////////////////////////////

	public int getTouchRingIndex() {
		return nGetTouchRingIndex(handle);
	}

	private native int nGetTouchRingIndex(long actHandle);

	public int getTouchRingVarIndex() {
		return nGetTouchRingVarIndex(handle);
	}

	private native int nGetTouchRingVarIndex(long actHandle);

	// ////////////////////////////////////////
	// Touch Strip
	// ////////////////////////////////////////

	public int getTouchStripIndex() {
		return nGetTouchStripIndex(handle);
	}

	private native int nGetTouchStripIndex(long actHandle);

	public int getTouchStripVarIndex() {
		return nGetTouchStripVarIndex(handle);
	}

	private native int nGetTouchStripVarIndex(long actHandle);

	// ////////////////////////////////////////
	// Express Button Image/Text
	// ////////////////////////////////////////

	public String getExpressButtonText() {
		return nGetExpressButtonText(handle);
	}

	private native String nGetExpressButtonText(long actHandle);

	public String getExpressButtonImage() {
		return getExpressButtonText();
	}

	public boolean isCaptureTablet() {
		return isButtonDown();
	}

	/**
	 * Declaration order is the ordinal numbering that getTabletType reads from native code. The
	 * first six constants are hardware input, while the two express-key display types and
	 * CAPTURE_TABLET are not.
	 */
	public static enum ActionType {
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

		/**
		 * Nine constants, so valid native codes run from 0 to 8.
		 */
		public final static int COUNT = ActionType.values().length;

		private ActionType(String label, boolean hardwareInput) {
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

	/**
	 * The values -1, 0 and 1 are the native encodings. ANYWHERE also serves as the fallback for
	 * unknown values.
	 */
	public static enum PenPosition {
		ANYWHERE(-1), HOVERING(0), DOWN(1);

		private PenPosition(int v) {
			this.value = v;
		}

		public final int value;

		private static final PenPosition VALUES[] = values();

		/**
		 * Linear search on value rather than ordinal. For example, 1 yields DOWN, and 2 matches
		 * nothing and yields ANYWHERE.
		 */
		public static PenPosition fromValue(int v) {
			for (int i = 0; i < VALUES.length; i++)
				if (VALUES[i].value == v)
					return VALUES[i];
			return ANYWHERE;
		}
	}
}
