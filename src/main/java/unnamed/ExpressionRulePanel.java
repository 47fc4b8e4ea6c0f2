/*
 * Builds a wizard panel where the user composes an assignment of the form operand1 = operand2
 * operator operand3 from three editable combo boxes and an operator box, and writes it to the
 * native rule engine through MTHighLevel. buildContent sets the defaults, lays out the row and
 * registers four listeners, each of which calls apply(true), so any change re-sends the whole
 * rule. apply checks the three operands through readOperand and then stores either a conditional
 * rule (when the inherited conditional flag is set) or a plain expression. After that it commits
 * the step, refreshes and marks unsaved changes. loadRule copies a stored Rule back into the
 * boxes.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;
import com.selrimex.mt.swing.optionsPanel.rules.Rule;
import com.selrimex.mt.swing.optionsPanel.rules.Rule.Operator;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Class ExpressionRulePanel.<br>
 * This panel provides the UI to add expression rules to the translator.
 *
 */
public final class ExpressionRulePanel extends BaseRulePanel {
	
	private JLabel equalsLabel;
	private JLabel expressionTitle;
	private JLabel explanation;
	private JComboBox operand1Box;
	private JComboBox operand2Box;
	private JComboBox operatorBox;
	private JComboBox operand3Box;

	/**
	 * Instantiates a new expression rule panel.
	 *
	 * @param wizard the parent panel
	 */
	public ExpressionRulePanel(RulesWizardPanel wizard) {
		super(wizard);
		initPanel();
	}

	/* (non-Javadoc)
	 * @see unnamed.BaseRulePanel#buildContent()
	 */
	@Override
	public final void buildContent() {
		// set a default
		getOperand1Box().setSelectedIndex(1);
		// Index 1 picks the second entry of each operand's VariableNameListModel, the operator box
		// starts at the first entry of Operator.allOperators, and operand 3 starts as the text
		// "1"; on the first build these defaults are set before any listener is registered below,
		// so they do not trigger apply.
		getOperand2Box().setSelectedIndex(1);
		getOperatorBox().setSelectedIndex(0);
		getOperand3Box().setSelectedItem("1");
		// let the editable combo boxes shrink
		getOperand1Box().setMinimumSize(new Dimension(0, 0));
		// A zero minimum size lets the layout shrink the editable boxes below their preferred
		// width when the row is narrow.
		getOperand2Box().setMinimumSize(new Dimension(0, 0));
		getOperand3Box().setMinimumSize(new Dimension(0, 0));
		// The labels are created once and reused, so a later build adds the same instances again
		// instead of creating new ones.
		if (expressionTitle == null) {
			expressionTitle = new CollapsibleLabel("Expression");
			ComponentUtils.setFontSize(expressionTitle, 1);
		}
		this.add(expressionTitle);
		JPanel p;
		(p = PanelUtil.createSpacedPanel(3, true, false)).add(getOperand1Box(), "variable");
		if (equalsLabel == null) {
			equalsLabel = new JLabel("=");
			ComponentUtils.setFontSize(equalsLabel, 2);
		}
		p.add(equalsLabel);
		p.add(getOperand2Box(), "variable");
		p.add(getOperatorBox());
		p.add(getOperand3Box(), "variable");
		p.setAlignmentX(LEFT_ALIGNMENT);
		PanelUtil.setFixedHeight(p, 21);
		this.add(p);
		if (explanation == null) {
			explanation = new CollapsibleLabel("First, the expression will be evaluated, i.e. the mathematical statement will be " +
					"calculated. You can use either fixed values or variables in either of the 2 arguments. Then the " +
					"variable you choose on the left side will be set to the resulting value");
		}
		this.add(explanation);
		// Each listener calls apply(true), so a selection or edit in any of the four boxes
		// rewrites the complete rule for the current step.
		getOperand1Box().addActionListener(new Operand1ChangeListener(this));
		getOperand2Box().addActionListener(new Operand2ChangeListener(this));
		getOperatorBox().addActionListener(new OperatorChangeListener(this));
		getOperand3Box().addActionListener(new Operand3ChangeListener(this));
	}

	/* (non-Javadoc)
	 * @see unnamed.BaseRulePanel#loadRule(com.selrimex.mt.swing.optionsPanel.rules.Rule)
	 */
	@Override
	protected final void loadRule(Rule rule) {
		// Each setSelectedItem can fire the listeners registered in buildContent and so reach
		// apply(true); apply does nothing while EditState reports updates as disabled.
		getOperand1Box().setSelectedItem(rule.getOperand1());
		getOperand2Box().setSelectedItem(rule.getOperand2());
		getOperatorBox().setSelectedItem(rule.getOperator());
		getOperand3Box().setSelectedItem(rule.getOperand3());
	}

	/* (non-Javadoc)
	 * @see unnamed.BaseRulePanel#refresh()
	 */
	@Override
	public final void refresh() {
		// not used
	}

