/*
 * Forwards every action event to AssignmentRulePanel.apply with user feedback on, so each change
 * of the left combo rewrites the assignment rule.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AssignmentLeftListener implements ActionListener
{
  private AssignmentRulePanel rulePanel;

  AssignmentLeftListener(AssignmentRulePanel rulePanel)
  {
    this.rulePanel = rulePanel;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    rulePanel.apply(true);
  }
}
