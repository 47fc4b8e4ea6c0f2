/*
 * Relays each action event from the go-to combo box to its panel's apply, so a selection there is
 * written straight away.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyActionListener implements ActionListener {

	private GoToRulePanel owner;

	ApplyActionListener(GoToRulePanel goToRulePanel) {
		this.owner = goToRulePanel;
	}

	public final void actionPerformed(ActionEvent e) {
		this.owner.apply(true);
	}
}
