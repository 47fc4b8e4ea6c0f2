package unnamed;

import com.selrimex.mt.jni.Device;
import com.selrimex.mt.jni.DeviceTypes;

import javax.swing.BoxLayout;
import javax.swing.table.DefaultTableColumnModel;

/**
 * A settings panel listing the serial port devices.
 */

public final class DevicePanel extends SettingEditor implements DeviceCheckState {
	// ---- public methods --------------------------------------

	/**
	 * Builds the UI for the current settings panel.
	 */
	@Override
	public final void buildUi() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/**
	 * Creates the device table on first use and refreshes its devices.
	 */
	@Override
	public final void loadValue() {
		if (table == null) {
			// The table is built on first load only; later loads only refresh the device list.
			table = new AliasPanel2(DeviceTypes.getSerialPortManager(), this, true,true);
			table.setCheckingEnabled(true);
			table.setEditingEnabled(true);
			// Device details are read-only, matching the empty saveValue.
			table.table.model.editable = false;
			{
				DefaultTableColumnModel dtcm =
					(DefaultTableColumnModel) table.table.getColumnModel();
				// Column 0, the checkbox column, is shrunk to 1 pixel because devices cannot be
				// checked here.
				dtcm.getColumn(0).setWidth(1);
				dtcm.getColumn(0).setMaxWidth(1);
				dtcm.getColumn(0).setResizable(false);
			}
			table.allowAnyDevice = true;
			add(table);
		}
		table.refreshDevices();
	}

	/**
	 * Save value function does nothing here, as we can't *edit*
	 * the devices' details, so no changes will be made and nothing is to be
	 * saved.
	 */
	@Override
	public final void saveValue() {
		// no value, so nothing to save
	}

	/**
    * No device is checked in this panel.
    *
    * @param d the device
    *
    * @return always false
	 */
	@Override
	public final boolean isChecked(Device d) {
		// Panel never checks a device, so any checkbox state stays unchecked.
		return false;
	}

	/**
    * Ignored; devices can't be checked in this panel.
    *
    * @param d the device
    * @param checked whether checked or not
	 */
	@Override
	public final void setChecked(Device d, boolean checked) {
		return;
	}

	/**
	 * The device table.
	 */
	private AliasPanel2 table = null;

}
