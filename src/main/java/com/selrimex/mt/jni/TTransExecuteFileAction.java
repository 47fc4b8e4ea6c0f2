/*
 * An action subtype whose init gets its handle from its own native call. The file name and
 * parameter getters read through that handle, so they depend on init having set it.
 */
package com.selrimex.mt.jni;

public class TTransExecuteFileAction extends TTransAction
{
	@Override
	public void init(int translatorID, int stageID, boolean trueForInputStageFalseForOutputStage) {
		handle = nInit(translatorID, stageID, trueForInputStageFalseForOutputStage);
	}	
	private static native long nInit(int translatorID, int stageID, boolean trueForInputStageFalseForOutputStage);	
	
	public String getFileName() {
		return __getFileName(handle);
	}
	private native String __getFileName(long handle);

	public String getParams() {
		return __getParams(handle);
	}
	private native String __getParams(long handle);	
}
