/*
 * Read-only view of a native translator message at cIndex and eIndex. The constructor stores the
 * handle from nInit without checking it, and each method passes that handle to native code to get
 * a display string for the options, input, rules or output, or the active flag.
 */
package com.selrimex.mt.jni;

public class TTransMsg {

	private long handle = 0;

	public TTransMsg(int cIndex, int eIndex) {
		handle = nInit(cIndex, eIndex);
	}

	public String getOptionsDisplayString() {
		return nGetOptionsDisplayString(handle);
	}

	public String getInDisplayString() {
		return nGetInDisplayString(handle);
	}

	public String getRulesDisplayString() {
		return nGetRulesDisplayString(handle);
	}

	public String getOutDisplayString() {
		return nGetOutDisplayString(handle);
	}

	public boolean isActive() {
		return nIsActive(handle);
	}

	private native static String nGetOptionsDisplayString(long msgHandle);
	private native static String nGetInDisplayString(long msgHandle);
	private native static String nGetRulesDisplayString(long msgHandle);
	private native static String nGetOutDisplayString(long msgHandle);
	private native static boolean nIsActive(long msgHandle);
	private native static long nInit(int cIndex, int eIndex);
}
