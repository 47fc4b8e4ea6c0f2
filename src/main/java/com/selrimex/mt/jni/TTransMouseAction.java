/*
 * Wraps one native mouse translator action through the inherited handle. init reads the action for
 * the entry at cIndex, eIndex and output. The four static create methods all funnel into a single
 * nCreateTranslation call that takes a Type ordinal, a point-of-reference value, x and y as
 * isVar/number pairs, a button index and a wheel isVar/number pair, with zeros in the slots that a
 * kind of action does not use. Both paths throw RuntimeException on a zero handle, so a wrapper
 * built either way holds a nonzero handle. Getters forward the handle, and X, Y and wheel values
 * are read by slot number.
 */
package com.selrimex.mt.jni;

public class TTransMouseAction extends TTransAction {

	public TTransMouseAction() {
		super();
	}

	public TTransMouseAction(int cIndex, int eIndex, boolean output) {
		super();
		init(cIndex, eIndex, output);
	}

	@Override
	public void init(int cIndex, int eIndex, boolean output) {
		handle = nInit(cIndex, eIndex, output);
		// Turns a missing native entry into an exception here, instead of leaving a zero handle
		// for later calls.
		if (handle == 0)
			throw new RuntimeException("Translator entry or action does not exist.");
	}

	private native static long nInit(int cIndex, int eIndex, boolean output);

	public Type getActionType() {
		final int t = nGetActionType(handle);
		// Codes outside 0..COUNT-1 fall back to MOVEMENT. For example, 7 (equal to COUNT) yields
		// MOVEMENT.
		if (t < 0 || t >= Type.COUNT) 
			return Type.MOVEMENT;
		return Type.VALUES[t];
	}

	private VarOrNumber getVON(int no) {
		// The slot number selects the value: getX uses 0, getY uses 1 and getWheelDelta uses 2.
		// Each value is read with two native calls, one for the var flag and one for the number or
		// index.
		return new VarOrNumber(nVarOrNumberIsVar(handle, no), nVarOrNumberValue(handle, no));
	}

	public VarOrNumber getX() {
		return getVON(0);
	}
	
	public VarOrNumber getY() {
		return getVON(1);
	}

	public int getButtonIndex() {
		return nGetButtonIndex(handle);
	}

	public VarOrNumber getWheelDelta() {
		return getVON(2);
	}

	private native static int nGetActionType(long actHandle);
	private native static int nGetButtonIndex(long actHandle);
	private native static boolean nVarOrNumberIsVar(long actHandle, int no);
	private native static int nVarOrNumberValue(long actHandle, int no);

	public MouseJNI.PointOfReference getPointOfReference() {
		return MouseJNI.PointOfReference.byValue(nGetPointOfReference(handle), MouseJNI.PointOfReference.PRIMARY);
	}
	private native static int nGetPointOfReference(long actHandle);

	public String getWindowsTargetWindow() {
		final String s = nGetWindowsTargetWindow(handle);
		// Native null becomes an empty string, so callers never receive null.
		return s != null ? s : "";
	}
	private native static String nGetWindowsTargetWindow(long actHandle);

	public void setWindowsTargetWindow(String windowNameAndClass) {
		nSetWindowsTargetWindow(handle, windowNameAndClass);
	}
	private native static void nSetWindowsTargetWindow(long actHandle, String windowNameAndClass);

	/**
	 * The reference, button and wheel slots are sent as 0. x and y are dereferenced, so a null for
	 * either throws NullPointerException.
	 */
	public static TTransMouseAction createMovement(int cIndex, int eIndex, boolean output, VarOrNumber x, VarOrNumber y) {
		return new TTransMouseAction(nCreateTranslation(cIndex, eIndex, output, Type.MOVEMENT.ordinal(), 0, 
				x.isVar(), x.getNumberOrIndex(), y.isVar(), y.getNumberOrIndex(),
				0, false, 0));
	}

	public static TTransMouseAction createPosition(int cIndex, int eIndex, boolean output, MouseJNI.PointOfReference reference, VarOrNumber x, VarOrNumber y) {
		return new TTransMouseAction(nCreateTranslation(cIndex, eIndex, output, Type.POSITION.ordinal(), reference.value,
				x.isVar(), x.getNumberOrIndex(), y.isVar(), y.getNumberOrIndex(),
				0, false, 0));
	}

	public static TTransMouseAction createButton(int cIndex, int eIndex, boolean output, int buttonIndex, Type mouseActionType, MouseJNI.PointOfReference reference, VarOrNumber x, VarOrNumber y) {
		// Any Type can be passed, and its ordinal is sent as the action type. A null x or y is
		// encoded as isVar true with index -1. The wheel slots stay 0.
		return new TTransMouseAction(nCreateTranslation(cIndex, eIndex, output, mouseActionType.ordinal(), reference.value, 
				x != null ? x.isVar() : true, x != null ? x.getNumberOrIndex() : -1, 
				y != null ? y.isVar() : true, y != null ? y.getNumberOrIndex() : -1, 
				buttonIndex, false, 0));
	}

	public static TTransMouseAction createWheel(int cIndex, int eIndex, boolean output, VarOrNumber wheelDelta, boolean secondaryWheel) {
		// The flag picks WHEEL2 (ordinal 6) or WHEEL (ordinal 5). The x, y and reference slots are
		// sent as 0.
		return new TTransMouseAction(nCreateTranslation(cIndex, eIndex, output, secondaryWheel ? Type.WHEEL2.ordinal() : Type.WHEEL.ordinal(), 0,
				false, 0, false, 0, 0, wheelDelta.isVar(), wheelDelta.getNumberOrIndex()));
	}

	private native static long nCreateTranslation(int cIndex, int eIndex, boolean output, int mouseActionType, int referenceType,
			boolean x_isVar, int x_Value, boolean y_isVar, int y_Value,
			int buttonIndex, boolean wheel_isVar, int wheel_Value);

	/**
	 * Because of this check, the create methods never return null, unlike
	 * TTransMidiAction.createSimpleMIDIAction.
	 */
	private TTransMouseAction(long actHandle) {
		super();
		this.handle = actHandle;
		if (handle == 0)
			throw new RuntimeException("Translator entry or action does not exist.");
	}

	/* The ordinals are passed to the native code */
	public static enum Type {
		MOVEMENT, POSITION, CLICK, BUTTON_DOWN, BUTTON_UP, WHEEL, WHEEL2;

		static final Type VALUES[] = values();
		/**
		 * Upper bound used by getActionType to reject native codes that have no constant.
		 */
		public static final int COUNT = VALUES.length;
	}
}