	/* (non-Javadoc)
	 * @see unnamed.BaseRulePanel#apply(boolean)
	 */
	@Override
	final void apply(boolean isChange) {
		// ignore if the window is refreshed
		if (!EditState.getInstance().isUpdatesEnabled())
			return;
		// Nothing is written unless a translator is selected, because its preset and translator
		// indices address the rule.
		TranslatorSelection selection = TranslatorSelection.getInstance();
		if (!selection.isTranslatorSelected())
			return;
		int stepIndex = getStepIndex();
		// read the operands of the expression
		VarOrNumber operand1;
		// Operands are read in order and apply stops at the first invalid one; readOperand has
		// already put the error in the header, so no partial rule reaches the engine.
		if ((operand1 = readOperand(0)) == null)
			return;
		VarOrNumber operand2;
		if ((operand2 = readOperand(1)) == null)
			return;
		VarOrNumber operand3;
		if ((operand3 = readOperand(2)) == null)
			return;
		// The operator box is not editable, so its item is always an Operator; the native calls
		// take the ordinal of its operation.
		Operator op = (Operator)getOperatorBox().getSelectedItem();
		int operation = op.operation.ordinal();
		// In conditional mode the comparison sides from resolveOperands and the comparator ordinal
		// are sent together with all three expression operands in one setRuleConditional call.
		if (conditional) {
			if (!resolveOperands())
				return;
			Constants.logInfo(getClass(), "SET Rule Conditional assignment StepMathIndex = " + stepIndex + ". operation=" + operation);
			MTHighLevel.setRuleConditional(selection.presetIndex, selection.translatorIndex, stepIndex, context.ruleEditor.getComparator().ordinal(), operation,
					leftValue.isVar(), leftValue.getNumberOrIndex(), rightValue.isVar(), rightValue.getNumberOrIndex(),
					operand1.isVar(), operand1.getNumberOrIndex(), operand2.isVar(), operand2.getNumberOrIndex(), operand3.isVar(), operand3.getNumberOrIndex(),
					"");
		} else {
			// Without a condition the operands go to setRuleExpression as (isVar, numberOrIndex)
			// pairs, with the operation ordinal last.
			MTHighLevel.setRuleExpression(selection.presetIndex, selection.translatorIndex, stepIndex,
				operand1.isVar(), operand1.getNumberOrIndex(),
				operand2.isVar(), operand2.getNumberOrIndex(),
				operand3.isVar(), operand3.getNumberOrIndex(),
				operation);
		}
		// now move to next step
		commitStep();
		// after all is done, update the UI
		refresh2();
		// Only reached when every operand was valid, so unsaved changes are flagged only after a
		// rule was actually written.
		EditState.getInstance().setUnsavedChanges(true);
	}
	
	/**
	 * Read operand.
	 *
	 * @param operandNumber the operand number
	 * @return the operand, or null if it is invalid
	 */
	private VarOrNumber readOperand(int operandNumber) {
		// Index 0 uses the VarOrNumber constructor with the extra true argument, indices 1 and 2
		// use the two-argument form; any other index leaves vnum null, which apply treats as
		// invalid.
		VarOrNumber vnum = null;
		try {
			if (operandNumber == 0)
				vnum = new VarOrNumber(getOperand1Box().getSelectedItem(), true, "left operand");
			else if (operandNumber == 1)
				vnum = new VarOrNumber(getOperand2Box().getSelectedItem(), "first operand");
			else if (operandNumber == 2)
				vnum = new VarOrNumber(getOperand3Box().getSelectedItem(), "second operand");
		} catch (IllegalArgumentException e) {
			// The message of the rejected value is shown in the wizard header and null is returned
			// instead of throwing.
			owner.updateHeaderText(e.getLocalizedMessage());
		}
		return vnum;
	}

	/**
	 * Gets the operand1 box.
	 *
	 * @return the operand1 box
	 */
	private JComboBox getOperand1Box() {
		// Created on first access; the box is editable, so besides the variable names from its
		// model it accepts typed text, which readOperand converts through VarOrNumber.
		if (operand1Box == null) {
			operand1Box = new JComboBox(new VariableNameListModel());
			operand1Box.setEditable(true);
			operand1Box.setUI(new UpdatingComboboxUI());
			operand1Box.setMaximumRowCount(20);
		}
		return operand1Box;
	}

	/**
	 * Gets the operand2 box.
	 *
	 * @return the operand2 box
	 */
	private JComboBox getOperand2Box() {
		// Same setup as operand1Box; each box gets its own model instance, so their selections
		// stay independent.
		if (operand2Box == null) {
			operand2Box = new JComboBox(new VariableNameListModel());
			operand2Box.setEditable(true);
			operand2Box.setUI(new UpdatingComboboxUI());
			operand2Box.setMaximumRowCount(20);
		}
		return operand2Box;
	}

	/**
	 * Gets the operator box.
	 *
	 * @return the operator box
	 */
	private JComboBox getOperatorBox() {
		// Not editable, which keeps the selection inside Operator.allOperators and makes the cast
		// in apply hold.
		if (operatorBox == null) {
			operatorBox = new JComboBox(Operator.allOperators);
			operatorBox.setUI(new UpdatingComboboxUI());
			operatorBox.setMaximumRowCount(20);
			ComponentUtils.setFontSize(operatorBox, 2);
		}
		return operatorBox;
	}
	
	/**
	 * Gets the operand3 box.
	 *
	 * @return the operand3 box
	 */
	private JComboBox getOperand3Box() {
		// Same setup as the other operand boxes, again with its own VariableNameListModel.
		if (operand3Box == null) {
			operand3Box = new JComboBox(new VariableNameListModel());
			operand3Box.setEditable(true);
			operand3Box.setUI(new UpdatingComboboxUI());
			operand3Box.setMaximumRowCount(20);
		}
		return operand3Box;
	}

}
