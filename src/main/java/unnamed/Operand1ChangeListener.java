/*
 * Relays action events to ExpressionRulePanel.apply(true); buildContent registers it on the first
 * operand box, so each edit there re-applies the rule.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class Operand1ChangeListener implements ActionListener {
	
	private ExpressionRulePanel expressionRulePanel;

	Operand1ChangeListener(ExpressionRulePanel expressionRulePanel) {
		this.expressionRulePanel = expressionRulePanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		expressionRulePanel.apply(true);
	}
}
