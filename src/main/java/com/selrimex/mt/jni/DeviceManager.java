package com.selrimex.mt.jni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.SerialPortConfigDialog;

/**
 * The devices of one type (four-char code, e.g. 'SerP'); keeps one Device per engine handle.
 */
public class DeviceManager
{
	final int type;
	private String name;
	private Map<Long, Device> devices = new HashMap<Long, Device>();

	DeviceManager(int type, String name) {
		this.type = type;
		this.name = name;
		update();
	}

	public String getName() {
		return name;
	}

	/**
	 * Re-reads the device list; devices the engine no longer lists are marked destroyed.
	 */
	public synchronized void update() {
		// Survivors are taken out of the old map, so a handle keeps the same Device object across
		// updates and references held elsewhere stay valid. Whatever is left in old is no longer
		// listed.
		Map<Long, Device> old = devices;
		devices = new HashMap<Long, Device>();
		// All four filters on: closed, open, aliases and ports.
		for (long h : nGetDevices(type, true, true, true, true)) {
			Device d = old.remove(h);
			if (d == null)
				d = new Device(this, h);
			else
				d.update();
			devices.put(h, d);
		}
		for (Device d : old.values())
			d.destroyed = true;
	}

	public synchronized List<Device> getDevices(boolean includeClosed, boolean includeOpen, boolean includeAliases, boolean includePorts) {
		List<Device> list = new ArrayList<Device>();
		// Unlike update, this adds handles that are new to the map but never marks any device
		// destroyed.
		for (long h : nGetDevices(type, includeClosed, includeOpen, includeAliases, includePorts)) {
			Device d = devices.get(h);
			if (d == null)
				devices.put(h, d = new Device(this, h));
			list.add(d);
		}
		return list;
	}

	/**
	 * null if the handle is 0 or unknown.
	 */
	public synchronized Device getDeviceByHandle(long handle) {
		return devices.get(handle);
	}

	/**
	 * A new alias of this device type, or null if the engine refused it.
	 */
	public Device createAlias(String aliasName, String deviceName) {
		long handle = nCreateAlias(type, aliasName, deviceName);
		// update runs first so the new handle is in the map. A refused alias gives handle 0, which
		// maps to null.
		update();
		return getDeviceByHandle(handle);
	}

	/**
	 * Returns true if the settings were changed.
	 */
	public boolean configureDialog(Device device) {
		return SerialPortConfigDialog.showConfigDialog(new SerialPortDevice(device));
	}

	private static native long nCreateAlias(int type, String aliasName, String deviceName);
	private static native long[] nGetDevices(int type, boolean includeClosed, boolean includeOpen, boolean includeAliases, boolean includePorts);
}
