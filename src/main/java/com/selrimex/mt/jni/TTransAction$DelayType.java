package com.selrimex.mt.jni;

/**
 * Ordinals are exchanged with native code; NONE must stay at 0.
 */
public enum TTransAction$DelayType
{
	NONE,
	SECONDS,
	MILLISECONDS;
	static final TTransAction$DelayType[] cachedValues = values();
	public static final int count = cachedValues.length;
}
