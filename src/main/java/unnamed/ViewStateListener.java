package unnamed;

/**
 * Receives the instance messages (view state events) polled by EventDispatcher.
 */
public interface ViewStateListener {
	/**
	 * Called with one instance message per call.
	 */
	void onNotification(InstanceMessage message);
}
