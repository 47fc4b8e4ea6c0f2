package com.selrimex.mt.jni.screens;

public interface ScreenManager$Listener
{
	/**
	 * Fired from update() only when the screen set or order changed, or a screen was removed.
	 */
	void screenListChanged(); ///< called after the screen list has changed (after screens were added, removed, altered, etc.)
}
