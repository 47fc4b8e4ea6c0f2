package com.selrimex.mt.jni;

/**
 * Declaration order is the index exchanged with native code; do not reorder.
 */
public enum SerialPortDevice$Parity 
{			
	PARITY_NONE 	("None"), 
	PARITY_ODD 		("Odd"),
	PARITY_EVEN 	("Even"), 
	PARITY_MARK 	("Mark"),
	PARITY_SPACE 	("Space");
	
	public static final int count = values().length;
	
	private String label;
	
	private SerialPortDevice$Parity(String label) {
		this.label = label;
	}
	
	@Override
	public final String toString() {
		return label;
	}
	
	/**
	 * Equals ordinal(); the loop always finds this constant, so -1 cannot be returned.
	 */
	public final int getIndex() {
		SerialPortDevice$Parity a[] = values();
		for (int i = 0; i < a.length; i++)
			if (a[i] == this)
				return i;
		return -1;
	}
}
