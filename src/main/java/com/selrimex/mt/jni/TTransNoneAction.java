/*
 * Minimal action whose init only stores the native handle for the entry at cIndex, eIndex and
 * output.
 */
package com.selrimex.mt.jni;

public class TTransNoneAction extends TTransAction {

	@Override
	public void init(int cIndex, int eIndex, boolean output) {
		handle = nInit(cIndex, eIndex, output);
	}

	private native static long nInit(int cIndex, int eIndex, boolean output);
}
