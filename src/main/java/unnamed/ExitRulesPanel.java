package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.optionsPanel.rules.Rule;
import com.selrimex.mt.swing.optionsPanel.rules.Rule.Operation;

import javax.swing.JLabel;

/**
 * This Class allows to add a rule that exits the rule processing and skips the translator,
 * either always or on a condition.
 */
public final class ExitRulesPanel extends BaseRulePanel {
	
	private JLabel title;
	private JLabel description;

	/**
	 * Instantiates a new exit rules panel.
	 *
	 * @param wizard the parent panel
	 */
	public ExitRulesPanel(RulesWizardPanel wizard) {
		super(wizard);
		initPanel();
	}

	/* (non-Javadoc)
	 * @see unnamed.BaseRulePanel#buildContent()
	 */
	@Override
	public final void buildContent() {
		if (title == null) {
			title = new CollapsibleLabel("Exit Rules and skip this Translator");
			ComponentUtils.setFontSize(title, 1);
		}
		add(title);
		if (description == null) {
			description = new CollapsibleLabel("Rule processing will stop and this Translator will not be executed. The next Translator in the Preset will be evaluated for this Incoming Action.");
		}
		add(description);
	}

	/* (non-Javadoc)
	 * @see unnamed.BaseRulePanel#apply(boolean)
	 */
	@Override
	final void apply(boolean isChange) {
		// ignore if the window is refreshed
		if (!EditState.getInstance().isUpdatesEnabled())
			return;
		TranslatorSelection selection = TranslatorSelection.getInstance();
		if (!selection.isTranslatorSelected())
			return;
		// The step index is read before the rule is written and commitStep moves on, so each apply
		// writes one step.
		int stepIndex = getStepIndex();
		// A conditional exit stores the exit as the operation of a conditional rule; the unused
		// operand slots are sent as false/0 and an empty string.
		if (conditional) {
			// a conditionally executed exit rule
			if (!resolveOperands())
				return;
			int operation = Operation.smoDontExecuteTranslator.ordinal();
			Constants.logInfo(getClass(), "SET Rule Conditional exit and execute StepMathIndex = " + stepIndex + ". operation=" + operation);
			MTHighLevel.setRuleConditional(selection.presetIndex, selection.translatorIndex, stepIndex, context.ruleEditor.getComparator().ordinal(), operation,
					leftValue.isVar(), leftValue.getNumberOrIndex(), rightValue.isVar(), rightValue.getNumberOrIndex(), false, 0, false, 0, false, 0, "");
		} else
			// set the rule
			MTHighLevel.setRuleExitAndIgnore(selection.presetIndex, selection.translatorIndex, stepIndex);
		// now move to next step
		commitStep();
		// after all is done, update the UI
		refresh2();
		EditState.getInstance().setUnsavedChanges(true);
	}

	/* (non-Javadoc)
	 * @see unnamed.BaseRulePanel#loadRule(com.selrimex.mt.swing.optionsPanel.rules.Rule)
	 */
	@Override
	protected final void loadRule(Rule rule) {
		// not used
	}

	/* (non-Javadoc)
	 * @see unnamed.BaseRulePanel#refresh()
	 */
	@Override
	public final void refresh() {
		// not used
	}

}
