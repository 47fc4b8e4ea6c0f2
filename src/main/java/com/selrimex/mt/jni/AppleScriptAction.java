/*
 * Wraps one AppleScript action held by the engine as a native long handle, which init or create
 * fills in and isValid checks. Each instance getter and setter hands that handle to its static
 * native twin, so they act on whichever action the last init or create returned. The global script
 * accessors are static and use no handle.
 */
package com.selrimex.mt.jni;

/**
 * AppleScript action (outgoing only). The setters return a message, null or "" when there is none.
 */
public class AppleScriptAction extends TTransAction
{
	public AppleScriptAction() {
		super();
	}
	/**
	 * Fills the handle through init, so a subclass override of init decides how this constructor
	 * obtains its action.
	 */
	public AppleScriptAction(int presetIndex, int translatorIndex, boolean incoming)
	{
		init(presetIndex, translatorIndex, incoming);
	}

	@Override
	public void init(int presetIndex, int translatorIndex, boolean incoming)
	{
		// Overwrites any handle held before; nothing here passes the old one back to native code.
		handle = nInit(presetIndex, translatorIndex, incoming);
	}
	private static native long nInit(int presetIndex, int translatorIndex, boolean incoming);

	/**
	 * A handle of 0 counts as no action.
	 */
	public boolean isValid()
	{
		return handle!=0L;
	}

	public void create(int presetIndex, int translatorIndex, boolean incoming)
	{
		// Same parameters as init, but the handle comes from nCreate instead of nInit.
		handle = nCreate(presetIndex, translatorIndex, incoming);
	}
	private static native long nCreate(int presetIndex, int translatorIndex, boolean incoming);

	public String getScript() {
		return nGetScript(handle);
	}
	private static native String nGetScript(long handle);

	public String setScript(String script) {
		return nSetScript(handle, script);
	}
	private static native String nSetScript(long handle, String script);

	public String getDescription() {
		return nGetDescription(handle);
	}
	private static native String nGetDescription(long handle);

	public void setDescription(String description) {
		nSetDescription(handle, description);
	}
	private static native void nSetDescription(long handle, String description);

	public String getParams() {
		return nGetParams(handle);
	}
	private static native String nGetParams(long handle);

	public String setParams(String params) {
		return nSetParams(handle, params);
	}
	private static native String nSetParams(long handle, String params);

	/**
	 * The handler called in the script.
	 */
	public String getScriptName() {
		return nGetScriptName(handle);
	}
	private static native String nGetScriptName(long handle);

	public String setScriptName(String handlerName) {
		return nSetScriptName(handle, handlerName);
	}
	private static native String nSetScriptName(long handle, String handlerName);

	public void testExecute() {
		nTestExecute(handle);
	}
	private static native void nTestExecute(long handle);

	/**
	 * The project-wide script.
	 */
	public static native String getGlobalAppleScript();
	/**
	 * Static, so it works without an action handle and applies whether isValid is true or not.
	 */
	public static native void setGlobalAppleScript(String script);

	@Override
	public String toString() {
		return "AppleScriptAction";
	}
}
