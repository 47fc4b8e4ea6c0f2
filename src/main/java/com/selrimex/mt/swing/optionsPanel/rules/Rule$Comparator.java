package com.selrimex.mt.swing.optionsPanel.rules;

/**
 * Comparator specifies the condition of a rule, i.e Equal which tests if
 * the compared values are equal.
 */
public enum Rule$Comparator {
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
	public static Rule$Comparator[] comparators = values();

	private final String symbol;
	Rule$Comparator(String symbol) {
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
