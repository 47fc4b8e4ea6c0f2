package com.selrimex.mt.swing.optionsPanel.rules;

import com.selrimex.mt.jni.VarOrNumber;
import com.selrimex.mt.swing.Constants;

/**
 * The Rule class stores the content of a rule.
 * <p/>
 * Every rule has an operation, three operands, a label name, an error text,
 * and a comparator which makes the rule conditional.
 * <p/>
 * If a rule is conditional (with a comparator other than smcNone), the three
 * comparands hold the values it is compared with.
 */
public class Rule {

	// private fields:

	private Rule$Operation operation;
	/**
	 * Operands and comparands stay null until their setter runs, and print() needs all six to be
	 * set.
	 */
	private VarOrNumber operand1;
	private VarOrNumber operand2;
	private VarOrNumber operand3;
	private String label;
	private String errorText;
	private Rule$Comparator comparator;
	private VarOrNumber comparand1;
	private VarOrNumber comparand2;
	private VarOrNumber comparand3;

	// constructor & c.:

	public Rule() {
		// Both enum fields stay null until a valid index is given.
		super();
		// all fields are null in the beginning.
	}

	/**
	 * Sets the operation by its index; out of range values are ignored.
	 */
	public void setOperation(int n) {
		// Indexes follow enum declaration order, so reordering the constants changes what stored
		// numbers mean.
		if (n >= 0 && n < Rule$Operation.allOperations.length) {
			operation = Rule$Operation.allOperations[n];
		}
	}

	/**
	 *  Set isVarX to true for a variable, false for a number.
	 */
	public void setOperands(boolean isVar1, int operand1i, boolean isVar2, int operand2i, boolean isVar3, int operand3i) {
		if (isVar1) {
			// Each operand gets a new VarOrNumber, so earlier values are replaced, not changed.
			operand1 = new VarOrNumber(VarOrNumber.Type.vonVariable, operand1i);
		}
		else {
			operand1 = new VarOrNumber(VarOrNumber.Type.vonNumber, operand1i);
		}
		if (isVar2) {
			operand2 = new VarOrNumber(VarOrNumber.Type.vonVariable, operand2i);
		}
		else {
			operand2 = new VarOrNumber(VarOrNumber.Type.vonNumber, operand2i);
		}
		if (isVar3) {
			operand3 = new VarOrNumber(VarOrNumber.Type.vonVariable, operand3i);
		}
		else {
			operand3 = new VarOrNumber(VarOrNumber.Type.vonNumber, operand3i);
		}
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setComparator(int n) {
		// Out-of-range indexes leave the comparator as it was, so it may remain null.
		if (n >= 0 && n < Rule$Comparator.comparators.length) {
			comparator = Rule$Comparator.comparators[n];
		}
	}

	public void setComparator(Rule$Comparator comparator) {
		this.comparator = comparator;
	}

	/**
	 *  Set isVarX to true for a variable, false for a number.
	 */
	public void setComparands(boolean isVar1, int operand1i, boolean isVar2, int operand2i, boolean isVar3, int operand3i) {
		if (isVar1) {
			comparand1 = new VarOrNumber(VarOrNumber.Type.vonVariable, operand1i);
		}
		else {
			comparand1 = new VarOrNumber(VarOrNumber.Type.vonNumber, operand1i);
		}
		if (isVar2) {
			comparand2 = new VarOrNumber(VarOrNumber.Type.vonVariable, operand2i);
		}
		else {
			comparand2 = new VarOrNumber(VarOrNumber.Type.vonNumber, operand2i);
		}
		if (isVar3) {
			comparand3 = new VarOrNumber(VarOrNumber.Type.vonVariable, operand3i);
		}
		else {
			comparand3 = new VarOrNumber(VarOrNumber.Type.vonNumber, operand3i);
		}
	}

	/**
	 * print readable infos:
	 */
	protected void print() {
		// This fails if the operands or comparands were never set.
		Constants.logInfo(getClass(), "operation = " + operation);
		Constants.logInfo(getClass(), "operand1: isVar: " + operand1.isVar() + " Index: " + operand1.getStringRep());
		Constants.logInfo(getClass(), "operand2: isVar: " + operand2.isVar() + " Index: " + operand2.getStringRep());
		Constants.logInfo(getClass(), "operand3: isVar: " + operand3.isVar() + " Index: " + operand3.getStringRep());
		Constants.logInfo(getClass(), "LabelName = " + label);
		Constants.logInfo(getClass(), "comparator = " + comparator);
		Constants.logInfo(getClass(), "comparand1: isVar: " + comparand1.isVar() + " Index: " + comparand1.getStringRep());
		Constants.logInfo(getClass(), "comparand2: isVar: " + comparand2.isVar() + " Index: " + comparand2.getStringRep());
		Constants.logInfo(getClass(), "comparand3: isVar: " + comparand3.isVar() + " Index: " + comparand3.getStringRep());
	}

	/*
	 * Getters & c.:
	 */

	public Rule$Operation getOperation() {
		return operation;
	}

	public Rule$Operator getOperator() {
		// This is null for any operation that is not an arithmetic or bit expression.
		return Rule$Operator.fromOperation(operation);
	}

	/**
	 * Returns the smoPlus operation if expression-like.
	 */
	public Rule$Operation getTransStepMathOpForCombo() {
		// All expression operations share the single smoPlus entry of the combo box, e.g. smoMOD
		// shows as smoPlus.
		if (operation != null && operation.isExpression()) {
			return Rule$Operation.smoPlus;
		}
		return operation;
	}

	public VarOrNumber getOperand1() {
		return operand1;
	}

	public VarOrNumber getOperand2() {
		return operand2;
	}

	public VarOrNumber getOperand3() {
		return operand3;
	}

	public String getLabel() {
		return label;
	}

	public String getErrorText() {
		return errorText;
	}

	public Rule$Comparator getComparator() {
		return comparator;
	}

	public VarOrNumber getComparand1() {
		return comparand1;
	}

	public VarOrNumber getComparand2() {
		return comparand2;
	}

	public VarOrNumber getComparand3() {
		return comparand3;
	}

	/*
	 * callbacks:
	 */

	private void callbackSetOperation(int n) {
		setOperation(n);
	}

	/**
	 * Set isVarX to true if operandX is a variable, and false if it's a number.
	 */
	private void callbackSetOperands(boolean isVar1, int operand1, boolean isVar2, int operand2, boolean isVar3, int operand3) {
		setOperands(isVar1, operand1, isVar2, operand2, isVar3, operand3);
	}

	/**
	 * Set the label name and error text.
	 */
	private void callbackSetLabel(String label, String errorText) {
		setLabel(label);
		// The error text can only be set through this callback.
		this.errorText = errorText;
	}

	private void callbackSetComparator(int n) {
		setComparator(n);
	}

	/**
	 * Set isVarX to true if comparandX is a variable, and false if it's a number.
	 */
	private void callbackSetComparands(boolean isVar1, int operand1, boolean isVar2, int operand2, boolean isVar3, int operand3) {
		setComparands(isVar1, operand1, isVar2, operand2, isVar3, operand3);
	}

}
