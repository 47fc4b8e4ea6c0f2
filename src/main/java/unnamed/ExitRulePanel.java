/*
 * Edits the rule that stops rule processing and executes the translator. buildContent only adds a
 * title and a description; there are no inputs, which is why loadRule and refresh are empty. apply
 * writes either an unconditional exit rule or, when the inherited conditional flag is set, a
 * conditional rule whose operation is smoExecuteTranslator.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.optionsPanel.rules.Rule;
import com.selrimex.mt.swing.optionsPanel.rules.Rule.Operation;

import javax.swing.JLabel;

public final class ExitRulePanel extends BaseRulePanel
{
  private JLabel    titleLabel,
                    descriptionLabel;

  public ExitRulePanel(RulesWizardPanel context)
  {
    super(context);
    initPanel();
  }


  @Override
  public void buildContent()
  {
    if (titleLabel == null)
    {
      titleLabel = new CollapsibleLabel("Exit Rules and execute this Translator");
      ComponentUtils.setFontSize(titleLabel, 1);
    }
    add(titleLabel);
    if (descriptionLabel == null)
    {
      descriptionLabel = new CollapsibleLabel("All following rules are ignored and the Translator is executed.");
    }
    add(descriptionLabel);
  }


  @Override
  void apply(boolean doUserFeedback)
  {
    // user update?
    EditState editState = EditState.getInstance();
    // Nothing is written while user updates are disabled or no translator is selected.
    if (!editState.isUpdatesEnabled()) return;    // do nothing
    // Translator selection?
    TranslatorSelection translatorSelection = TranslatorSelection.getInstance();
    if (!translatorSelection.isTranslatorSelected()) return;
    int stepMathIndex = getStepIndex();
    if (conditional)
    {
      // The enum ordinal is passed to the native call as the operation code.
      int operation = Operation.smoExecuteTranslator.ordinal();
      // set as conditional rule
      if (resolveOperands())
      {
        // Only leftValue and rightValue, the IF comparands filled by resolveOperands, carry data
        // here; the remaining false, 0 and empty-string arguments fill the assignment slots that
        // this operation does not use.
        Constants.logInfo(getClass(), "SET Rule Conditional exit and execute " +
                                      "StepMathIndex = " + stepMathIndex +
                                      ", operation=" + operation);
        MTHighLevel.setRuleConditional(translatorSelection.presetIndex,
                                       translatorSelection.translatorIndex,
                                       stepMathIndex, context.ruleEditor.getComparator().ordinal(),
                                       operation, leftValue.isVar(), leftValue.getNumberOrIndex(),
                                       rightValue.isVar(), rightValue.getNumberOrIndex(),
                                       false, 0, false, 0, false, 0, "");
      }
      else return;
    }
    else
    {
      // unconditional exit rule
      MTHighLevel.setRuleExitAndExecute(translatorSelection.presetIndex,
                                        translatorSelection.translatorIndex, stepMathIndex);
    }
    // Commit first, then refresh2, then mark unsaved changes, as in the other rule panels.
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
