/*
 * Relays action events to ExpressionRulePanel.apply(true); buildContent registers it on the
 * operator box, so each operator change re-applies the rule.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OperatorChangeListener implements ActionListener {

	private ExpressionRulePanel expressionRulePanel;

	OperatorChangeListener(ExpressionRulePanel expressionRulePanel) {
		this.expressionRulePanel = expressionRulePanel;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		expressionRulePanel.apply(true);
	}
}
