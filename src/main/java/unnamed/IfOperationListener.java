/*
 * Re-applies the selected THEN operation and reloads the rule line whenever the operation combo
 * fires an action.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class IfOperationListener implements ActionListener
{
  private IfConditionRulePanel rulePanel;

  IfOperationListener(IfConditionRulePanel rulePanel)
  {
    this.rulePanel = rulePanel;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    rulePanel.applyOperation(true);
  }
}
