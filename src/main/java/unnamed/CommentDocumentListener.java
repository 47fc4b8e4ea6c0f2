/*
 * Calls CommentRulePanel.apply(true) on every insert, removal or attribute change in the comment
 * field's document, so each keystroke rewrites the comment line.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class CommentDocumentListener implements DocumentListener
{
  private CommentRulePanel rulePanel;

  CommentDocumentListener(CommentRulePanel rulePanel)
  {
    this.rulePanel = rulePanel;
  }


  @Override
  public void changedUpdate(DocumentEvent e)
  {
    rulePanel.apply(true);
  }

  @Override
  public void insertUpdate(DocumentEvent e)
  {
    rulePanel.apply(true);
  }

  @Override
  public void removeUpdate(DocumentEvent e)
  {
    rulePanel.apply(true);
  }
}
