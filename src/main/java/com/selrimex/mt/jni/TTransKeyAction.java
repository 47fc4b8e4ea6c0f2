/*
 * Keystroke action wrapper: init fetches a native handle, and the instance methods read or change
 * the key type, repeat settings, keystroke text, target window, slowness, modifiers and capture
 * state through it. Static calls instead take a preset and translator by index; they create key
 * actions, clear key translations or add special keys, and return script or key text from native
 * code.
 */
package com.selrimex.mt.jni;

public class TTransKeyAction extends TTransAction
{
	@Override
	public void init(int translatorID, int stageID, boolean trueForInputStageFalseForOutputStage) {
		handle = nInit(translatorID, stageID, trueForInputStageFalseForOutputStage);
	}
	private static native long nInit(int translatorID, int stageID, boolean trueForInputStageFalseForOutputStage);
	
	public TTransKeyActionType getKeyType() {
		int n = nGetKeyType(handle); 
		// Out-of-range codes fall back to tkaText.
		return (n>=0 && n < TTransKeyActionType.cachedValues.length)?TTransKeyActionType.cachedValues[n]:TTransKeyActionType.tkaText;
	}
	private static native int nGetKeyType(long handle);
	
	public boolean getRepeatEnabled() {
		return nGetRepeatEnabled(handle);
	} 
	private static native boolean nGetRepeatEnabled(long handle);
	public int getRepeatDelay() {
		return nGetRepeatDelay(handle);
	}
	private static native int nGetRepeatDelay(long handle);
	public int getRepeatSpeed() {
		return nGetRepeatSpeed(handle);
	}
	private static native int nGetRepeatSpeed(long handle);
	public static int getDefaultKeyRepeatInitialDelay() {
		return nGetDefaultKeyRepeatInitialDelay();
	}
	private static native int nGetDefaultKeyRepeatInitialDelay();	
	public static int getDefaultKeyRepeatSpeed() {
		return nGetDefaultKeyRepeatSpeed();
	}
	private static native int nGetDefaultKeyRepeatSpeed();	
	public String getKeyStroke() {
		return nGetKeyStroke(handle);
	}
	private static native String nGetKeyStroke(long handle);
	public String getWindowsTargetWindow() {
		String w = nGetWindowsTargetWindow(handle);
		// A null window title from native code becomes empty text, so callers never receive null.
		return w!=null?w:"";
	}
	public void setWindowsTargetWindow(String windowsTargetWindow) {
		nSetWindowsTargetWindow(handle, windowsTargetWindow);
	}
	private static native String nGetWindowsTargetWindow(long handle);
	private static native void nSetWindowsTargetWindow(long handle, String windowsTargetWindow);
	public VarOrNumber getSlownessMs() {
		String n= nGetSlownessMs(handle);
		// The native value arrives as text and is passed, with the "slowness" tag, to the
		// VarOrNumber constructor.
		return new VarOrNumber(n, "slowness");
	}
	private static native String nGetSlownessMs(long handle);
	public int getModifierFlags() {
		return nGetModifierFlags(handle);
	}
	private static native int nGetModifierFlags(long handle);
	public boolean isSwappingWindowsForControlKeys() {
		return nIsSwappingWindowsForControlKeys(handle);
	}
	private static native boolean nIsSwappingWindowsForControlKeys(long handle);	
	/**
	 * Returns the script text from native code. keyType is sent as its ordinal, so tkaDown goes as
	 * 2, and reordering the enum changes what native code receives.
	 */
	public static String createKeyAction(int presetIndex, int translatorIndex, boolean inComingNotOutGoing, 
			int pressMod, int releaseMod, char character, TTransKeyActionType keyType, boolean explicit, 
			int modifiers, int modifiersNoRemap, VarOrNumber scancode) {
		// A null scancode is sent as isVar false with the value 0.
		String script = nCreateKeyAction(presetIndex, translatorIndex, inComingNotOutGoing, pressMod, releaseMod, character, 
											keyType.ordinal(), explicit, modifiers, modifiersNoRemap, scancode==null?false:scancode.isVar(), scancode==null?0:scancode.getNumberOrIndex()); 
		return script;
	}
	private static native String nCreateKeyAction(int presetIndex, int translatorIndex, boolean inComingNotOutGoing,
		int pressMod, int releaseMod, char character, int keyType, boolean explicit, 
		int modifiers, int modifiersNoRemap, boolean isScancodeVar, int scancode);

	public static native void clearKeyTranslation(int presetIndex, int translatorIndex, boolean commandKeysOnly);
	public static native String[] getSpecialKeys();
	public static native String addSpecialKey(int presetIndex, int translatorIndex, boolean modifiedOnly, String remap, boolean setModifiers, boolean altDisplayCharOnly);
	/**
	 * startCapture and stopCapture act through this action's handle.
	 */
	public void startCapture() {
		nStartCapture(handle);
	}
	private static native void nStartCapture(long handle);
	public void stopCapture() {
		nStopCapture(handle);
	}
	private static native void nStopCapture(long handle);	
	public static native void modifierDisplayModeChanged();

	public static enum TTransKeyActionType
	{
		tkaText, tkaPhysical, tkaDown, tkaUp, tkaShortcut;
		/**
		 * Cached once so getKeyType indexes an array without calling values(), which allocates a
		 * copy each time.
		 */
		public static final TTransKeyActionType[] cachedValues = values();		
	}
}
