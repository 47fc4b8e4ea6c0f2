/*
 * Forwards every action event to AssignmentRulePanel.apply with user feedback on, so each change
 * of the right combo rewrites the assignment rule.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AssignmentRightListener implements ActionListener
{
  private AssignmentRulePanel rulePanel;

  AssignmentRightListener(AssignmentRulePanel rulePanel)
  {
    this.rulePanel = rulePanel;
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    rulePanel.apply(true);
  }
}
