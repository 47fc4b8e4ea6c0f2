package com.selrimex.mt.jni;

/**
 * Serial-port view of a Device; every call goes through the wrapped device's native handle.
 */
public class SerialPortDevice
{
	private Device device;
	public static native boolean hasSerialPort();
	public SerialPortDevice(Device device) {
		// device type code 'SerP'
		assert(device.getDeviceType()==1399157328);
		this.device = device;
	}
	public int getBaudRate() {
		return nGetBaudRate(device.handle);
	}
	public int getDataBits() {
		return nGetDataBits(device.handle);
	}
	public SerialPortDevice$StopBits getStopBits() {
		int n = nGetStopBits(device.handle);
		// An out-of-range native index falls back to one stop bit rather than throwing.
		return (n>=0&&n<SerialPortDevice$StopBits.count)?SerialPortDevice$StopBits.values()[n]:SerialPortDevice$StopBits.STOPBIT_1;
	}	
	public SerialPortDevice$Parity getParity() {
		int n = nGetParity(device.handle);
		// An out-of-range native index falls back to no parity.
		return (n>=0&&n<SerialPortDevice$Parity.count)?SerialPortDevice$Parity.values()[n]:SerialPortDevice$Parity.PARITY_NONE;
	}
	
	public boolean isExposedToMIDI() {
		return nIsExposedToMIDI(device.handle);
	}
	public void setExposedToMIDI(boolean visibleToMIDI) {
		nSetExposedToMIDI(device.handle, visibleToMIDI);
	}
	
	public boolean set(int baudRate, int dataBits, SerialPortDevice$Parity parity, SerialPortDevice$StopBits stopBits) {
		// Parity and stop bits go to native code by declaration index, so the enum order must
		// match the native order.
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
}
