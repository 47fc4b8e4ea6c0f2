/*
 * A serial-port settings view over a Device that reads and writes baud rate, data bits, parity,
 * stop bits and MIDI exposure through the device's native handle. Parity and stop bits cross the
 * native boundary as enum positions. Values coming back are range-checked and replaced by a
 * default when out of range.
 */
package com.selrimex.mt.jni;

public class SerialPortDevice
{
	private Device device;
	public static native boolean hasSerialPort();
	public SerialPortDevice(Device device) {
		// This check runs only when assertions are enabled; otherwise a device of any type is
		// accepted.
		assert(device.getDeviceType()==DeviceTypes.SERIAL_PORT);
		this.device = device;
	}
	public int getBaudRate() {
		return nGetBaudRate(device.handle);
	}
	public int getDataBits() {
		return nGetDataBits(device.handle);
	}
	public StopBits getStopBits() {
		int n = nGetStopBits(device.handle);
		// Any index outside 0..count-1, such as -1 or 3, falls back to one stop bit.
		return (n>=0&&n<StopBits.count)?StopBits.values()[n]:StopBits.STOPBIT_1;
	}	
	public Parity getParity() {
		int n = nGetParity(device.handle);
		// Out-of-range indexes, such as 5 with five constants, fall back to no parity.
		return (n>=0&&n<Parity.count)?Parity.values()[n]:Parity.PARITY_NONE;
	}
	
	public boolean isExposedToMIDI() {
		return nIsExposedToMIDI(device.handle);
	}
	public void setExposedToMIDI(boolean visibleToMIDI) {
		nSetExposedToMIDI(device.handle, visibleToMIDI);
	}
	
	/**
	 * Sends each enum as its position, so PARITY_EVEN goes as 2 and STOPBIT_2 as 2.
	 */
	public boolean set(int baudRate, int dataBits, Parity parity, StopBits stopBits) {
		return nSet(device.handle, baudRate, dataBits, parity.getIndex(), stopBits.getIndex());
	}
	
	@Override
	public String toString() {
		return device!=null?device.toString():"Serial Port";
	}

	private static native boolean nSet(long handle, int baudRate, int dataBits, int parityIndex, int stopBitsIndex);
	private static native int nGetBaudRate(long handle);
	private static native int nGetDataBits(long handle);
	private static native int nGetParity(long handle); 
	private static native int nGetStopBits(long handle); 
	private static native void nSetExposedToMIDI(long handle, boolean visibleToMIDI);
	private static native boolean nIsExposedToMIDI(long handle);

	public enum Parity 
	{			
		PARITY_NONE 	("None"), 
		PARITY_ODD 		("Odd"),
		PARITY_EVEN 	("Even"), 
		PARITY_MARK 	("Mark"),
		PARITY_SPACE 	("Space");

		public static final int count = values().length;

		private String label;

		private Parity(String label) {
			this.label = label;
		}

		@Override
		public final String toString() {
			return label;
		}

		/**
		 * Returns the constant's position in declaration order, the same index the getters decode.
		 * Reordering the constants therefore changes the numbers exchanged with native code.
		 */
		public final int getIndex() {
			Parity a[] = values();
			for (int i = 0; i < a.length; i++)
				if (a[i] == this)
					return i;
			return -1;
		}
	}

	public enum StopBits 
	{		
		STOPBIT_1 ("1"), 
		STOPBIT_1_5 ("1.5"),
		STOPBIT_2 ("2");

		public static final int count = values().length;

		private String label;

		private StopBits(String label) {
			this.label = label;
		}

		@Override
		public final String toString() {
			return label;
		}
		public final int getIndex() {
			StopBits a[] = values();
			for (int i = 0; i < a.length; i++)
				if (a[i] == this)
					return i;
			return -1;
		}
	}
}
