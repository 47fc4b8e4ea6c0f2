/*
 * Routes every document change of the log text field, whether insert, remove or attribute change,
 * to LogRulePanel.apply, so the text is written after each edit.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class LogDocumentListener2 implements DocumentListener {

	private LogRulePanel owner;
	LogDocumentListener2(LogRulePanel logRulePanel) {
		this.owner = logRulePanel;
	}

	public final void changedUpdate(DocumentEvent e) {
		this.owner.apply(true);
	}

	public final void insertUpdate(DocumentEvent e) {
		this.owner.apply(true);
	}

	public final void removeUpdate(DocumentEvent e) {
		this.owner.apply(true);
	}
	
}
