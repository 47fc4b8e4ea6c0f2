package com.selrimex.mt.jni;

/**
 * Declaration order is the index exchanged with native code; do not reorder.
 */
public enum SerialPortDevice$StopBits 
{		
	STOPBIT_1 ("1"), 
	STOPBIT_1_5 ("1.5"),
	STOPBIT_2 ("2");
	
	public static final int count = values().length;
	
	private String label;
	
	private SerialPortDevice$StopBits(String label) {
		this.label = label;
	}
	
	@Override
	public final String toString() {
		return label;
	}
	/**
	 * Equals ordinal(), so -1 is never returned.
	 */
	public final int getIndex() {
		SerialPortDevice$StopBits a[] = values();
		for (int i = 0; i < a.length; i++)
			if (a[i] == this)
				return i;
		return -1;
	}
}
