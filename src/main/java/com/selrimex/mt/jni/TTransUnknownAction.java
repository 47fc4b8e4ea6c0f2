package com.selrimex.mt.jni;

public class TTransUnknownAction extends TTransAction {
	
	public TTransUnknownAction() {
		super();
	}
	
	/* (non-Javadoc)
	 * Init - called by TranslatorJNI.getActionInstance
	 * 
	 * @see com.selrimex.mt.jni.TTransAction#init(int, int, boolean)
	 */
	@Override
	public void init(int presetIndex, int translatorIndex, boolean dryRun) {
		// The handle is only valid after init; getExportString before it passes the default handle
		// to native.
		handle = nInit(presetIndex, translatorIndex, dryRun);
	}

	private static native long nInit(int presetIndex, int translatorIndex, boolean dryRun);

	/**
	 * @return export string of the native action
	 */
	public String getExportString() {
		return __getExportString(handle);
	}


	private native String __getExportString(long handle);
	


}
