/*
 * Per-device check-mark store, passed through DeviceTable into the table model.
 */
package unnamed;

import com.selrimex.mt.jni.Device;

public interface DeviceCheckState {
	public boolean isChecked(Device dev);
	public void setChecked(Device dev, boolean state);
}
