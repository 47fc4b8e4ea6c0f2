package com.selrimex.mt.jni;

/**
 * Ordinals are exchanged with native code; keep the order.
 */
public enum TTransKeyAction$TTransKeyActionType
{
	tkaText, tkaPhysical, tkaDown, tkaUp, tkaShortcut;
	public static final TTransKeyAction$TTransKeyActionType[] cachedValues = values();		
}
