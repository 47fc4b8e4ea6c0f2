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

	private Operation operation;
	/**
	 * Operands and comparands stay null until their setter runs, and print() needs all six to be
	 * set.
	 */
	private VarOrNumber operand1;
	private VarOrNumber operand2;
	private VarOrNumber operand3;
	private String label;
	private String errorText;
	private Comparator comparator;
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
		if (n >= 0 && n < Operation.allOperations.length) {
			operation = Operation.allOperations[n];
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
		if (n >= 0 && n < Comparator.comparators.length) {
			comparator = Comparator.comparators[n];
		}
	}

	public void setComparator(Comparator comparator) {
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

	public Operation getOperation() {
		return operation;
	}

	public Operator getOperator() {
		// This is null for any operation that is not an arithmetic or bit expression.
		return Operator.fromOperation(operation);
	}

	/**
	 * Returns the smoPlus operation if expression-like.
	 */
	public Operation getTransStepMathOpForCombo() {
		// All expression operations share the single smoPlus entry of the combo box, e.g. smoMOD
		// shows as smoPlus.
		if (operation != null && operation.isExpression()) {
			return Operation.smoPlus;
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

	public Comparator getComparator() {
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

	/**
	 * Comparator specifies the condition of a rule, i.e Equal which tests if
	 * the compared values are equal.
	 */
	public enum Comparator {
		smcSmallerOrEqual("<="),
		smcEquals("=="),
		smcNotEquals("!="),
		smcGreaterOrEqual(">="),
		smcSmaller("<"),
		smcGreater(">"),
		/**
		 * smcNone has to stay last, because it is the only value that makes a rule unconditional.
		 */
		smcNone("");

		/**
		 * Setters index this array, so the order of the constants is part of the stored format.
		 */
		public static Comparator[] comparators = values();

		private final String symbol;
		Comparator(String symbol) {
			this.symbol = symbol;
		}
		public final boolean isConditional() {
			return this != smcNone;
		}

		@Override
		public final String toString() {
			return symbol;
		}

	}

	/**
	 * Operation specifies the operation of a rule, i.e Assignment of the
	 * value of the second operand to the first operand.
	 */
	public enum Operation {
		smoAssign("Assignment (e.g, pp = 20)"),
		smoPlus("Expression (pp = 30 + qq)"),
		smoMinus,
		smoMultiply,
		smoDivide,
		smoOR,
		smoAND,
		smoXOR,
		smoMOD,
		smoSHL,
		smoSHR,
		smoGoto("Jump (GOTO...)"),
		smoLabel("Label (jump destination)"),
		smoComment("Comment"),
		smoError("Error"),
		smoLog("Log"),
		smoSkipNextRule("Skip next rule"),
		smoSkipNext2Rules("Skip next 2 rules"),
		smoExecuteTranslator("Exit Rules and execute Outgoing Action"),
		smoDontExecuteTranslator("Exit Rules and skip Outgoing Action")	;

		/**
		 * Operation indexes refer to this declaration order.
		 */
		public static Operation[] allOperations = values();
		public static final Operation[] basicOperations = new Operation[] {
				smoAssign, smoPlus,
				smoGoto,
				smoLabel,
				smoComment,
				smoLog,
				smoExecuteTranslator, smoDontExecuteTranslator
		};
		public static final Operation[] ruleOperations = new Operation[] {
				smoAssign, smoPlus,
				smoGoto,
				smoLog,
				smoSkipNextRule, smoSkipNext2Rules,
				smoExecuteTranslator, smoDontExecuteTranslator
		};

		private final String text;
		Operation() {
			this("");
		}
		Operation(String string) {
			text = string;
		}
		/**
		 * Returns true if this operation is one of the arithmetic or bit
		 * operations from smoPlus to smoSHR, which makes it "expression like".
		 */
		public final boolean isExpression() {
			// This depends on the order of declaration: every constant from smoPlus to smoSHR counts,
			// so a new one placed in that span becomes an expression.
			return ordinal() >= smoPlus.ordinal() && ordinal() <= smoSHR.ordinal();
		}

		@Override
		public final String toString() {
			// Constants without a text show as the empty string.
			return text;
		}

	}

	/**
	 * Operator specifies the symbol of an expression operation.
	 */
	public enum Operator {
		/**
		 * Each expression operation needs exactly one operator here, or getOperator returns null for
		 * it.
		 */
		PLUS("+", Operation.smoPlus),
		MINUS("-", Operation.smoMinus),
		MULTIPLY("*", Operation.smoMultiply),
		DIVIDE("/", Operation.smoDivide),
		OR("|", Operation.smoOR),
		AND("&", Operation.smoAND),
		XOR("^", Operation.smoXOR),
		MOD("%", Operation.smoMOD),
		SHL("<<", Operation.smoSHL),
		SHR(">>", Operation.smoSHR);

		private final String symbol;
		public final Operation operation;
		Operator(String symbol, Operation operation) {
			this.symbol = symbol;
			this.operation = operation;
		}
		public static Operator[] allOperators = values();

		/**
		 * This is a linear search, and null is returned for operations that are not expressions.
		 */
		public static Operator fromOperation(Operation operation) {
			for (Operator o : allOperators) {
				if (o.operation == operation) {
					return o;
				}
			}
			return null;
		}

		@Override
		public final String toString() {
			return symbol;
		}
	}
}
