package unnamed;

import com.selrimex.mt.jni.Device;
import com.selrimex.mt.jni.DeviceManager;

import java.awt.GridLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the name of an alias of a device manager's ports (e.g. a serial port alias) and the
 * port it is assigned to, to create or to edit the alias.
 */
public final class AliasDialog {

	/**
	 * Always entry 0 of the port combo; getPort maps index 0 to "".
	 */
	private static final String NO_PORT = "(no assignment)";

	/**
	 * Renames and/or reassigns the alias. Returns true if the user pressed OK and the changes were
	 * made.
	 */
	public static boolean edit(DeviceManager manager, Device alias) {
		JTextField nameField = new JTextField(alias.getName(), 20);
		JComboBox portCombo = createPortCombo(manager, alias.getAssignedDeviceName());
		JPanel panel = createPanel(nameField, portCombo);
		// After an error the loop shows the same panel again with the entered values, until a
		// change succeeds or the user cancels.
		while (DialogHelper.confirmComponent("Edit " + manager.getName() + " Alias", panel)) {
			String name = nameField.getText().trim();
			String port = getPort(portCombo);
			// Compared after trimming, so a name that differs only in surrounding spaces counts as
			// unchanged.
			boolean changedName = !name.equals(alias.getName());
			if (name.isEmpty()) {
				DialogHelper.showError("Please enter a name for the alias.");
			} else if (changedName && !alias.rename(name)) {
				DialogHelper.showError("An error occured renaming the alias. Please enter a different name.");
			} else if (!port.equals(alias.getAssignedDeviceName()) && !alias.setAssignedDeviceName(port)) {
				DialogHelper.showError("An error occured assigning the port. Please select a different port.");
			} else {
				// Reloads the cached name and state, which rename and setAssignedDeviceName do not
				// update.
				alias.update();
				// Only a rename marks the project as having unsaved changes; a new port assignment
				// does not.
				if (changedName) {
					EditState.getInstance().setUnsavedChanges(true);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates an alias; the name field starts with aliasName and the port deviceName is
	 * preselected. Returns the new alias, or null if the user pressed Cancel.
	 */
	public static Device create(DeviceManager manager, String aliasName, String deviceName) {
		JTextField nameField = new JTextField(aliasName, 20);
		JComboBox portCombo = createPortCombo(manager, deviceName);
		JPanel panel = createPanel(nameField, portCombo);
		while (DialogHelper.confirmComponent("Create " + manager.getName() + " Alias", panel)) {
			String name = nameField.getText().trim();
			Device alias;
			if (name.isEmpty()) {
				DialogHelper.showError("Please enter a name for the alias.");
			} else if ((alias = manager.createAlias(name, getPort(portCombo))) == null) {
				DialogHelper.showError("An error occured creating this alias. Please choose a different name.");
			} else {
				return alias;
			}
		}
		return null;
	}

	private static JPanel createPanel(JTextField nameField, JComboBox portCombo) {
		JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));
		panel.add(new JLabel("Alias name:"));
		panel.add(nameField);
		panel.add(new JLabel("Port:"));
		panel.add(portCombo);
		return panel;
	}

	/**
	 * The ports of the manager; a given port that is not present is listed too, so that it stays
	 * assigned.
	 */
	private static JComboBox createPortCombo(DeviceManager manager, String deviceName) {
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		model.addElement(NO_PORT);
		// Closed and open ports, but no aliases, since an alias is assigned to a port.
		for (Device port : manager.getDevices(true, true, false, true)) {
			model.addElement(port.getName());
		}
		// deviceName must not be null. With "" nothing is added or selected, and NO_PORT, the
		// first entry, stays selected.
		if (!deviceName.isEmpty() && model.getIndexOf(deviceName) < 0) {
			model.addElement(deviceName);
		}
		if (!deviceName.isEmpty()) {
			model.setSelectedItem(deviceName);
		}
		return new JComboBox(model);
	}

	/**
	 * "" for no assignment.
	 */
	private static String getPort(JComboBox portCombo) {
		// Index 0 is NO_PORT and -1 is no selection; both give "".
		return portCombo.getSelectedIndex() <= 0 ? "" : (String) portCombo.getSelectedItem();
	}
}
