package unnamed;

/**
 * Receives the index (command) events polled by EventDispatcher.
 */
public interface CommandListener {
	void onCommand(int command);
}
