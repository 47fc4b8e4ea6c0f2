/*
 * Window-message action whose init does nothing, so it obtains no native handle.
 */
package com.selrimex.mt.jni;

public class TTransWindowMsgAction extends TTransAction {

	@Override
	public void init(int presetIndex, int translatorIndex, boolean dryRun) {
		// nothing to initialize
	}

}
