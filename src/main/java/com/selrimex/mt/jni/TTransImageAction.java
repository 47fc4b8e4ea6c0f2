/*
 * An action subtype whose init override makes no native call and leaves the handle unchanged.
 */
package com.selrimex.mt.jni;

public class TTransImageAction extends TTransAction
{
	
	public TTransImageAction() {
		super();
	}
	@Override
	public void init(int translatorID, int stageID, boolean trueForInputStageFalseForOutputStage)
	{
		
	}
}
