package com.selrimex.mt.jni.screens;

/**
 * Interface listening to ScreenControl changes.
 * Registered via {@link ScreenManager#addGlobalScreenControlListener(ScreenManager$GlobalScreenControlListener)}
 * and unregistered via {@link ScreenManager#removeGlobalScreenControlListener(ScreenManager$GlobalScreenControlListener)}.
 */
public interface ScreenManager$GlobalScreenControlListener
{
	/**
	 * Called after ctrl.update(), so the control already holds the new state.
	 */
	void screenControlChanged(ScreenControl ctrl);
}
