/*
 * Java side of a timer action held by native code. init stores a native handle for the action at a
 * preset and translator index, and each instance getter passes that handle to a native method, so
 * init must run before any getter. Repetitions and delays come back as strings and are wrapped in
 * VarOrNumber with fallback numbers. The static methods list timer names, run a timer, and write a
 * timer's settings by turning each VarOrNumber into a variable flag plus a number or variable
 * index.
 */
package com.selrimex.mt.jni;

public class TTransTimerAction extends TTransAction {
	
	
	public TTransTimerAction() {
		super();
	}
	
	/* (non-Javadoc)
	 * Init - called by TranslatorJNI.getActionInstance
	 * 
	 * @see com.selrimex.mt.jni.TTransAction#init(int, int, boolean)
	 */
	@Override
	public void init(int presetIndex, int translatorIndex, boolean dryRun) {
		// The handle stored here is what every getter below reads; TranslatorJNI.getActionInstance
		// calls init right after constructing the instance.
		handle = nInit(presetIndex, translatorIndex, dryRun);
	}

	private static native long nInit(int presetIndex, int translatorIndex, boolean dryRun);

	public String getName() {
		return nGetName(handle);
	}

	private native String nGetName(long handle);

	public TTransTimerType getType() {
		int code;
		// A native code outside 0..2 falls back to tttSet instead of failing: -1 or 3 both give
		// tttSet.
		if ((code = nGetType(handle)) < 0 || code >= TTransTimerType.values().length)	{
			return TTransTimerType.tttSet;
		} else {
			// Indexes by ordinal while setTimerAction sends type.code, so the two only agree while
			// each constant's code equals its position in the enum, as it does now (0, 1, 2).
			return TTransTimerType.values()[code];
		}
	}

	private native int nGetType(long handle);

	public VarOrNumber getRepetitions() {
		// An empty, null or unparsable repetition string becomes the number 1 inside the
		// VarOrNumber constructor.
		return new VarOrNumber(getRepetitionStr(), VarOrNumber.Type.vonNumber, 1);
	}

	public String getRepetitionStr() {
		return nGetRepetitions(handle);
	}

	private native String nGetRepetitions(long handle);

	public VarOrNumber getInitialDelay() {
		// An empty, null or unparsable initial delay falls back to the number 100.
		return new VarOrNumber(getInitialDelayStr(), VarOrNumber.Type.vonNumber, 100);
	}

	public String getInitialDelayStr() {
		return nGetInitialDelay(handle);
	}

	private native String nGetInitialDelay(long handle);

	/**
	 * Same native value as getDelayStr, wrapped with the fallback number 100.
	 */
	public VarOrNumber getDelay() {
		String rep;
		rep = nGetDelay(handle);
		return new VarOrNumber(rep, VarOrNumber.Type.vonNumber, 100);
	}

	public String getDelayStr() {
		return nGetDelay(handle);
	}

	private native String nGetDelay(long handle);

	public static native String[] getTimerNames();

	public static native void executeTimer(int presetIndex, int translatorIndex, boolean dryRun, boolean delay);

	public static void setTimerAction(int presetIndex, int translatorIndex, String timerName,
			TTransTimerType type, VarOrNumber repetitions, VarOrNumber initialDelay, VarOrNumber delay) {

		// A null repetitions, initialDelay or delay is sent as a number 0 with its variable flag
		// false; type must not be null, since its code is read directly.
		nSetTimerAction(presetIndex, translatorIndex, timerName, type.code,
				repetitions != null ? repetitions.isVar() : false,
				repetitions != null ? repetitions.getNumberOrIndex() : 0, initialDelay != null ? initialDelay.isVar() : false,
				initialDelay != null ? initialDelay.getNumberOrIndex() : 0, delay != null ? delay.isVar() : false, delay != null ? delay
				.getNumberOrIndex() : 0);
	}

	private static native void nSetTimerAction(int presetIndex, int translatorIndex, String timerName, int type, boolean repetitionsVar,
			int repetitionsValue, boolean initialDelayVar, int initialDelayValue, boolean delayVar, int delayValue);

	/**
	 * Each constant's code is the integer the native side uses; getType also relies on these codes
	 * matching the declaration order.
	 */
	public enum TTransTimerType {
		tttSet(0), tttKill(1), tttTrigger(2);
		
		public final int code;
		
		private TTransTimerType(int code) {
			this.code = code;		
		}
	}

}
