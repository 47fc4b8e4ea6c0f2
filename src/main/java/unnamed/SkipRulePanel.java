/*
 * Edits the rule that skips the next one or two rules; the constructor flag picks which, and that
 * choice drives the title, the description and the operation code. The panel has no inputs, so
 * loadRule and refresh are empty. apply writes a conditional rule with the IF comparands from
 * resolveOperands and does nothing outside a condition.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.optionsPanel.rules.Rule;
import com.selrimex.mt.swing.optionsPanel.rules.Rule.Operation;

import javax.swing.JLabel;

public final class SkipRulePanel extends BaseRulePanel
{
  /**
   * Fixed for the life of the panel: true selects smoSkipNext2Rules and the two-rule texts, false
   * selects smoSkipNextRule.
   */
  private boolean   skipTwoRules;
  private JLabel    titleLabel,
                    descriptionLabel;

  public SkipRulePanel(RulesWizardPanel context, boolean skipTwoRules)
  {
    super(context);
    this.skipTwoRules = skipTwoRules;
    initPanel();
  }


  @Override
  public void buildContent()
  {
    // The labels are built once, so the texts follow the flag given to the constructor.
    if (titleLabel == null)
    {
      if (skipTwoRules)
      {
        titleLabel = new CollapsibleLabel("Skip next 2 Rules");
      }
      else
      {
        titleLabel = new CollapsibleLabel("Skip next Rule");
      }
      ComponentUtils.setFontSize(titleLabel, 1);
    }
    add(titleLabel);
    if (descriptionLabel == null)
    {
      descriptionLabel = new CollapsibleLabel();
      if (skipTwoRules)
      {
        descriptionLabel.setText("Use this rule action to skip the next 2 rules in the list of rules, i.e. " +
                                 "the next overnext rule will be ignored and the rule processing will continue with the 3rd " +
                                 "rule from the current rule. If there are no rule left to execute, the Translator's Outgoing action " +
                                  "will be executed.");

      }
      else
      {
        descriptionLabel.setText("The next rule in the list will be ignored and Rule processing will continue with the " +
                                  "rule after the current one. If there are more rules left , this Translator will be executed normally.");
      }
    }
    add(descriptionLabel);
  }


  @Override
  void apply(boolean doUserFeedback)
  {
    // A skip rule only exists as a THEN action, so the unconditional case writes nothing.
    if (!conditional) return;  // always conditional operation
    EditState editState = EditState.getInstance();
    if (!editState.isUpdatesEnabled()) return;
    TranslatorSelection translatorSelection = TranslatorSelection.getInstance();
    if (!translatorSelection.isTranslatorSelected()) return;
    int stepMathIndex = getStepIndex();
    // If the comparands cannot be resolved, no rule is written and nothing is marked unsaved.
    if (!resolveOperands()) return;
    // The operation code is the ordinal of the chosen enum constant, which is also logged.
    int operation;
    if (skipTwoRules)
    {
      operation = Operation.smoSkipNext2Rules.ordinal();
      Constants.logInfo(getClass(), "SET Rule Conditional skip next 2 rules " +
                                    "StepMathIndex = " + stepMathIndex +
                                    ". operation=" + operation);
    }
    else
    {
      operation = Operation.smoSkipNextRule.ordinal();
      Constants.logInfo(getClass(), "SET Rule Conditional skip next rule " +
                                    "StepMathIndex = " + stepMathIndex +
                                    ". operation=" + operation);
    }
    // Only the IF comparands carry data; the false and 0 pairs and the empty string fill the
    // assignment slots that a skip does not use.
    MTHighLevel.setRuleConditional(translatorSelection.presetIndex, translatorSelection.translatorIndex,
                                   stepMathIndex, context.ruleEditor.getComparator().ordinal(), operation,
                                   leftValue.isVar(), leftValue.getNumberOrIndex(),
                                   rightValue.isVar(), rightValue.getNumberOrIndex(),
                                   false, 0,
                                   false, 0,
                                   false, 0, "");
    // Commit, then refresh2, then flag unsaved changes, as in the other rule panels.
    commitStep();
    refresh2();
    editState.setUnsavedChanges(true);
  }


  @Override
  protected void loadRule(Rule rule)
  {
  }


  @Override
  public void refresh()
  {
  }
}
