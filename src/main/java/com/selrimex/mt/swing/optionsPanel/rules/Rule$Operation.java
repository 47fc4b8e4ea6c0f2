package com.selrimex.mt.swing.optionsPanel.rules;

/**
 * Operation specifies the operation of a rule, i.e Assignment of the
 * value of the second operand to the first operand.
 */
public enum Rule$Operation {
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
	public static Rule$Operation[] allOperations = values();
	public static final Rule$Operation[] basicOperations = new Rule$Operation[] {
			smoAssign, smoPlus,
			smoGoto,
			smoLabel,
			smoComment,
			smoLog,
			smoExecuteTranslator, smoDontExecuteTranslator
	};
	public static final Rule$Operation[] ruleOperations = new Rule$Operation[] {
			smoAssign, smoPlus,
			smoGoto,
			smoLog,
			smoSkipNextRule, smoSkipNext2Rules,
			smoExecuteTranslator, smoDontExecuteTranslator
	};

	private final String text;
	Rule$Operation() {
		this("");
	}
	Rule$Operation(String string) {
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
