/*
 * Receiver for outgoing translation log lines with two address numbers.
 */
package unnamed;

import com.selrimex.mt.jni.TTransType;

public
interface OutboundSink {
	public void appendOutgoing(String text, TTransType type, int addr1, int addr2, int index);
}
