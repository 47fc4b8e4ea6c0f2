/*
 * Re-applies the selected THEN operation without reloading the rule line whenever the first
 * comparand combo fires an action.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class IfComparand1Listener implements ActionListener
{
  private IfConditionRulePanel rulePanel;

  IfComparand1Listener(IfConditionRulePanel rulePanel)
  {
    this.rulePanel = rulePanel;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    rulePanel.applyOperation(false);
  }
}
