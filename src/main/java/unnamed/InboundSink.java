/*
 * Receiver for incoming translation log lines with screen and control numbers.
 */
package unnamed;

import com.selrimex.mt.jni.TTransType;

public
interface InboundSink {
	public void appendIncoming(String text, TTransType type, int scrNr, int ctrlNr, int index);
}
