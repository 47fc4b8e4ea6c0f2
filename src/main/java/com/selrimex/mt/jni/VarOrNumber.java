package com.selrimex.mt.jni;

public class VarOrNumber {
	
	private String stringRep;
	private int numberOrIndex;
	private VarOrNumber.Type type;
	
	/**
	 * zero is private and not read in this class; invalid is a variable with index -1, so
	 * isInvalid() is true for it.
	 */
	private static VarOrNumber zero = new VarOrNumber(false, 0);
	public static final VarOrNumber invalid = new VarOrNumber(true, -1);
	
	/**
	 * @param theText Either a number or a variable name
	 * @param targetName The name of the target the number or variable will be applied to. Used for error messages.
	 */
	public VarOrNumber(String theText, String targetName) {
		parseString(theText, targetName);
	}
	
	public VarOrNumber(String theText, Type aType, int defaultValue) {
		// Null or empty text takes the default silently, and so does unparsable text, because the
		// IllegalArgumentException is caught.
		if ((theText != null) && (theText.length() != 0)) {
			try	{
				parseString(theText, null); // New valid string passed in
				return;
			}
			catch (IllegalArgumentException ex)
			{
				init(aType, defaultValue);			
			}
		}
		else {
			init(aType, defaultValue);
		}
	}

	/**
	 * @param i The number
	 */
	public VarOrNumber(int i) {
		this(VarOrNumber.Type.vonNumber, i);
	}
	
	public VarOrNumber(boolean isVar, int i) {
		this(isVar ? VarOrNumber.Type.vonVariable : VarOrNumber.Type.vonNumber, i);
	}
	
	public VarOrNumber(VarOrNumber.Type aType, int aValue) {
		init(aType, aValue);
	}
	
	/**
	 * Copy Constructor
	 * @param aVarOrNum
	 */
	public VarOrNumber(VarOrNumber aVarOrNum) {
		initFromVarOrNumber(aVarOrNum);
	}
	
	public VarOrNumber(Object value, String targetName) {
		this(value, false, targetName);
	}
	
	/**
	 * 
	 * @param value Either VarOrNumber or String expression
	 * @param varRequired Whether this must be a var (true) or it can be a number (false)
	 * @param targetName The name of the target property the number or variable will be applied to. Used for error messages.
	 */
	public VarOrNumber(Object value, boolean varRequired, String targetName) {
		// A null value always throws from err or errNotVar, so value.toString() below is never
		// reached with null.
		if (value == null) {
			if (varRequired)
				errNotVar(targetName);
			else
				err(targetName);
		}
		
		if ((value instanceof VarOrNumber))
			initFromVarOrNumber((VarOrNumber)value);		
		else {
			try {
				parseString(value.toString(), targetName);
			} catch (IllegalArgumentException ex) {
				// When a variable is required, a parse failure is reported as "not a valid
				// variable" rather than the general message.
				if (varRequired)
					errNotVar(targetName);
				else
					throw ex;
			}		
		}
		
		// A text that parses as a number is still rejected when a variable is required.
		if (varRequired && isNumber())
			errNotVar(targetName);
	}
	
	private void init(Type aType, int aValue) {
		type = aType;
		numberOrIndex = aValue;
		// A negative variable index gives an empty string rep through getVariableFromIndex.
		if (this.isVar()) {
			stringRep = getVariableFromIndex(aValue);	
		} else {
			stringRep = Integer.toString(aValue);
		}		
	}	
	
	private static void err(String targetName) {
		if ((targetName != null) && (targetName.length() > 0))
			throw new IllegalArgumentException(targetName + ": neither number nor variable");			
		else
			throw new IllegalArgumentException("neither number nor variable");
	}
	
	private static void errNotVar(String targetName) {
		if ((targetName != null) && (targetName.length() > 0))
			throw new IllegalArgumentException(targetName + ": not a valid variable");			
		else
			throw new IllegalArgumentException("not a valid variable");
	}
	
