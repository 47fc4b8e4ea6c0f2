package com.selrimex.mt.jni;

/**
 * The device managers, by device type code.
 */
public class DeviceTypes
{
	// four-char code 'SerP'
	static final int SERIAL_PORT = 1399157328;
	/**
	 * Built during class initialization, so the engine is queried for serial devices the first
	 * time this class is used.
	 */
	private static final DeviceManager serialPortManager = new DeviceManager(SERIAL_PORT, "serial port");

	public static DeviceManager getSerialPortManager() {
		return serialPortManager;
	}

	/**
	 * null for an unknown type code.
	 */
	public static DeviceManager getDeviceManager(int type) {
		return type == SERIAL_PORT ? serialPortManager : null;
	}
}
