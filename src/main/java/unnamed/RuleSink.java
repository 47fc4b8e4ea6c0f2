/*
 * Receiver for rule log lines with screen, control and rule indexes.
 */
package unnamed;

public
interface RuleSink {
	public void appendRule(String text, int scrNr, int ctrlNr, int ruleIndex, int index);
}
