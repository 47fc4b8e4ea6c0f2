/*
 * Receiver for plain log messages with an optional line index.
 */
package unnamed;

public
interface MessageSink {
	public void appendMessage(String text, int index);
}
