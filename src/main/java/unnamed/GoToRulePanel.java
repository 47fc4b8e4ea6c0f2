/*
 * Edits a jump rule for the current rule line. The editable combo box lists jump targets read from
 * the native layer, and any action on it calls apply. apply writes either a plain jump or, when
 * the conditional flag is set, a conditional rule whose operation is goto. After a write it
 * reloads the edited line, refreshes the owner and marks unsaved changes. Nothing is written while
 * updates are disabled or no translator is selected.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;
import com.selrimex.mt.swing.optionsPanel.rules.Rule;
import com.selrimex.mt.swing.optionsPanel.rules.Rule.Operation;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public final class GoToRulePanel extends BaseRulePanel {

	private JLabel jumpLabel;

	private JLabel goToLabel;

	private JLabel hintLabel;

	private JComboBox goToBox;

	public GoToRulePanel(RulesWizardPanel rulesWizardPanel) {
		super(rulesWizardPanel);
		initPanel();
	}

	@Override
	public final void buildContent() {
		if (jumpLabel == null) {
			jumpLabel = new JLabel("Jump");
			ComponentUtils.setFontSize(jumpLabel, 1);
		}
		add(jumpLabel);
		final JPanel goToRow = PanelUtil.createSpacedPanel(3, true, false);
		if (goToLabel == null) {
			goToLabel = new JLabel("Go to:");
			ComponentUtils.makeBold(goToLabel);
		}
		goToRow.add(goToLabel);
		getGoToBox().setMinimumSize(new Dimension(0, 0));
		goToRow.add(getGoToBox(), "variable");
		ComponentUtils.setHeight(goToRow, 21);
		getGoToBox().setMaximumSize(new Dimension(300, 0));
		goToRow.setAlignmentX(0);
		add(goToRow);
		if (hintLabel == null)
			hintLabel = new CollapsibleLabel(
					"The variable that you choose on the left side will be set to the fixed value or the value of the variable that you choose on the right side.");
		add(hintLabel);
		getGoToBox().addActionListener(new ApplyActionListener(this));
	}

	@Override
	final void apply(boolean newvalue) {
		// loadRule's setSelectedItem fires an ActionEvent on the box, so apply also runs while a
		// rule is being loaded; this check decides whether those calls write anything.
		if (EditState.getInstance().isUpdatesEnabled()) {
			final TranslatorSelection sel = TranslatorSelection.getInstance();
			if (sel.isTranslatorSelected()) {
				final int stepmathIndex = getStepIndex();
				// Because the box is editable, the item may be typed text that is not in the
				// target list; a null selection is sent as the empty string.
				String lbl = (String) getGoToBox().getSelectedItem();
				if (lbl == null)
					lbl = "";
				if (this.conditional) {
					// If either comparand cannot be built, the method returns before any write,
					// reload, refresh or unsaved-changes flag.
					if (!resolveOperands())
						return;
					final int operation = Operation.smoGoto.ordinal();
					Constants.logInfo(getClass(),
							"SET Rule Conditional Jump/Goto StepMathIndex = "
									+ stepmathIndex + ". operation=" + operation);
					// Comparator and operation go as enum ordinals, and each operand as an
					// is-variable flag plus its number or index. Three further flag/value pairs
					// are passed as false and 0, and the target label comes last.
					MTHighLevel
							.setRuleConditional(
									sel.presetIndex,
									sel.translatorIndex,
									stepmathIndex,
									this.context.ruleEditor.getComparator()
											.ordinal(), operation,
									leftValue.isVar(), leftValue
											.getNumberOrIndex(), rightValue
											.isVar(), rightValue
											.getNumberOrIndex(), false, 0,
									false, 0, false, 0, lbl);
				} else {
					MTHighLevel
							.setRuleJump(sel.presetIndex, sel.translatorIndex,
									stepmathIndex, lbl);
				}
				// Reached only after one of the two native writes above has been made.
				commitStep();
				refresh2();
				EditState.getInstance().setUnsavedChanges(true);
			}
		}
	}

	@Override
	protected final void loadRule(Rule rule) {
		final TranslatorSelection sel = TranslatorSelection.getInstance();
		final String[] targets = MTHighLevel.getGoTos(sel.presetIndex,
				sel.translatorIndex);
		// Clearing first stops targets from piling up across repeated loads.
		getGoToBox().removeAllItems();
		for (int i = 0; i < targets.length; i++) {
			getGoToBox().addItem(targets[i]);
		}
		// Since the box is editable, the rule's label is shown even when it is not among the
		// fetched targets.
		getGoToBox().setSelectedItem(rule.getLabel());
	}

	@Override
	public final void refresh() {
		getGoToBox().removeAllItems();
	}

	/**
	 * Created lazily, so buildContent, apply and loadRule share one box. It accepts typed names
	 * and shows up to 20 rows.
	 */
	private JComboBox getGoToBox() {
		if (goToBox == null) {
			goToBox = new JComboBox();
			goToBox.setEditable(true);
			goToBox.setUI(new UpdatingComboboxUI());
			goToBox.setMaximumRowCount(20);
		}
		return goToBox;
	}

}
