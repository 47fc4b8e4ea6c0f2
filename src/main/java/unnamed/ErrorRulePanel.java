/*
 * Shows the error text of a rule in red under a red "Error" title. apply does nothing, so this
 * panel never writes a rule; loadRule and refresh only set or clear the text.
 */
package unnamed;

import com.selrimex.mt.swing.optionsPanel.rules.Rule;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;

public final class ErrorRulePanel extends BaseRulePanel
{
  private JLabel            titleLabel;
  private CollapsibleLabel  errorLabel;


  public ErrorRulePanel(RulesWizardPanel context)
  {
    super(context);
    initPanel();
  }


  @Override
  public void buildContent()
  {
    if (titleLabel == null)
    {
      titleLabel = new JLabel("Error");
      titleLabel.setForeground(Color.red);
      ComponentUtils.setFontSize(titleLabel, 1);
    }
    add(titleLabel);
    // A zero minimum size lets a long error message shrink with the panel.
    getErrorTextField().setMinimumSize(new Dimension(0, 0));
    add(getErrorTextField());
  }


  @Override
  void apply(boolean doUserFeedback)
  {
  }


  @Override
  protected void loadRule(Rule rule)
  {
    String errorText = rule.getErrorText();
    getErrorTextField().setText(errorText);
  }


  @Override
  public void refresh()
  {
    getErrorTextField().setText("");
  }


  private CollapsibleLabel getErrorTextField()
  {
    if (errorLabel == null)
    {
      errorLabel = new CollapsibleLabel();
      errorLabel.setForeground(Color.red);
    }
    return errorLabel;
  }
}
