/*
 * Base wrapper around a native action object identified by a long handle. init fills the handle
 * from translator and stage IDs, and subclasses replace init with their own native call. The delay
 * type and delay amount are read and written through the handle.
 */
package com.selrimex.mt.jni;

public class TTransAction
{
	protected long handle = 0L;
	
	public TTransAction() {		
	}
	
	/**
	 * Package-private constructor that wraps an existing handle without calling init.
	 */
	TTransAction(long handle) {
		this.handle = handle;
	}
	
	public void init(int translatorID, int stageID, boolean trueForInputStageFalseForOutputStage) {
		handle = nInit(translatorID, stageID, trueForInputStageFalseForOutputStage);
	}
	private static native long nInit(int translatorID, int stageID, boolean trueForInputStageFalseForOutputStage);
	
	public DelayType getActionDelayType()
	{
		int n = nGetActionDelayType(handle);
		// Any out-of-range code falls back to NONE.
		return (n>=0 && n < DelayType.count)?DelayType.cachedValues[n]:DelayType.NONE;
	}
	private static native int nGetActionDelayType(long handle);
	
	public VarOrNumber getActionDelay()
	{
		return new VarOrNumber(nGetActionDelayIsVar(handle), nGetActionDelayValue(handle));
	}
	private static native boolean nGetActionDelayIsVar(long handle);
	private static native int nGetActionDelayValue(long handle);
	
	public void setActionDelay(DelayType delayType, VarOrNumber config)
	{
		// A null type is sent as 0 (NONE), and then no delay amount is sent, so config may be null
		// only in that case.
		int n = delayType==null?0:delayType.ordinal();
		nSetActionDelayType(handle, n);
		if (n!=0) {
			nSetActionDelay(handle, config.isVar(), config.getNumberOrIndex());
		}
	}
	private static native void nSetActionDelayType(long handle, int delayType);
	private static native void nSetActionDelay(long handle, boolean isVar, int valueOrIndex);

	public static enum DelayType
	{
		NONE,
		SECONDS,
		MILLISECONDS;
		/**
		 * Cached once, because values() allocates a new array on every call.
		 */
		static final DelayType[] cachedValues = values();
		public static final int count = cachedValues.length;
	}
}
