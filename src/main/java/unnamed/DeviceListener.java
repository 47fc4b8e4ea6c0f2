/*
 * Callbacks for changes to the device manager and to single devices.
 */
package unnamed;

import com.selrimex.mt.jni.Device;
import com.selrimex.mt.jni.DeviceManager;

public
interface DeviceListener {

	void managerChanged(DeviceManager manager);

	void deviceChanged(DeviceManager manager, Device device);
}
