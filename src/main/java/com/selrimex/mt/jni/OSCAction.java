/*
 * A TTransAction whose native handle comes from its own init or create call, both of which pass
 * script ID 0.
 */
package com.selrimex.mt.jni;

public class OSCAction extends TTransAction
{
	public OSCAction() {
		super();
	}
	/**
	 * Sets the handle at construction time by calling init.
	 */
	public OSCAction(int translatorID, int stageID, boolean trueForInputStageFalseForOutputStage)
	{
		init(translatorID, stageID, trueForInputStageFalseForOutputStage);
	}
	
	@Override
	public void init(int translatorID, int stageID, boolean trueForInputStageFalseForOutputStage)
	{
		handle = nInit(translatorID, stageID, 0, trueForInputStageFalseForOutputStage);
	}	

	/**
	 * Treats a zero handle as invalid; 0 is also the value it holds before init or create runs.
	 */
	public boolean isValid()
	{
		return handle!=0L;
	}
	
	private static native long nInit(int translatorID, int stageID, int scriptID, boolean trueForInputStageFalseForOutputStage);

	public void create(int translatorID, int stageID, boolean trueForInputStageFalseForOutputStage)
	{
		handle = nCreate(translatorID, stageID, 0, trueForInputStageFalseForOutputStage);
	}
	
	private static native long nCreate(int translatorID, int stageID, int scriptID, boolean trueForInputStageFalseForOutputStage);

	@Override
	public String toString() {
		return "OSCAction";
	}
}
