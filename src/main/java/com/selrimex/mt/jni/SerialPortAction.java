package com.selrimex.mt.jni;

/**
 * Serial port action: data sent to or matched on a port alias (a Device of the serial port
 * manager).
 */
public class SerialPortAction extends TTransAction
{
	public SerialPortAction() {
		super();
	}
	public SerialPortAction(int presetIndex, int translatorIndex, boolean incoming)
	{
		init(presetIndex, translatorIndex, incoming);
	}

	@Override
	public void init(int presetIndex, int translatorIndex, boolean incoming)
	{
		handle = nInit(presetIndex, translatorIndex, incoming);
	}
	private static native long nInit(int presetIndex, int translatorIndex, boolean incoming);

	public boolean isValid()
	{
		return handle!=0L;
	}

	public void create(int presetIndex, int translatorIndex, boolean incoming)
	{
		handle = nCreate(presetIndex, translatorIndex, incoming);
	}
	private static native long nCreate(int presetIndex, int translatorIndex, boolean incoming);

	public Type getType() {
		int n = nGetType(handle);
		// A code outside 0..count-1 from the engine falls back to ASCII instead of throwing.
		return (n>=0 && n<Type.count)?Type.values()[n]:Type.ASCII;
	}
	private static native int nGetType(long handle);

	public String getDataString() {
		return nGetDataString(handle);
	}
	private static native String nGetDataString(long handle);

	/**
	 * Returns an error text, null or "" when the data parsed.
	 */
	public String setDataString(String text, Type type) {
		return nSetDataString(handle, text, type.ordinal());
	}
	private static native String nSetDataString(long handle, String text, int type);

	public String getDescription() {
		return nGetDescription(handle);
	}
	private static native String nGetDescription(long handle);

	public void setDescription(String description) {
		nSetDescription(handle, description);
	}
	private static native void nSetDescription(long handle, String description);

	/**
	 * The port alias of this action, or null.
	 */
	public Device getDevice() {
		// Resolved through the serial port manager's map, so a device that is deleted or not
		// loaded yet gives null.
		return DeviceTypes.getSerialPortManager().getDeviceByHandle(nGetDevice(handle));
	}
	private static native long nGetDevice(long handle);

	/**
	 * null clears the device.
	 */
	public boolean setDevice(Device device) {
		// 0 is the handle passed for no device.
		return nSetDevice(handle, device != null ? device.handle : 0L);
	}
	private static native boolean nSetDevice(long handle, long deviceHandle);

	/**
	 * True while a device is stored, even one that getDevice cannot resolve any more.
	 */
	public boolean isDeviceSet() {
		return nIsDeviceSet(handle);
	}
	private static native boolean nIsDeviceSet(long handle);

	public void testExecute() {
		nTestExecute(handle);
	}
	private static native void nTestExecute(long handle);

	/**
	 * Captured data arrive as GUI event SERIALPORT.
	 */
	public static void startCapture(Device device, Type type) {
		// device must not be null, because its handle is read directly.
		nStartCapture(device.handle, type.ordinal());
	}
	private static native void nStartCapture(long deviceHandle, int type);

	public static native void stopCapture();

	@Override
	public String toString() {
		return "SerialPortAction";
	}

	/**
	 * The ordinal is the code exchanged with native code.
	 */
	public static enum Type
	{
		/**
		 * The ordinal is passed to native code, so this order must match the engine's codes, and
		 * new constants go at the end.
		 */
		ASCII, BINARY, BINARY_HEX;

		public static final int count = values().length;
	}
}
