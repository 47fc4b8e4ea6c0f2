package com.selrimex.mt.swing.optionsPanel.rules;

/**
 * Operator specifies the symbol of an expression operation.
 */
public enum Rule$Operator {
	/**
	 * Each expression operation needs exactly one operator here, or getOperator returns null for
	 * it.
	 */
	PLUS("+", Rule$Operation.smoPlus),
	MINUS("-", Rule$Operation.smoMinus),
	MULTIPLY("*", Rule$Operation.smoMultiply),
	DIVIDE("/", Rule$Operation.smoDivide),
	OR("|", Rule$Operation.smoOR),
	AND("&", Rule$Operation.smoAND),
	XOR("^", Rule$Operation.smoXOR),
	MOD("%", Rule$Operation.smoMOD),
	SHL("<<", Rule$Operation.smoSHL),
	SHR(">>", Rule$Operation.smoSHR);

	private final String symbol;
	public final Rule$Operation operation;
	Rule$Operator(String symbol, Rule$Operation operation) {
		this.symbol = symbol;
		this.operation = operation;
	}
	public static Rule$Operator[] allOperators = values();

	/**
	 * This is a linear search, and null is returned for operations that are not expressions.
	 */
	public static Rule$Operator fromOperation(Rule$Operation operation) {
		for (Rule$Operator o : allOperators) {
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
