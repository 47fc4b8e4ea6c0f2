/*
 * Shared base for the rule editor panels: applyContent passes only Rule models on to the
 * subclass's loadRule, and the subclasses' apply methods use the helpers here to read the current
 * step index, build both comparands, reload the edited line and refresh the owner. leftValue and
 * rightValue are set only by resolveOperands and are read by subclasses after it returns true.
 */
package unnamed;

import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.swing.optionsPanel.rules.Rule;

public abstract class BaseRulePanel extends RuleBasePanel {

	protected VarOrNumber leftValue;

	protected VarOrNumber rightValue;

	/** The owner rules wizard panel. */
	protected RulesWizardPanel context;

	boolean conditional;

	protected BaseRulePanel(RulesWizardPanel rulesWizardPanel) {
		super(rulesWizardPanel);
		this.context = rulesWizardPanel;
		setLayout(new ColumnLayout2(3, true, true));
		setAlignmentX(0);
	}

	@Override
	public final void applyContent(Object cModel) {
		if (cModel instanceof Rule) {
			loadRule((Rule) cModel);
		}
	}

	protected abstract void loadRule(Rule rule);

	abstract void apply(boolean newvalue);

	protected final void refresh2() {
		this.owner.refresh();
	}

	protected final int getStepIndex() {
		return context.getRulesPanel().getCurrentLine();
	}

	/**
	 * The left comparand is built first and the right is never built if the left is null; a false
	 * result means the caller must write nothing.
	 */
	protected final boolean resolveOperands() {
		leftValue = this.context.ruleEditor.buildComparand(true);
		if (leftValue == null)
			return false;
		rightValue = this.context.ruleEditor.buildComparand(false);
		if (rightValue == null)
			return false;
		return true;
	}

	protected final void commitStep() {
		final RuleEditorPanel p = this.context.getRulesPanel();
		p.loadRuleLine(p.getCurrentLine(), false);
	}

}