	protected void parseString(String theText, String targetName) {
		if (theText == null) {
			err(targetName);
		}
		String theString = theText.trim();
		if (theString.length() == 0)
			err(targetName);
		// stringRep is set before parsing, so it holds the trimmed text even if parsing then fails
		// and throws.
		stringRep = theString;
		int index = -1;
		// Only two-character text is tried as a variable name; any other length is parsed as a
		// number.
		if (theString.length() == 2)
			index = getVariableIndex(theString);		 
		if (index < 0) {
			try {
				numberOrIndex = parseNumber(theString);				
			} catch (IllegalArgumentException ex) {
				// A native parse error is rethrown with the target name attached.
				err(targetName);
			}
			type = Type.vonNumber;
		}
		else {
			type = Type.vonVariable;
			numberOrIndex = index;
		}		
	}
	
	/**
	 * Copy Constructor helper
	 * @param theValue
	 */
	protected void initFromVarOrNumber(VarOrNumber theValue) {
		numberOrIndex = theValue.numberOrIndex;
		stringRep = theValue.stringRep;
		type = theValue.type;
	}
	
	public boolean isVar() {
		if (getType() == VarOrNumber.Type.vonVariable)
			return true;
		else
			return false;
	}
	
	public boolean isNumber() {
		if (getType() == VarOrNumber.Type.vonNumber)
			return true;
		else
			return false;
	}
	
	public VarOrNumber.Type getType() {
		return type;
	}
	
	public String getVariable() {
		// These asserts only run with assertions enabled; otherwise the raw field is returned
		// whatever the type.
		assert(type == VarOrNumber.Type.vonVariable);
		return stringRep;
	}

	public int getVariableIndex() {
		assert(type == VarOrNumber.Type.vonVariable);
		return numberOrIndex;
	}
	
	public int getNumber() {
		assert(type == VarOrNumber.Type.vonNumber);
		return numberOrIndex;
	}
	
	public int getNumberOrIndex() {
		return numberOrIndex;
	}
	
	public boolean equalsNumber(int number) {
		if ((type == VarOrNumber.Type.vonNumber) && (numberOrIndex == number))
			return true;
		else
			return false;
	}
	
	public String getStringRep() {
		return stringRep;
	}
		
	/**
	 * A number is always valid; a variable is valid only with index 0 or more. isInvalid is its
	 * exact opposite.
	 */
	public boolean isValid() {
		if ((type == VarOrNumber.Type.vonNumber) || (numberOrIndex >= 0))
			return true;
		else
			return false;
	}
	
	public boolean isInvalid() {
		if ((type == VarOrNumber.Type.vonVariable) && (numberOrIndex < 0))
			return true;
		else
			return false;
	}
	
	/**
	 * Parses a number string natively to return the number as a Java int.
	 * 
	 * @param number The number as a string
	 * @return number
	 */
	public static int parseNumber(String number) {
		// Throws NullPointerException for null; whitespace is trimmed before native parsing.
		return nParseNumber(number.trim());
	}
	
	private static native int nParseNumber(String number);
	
	/**
	 * Parses a variable name natively to return the variable index.
	 * 
	 * @param variable The variable name
	 * @return the index, negative if not a variable
	 */
	public static int getVariableIndex(String variable) {
		// A negative result means the name is not a variable.
		return nGetVariableIndex(variable.trim());
	}
	
	private static native int nGetVariableIndex(String name);
	
	/**
	 * Gets the string representation of the Variable from its index 
	 * 
	 * @param index The index
	 * @return the variable name, empty for a negative index
	 */
	private static String getVariableFromIndex(int index) {
		// Negative indexes map to an empty name without a native call.
		if (index < 0)
			return "";
		return nGetVariableFromIndex(index);
	}
	
	private static native String nGetVariableFromIndex(int index);
	
	@Override
	public String toString() {
		return getStringRep();
	}
	
	public enum Type {
		vonVariable,
		vonNumber
	};
}
