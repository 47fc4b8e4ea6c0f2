package unnamed;

/**
 * Told when the capture button of a CaptureTabletPanel is toggled.
 */
public interface CaptureToggleListener {
	/**
	 * true when capture was switched on, false when it was switched off.
	 */
	void captureChanged(boolean capture);
}
