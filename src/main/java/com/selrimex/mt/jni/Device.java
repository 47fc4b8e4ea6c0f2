package com.selrimex.mt.jni;

/**
 * One device of a DeviceManager (a port or an alias of a port), wrapping the engine's device
 * handle. The manager hands out one instance per handle, so == and equals compare handles.
 * Name and state text are cached; update reloads them.
 */
public class Device
{
	/**
	 * Package-private so DeviceManager and SerialPortAction can pass the raw handle to native
	 * code.
	 */
	long handle;
	private DeviceManager manager;
	private String name;
	private String stateString;
	/**
	 * Set only by DeviceManager.update, under the manager's lock.
	 */
	boolean destroyed;

	Device(DeviceManager manager, long handle) {
		this.manager = manager;
		this.handle = handle;
		// The cached texts are loaded once here and change only on update.
		update();
	}

	public void update() {
		name = nGetName(handle);
		stateString = nGetStateString(handle);
	}

	public int getDeviceType() {
		return manager.type;
	}
	public String getName() {
		return name;
	}
	public String getStateString() {
		return stateString;
	}
	public boolean isAlias() {
		return nIsAlias(handle);
	}
	/**
	 * "" when the alias is not assigned.
	 */
	public String getAssignedDeviceName() {
		return nGetAssignedDeviceName(handle);
	}
	/**
	 * The port of this alias, or null when it is unassigned or the port is absent.
	 */
	public Device getAssignedDevice() {
		// Only handles already in the manager's map resolve; a port the map has not picked up yet
		// gives null until update or getDevices adds it.
		return manager.getDeviceByHandle(nGetAssignedDevice(handle));
	}
	public boolean exists() {
		return nExists(handle);
	}
	public boolean delete() {
		return nDelete(handle);
	}
	/**
	 * Neither rename nor delete reloads the cached name; AliasDialog calls update after a change.
	 */
	public boolean rename(String newName) {
		return nRename(handle, newName);
	}
	/**
	 * "" unassigns the alias.
	 */
	public boolean setAssignedDeviceName(String deviceName) {
		return nSetAssignedDeviceName(handle, deviceName);
	}
	/**
	 * Set by DeviceManager.update when the engine no longer lists this handle.
	 */
	public boolean isDestroyed() {
		return destroyed;
	}

	@Override
	public String toString() {
		return name;
	}

	private static native String nGetName(long handle);
	private static native String nGetStateString(long handle);
	private static native boolean nIsAlias(long handle);
	private static native String nGetAssignedDeviceName(long handle);
	private static native long nGetAssignedDevice(long handle);
	private static native boolean nExists(long handle);
	private static native boolean nDelete(long handle);
	private static native boolean nRename(long handle, String newName);
	private static native boolean nSetAssignedDeviceName(long handle, String deviceName);
}
