/*
 * Edits the virtual MIDI port count, long or short port naming, and two prompt options for
 * projects that use virtual ports. loadValue fills the controls from the MIDI layer and the
 * settings with the updating flag set, so only user actions mark the editor modified. saveValue
 * writes the chosen count and naming to the settings, applies the naming, then asks the MIDI layer
 * for that many ports and shows a message if it fails. When the driver is not installed, a warning
 * shows and the count and naming controls are disabled.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

/**
 * Settings for Virtual Midi devices.
 */
public final class VirtualMidiPanel extends SettingEditor implements
		ActionListener {

	private ButtonGroup portNameGroup;
	private JRadioButton longNameButton;
	private JRadioButton shortNameButton;
	private OptionCheckBox adjustCheck;
	private OptionCheckBox dontAskCheck;
	private JLabel driverWarning;
	private JComboBox portCountBox;

	/**
	 * True while loadValue sets the controls, so their action events do not mark the editor
	 * modified.
	 */
	private boolean updating = false;

	@Override
	public final void buildUi() {

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		driverWarning = new CollapsibleLabel(
				"The virtual MIDI driver is not installed."
						+ " To install it, run the installer again.");
		driverWarning.setForeground((Color) (UIManager.get("User.error")));
		driverWarning.setVisible(false);
		add(driverWarning);

		add(new JLabel("Number of virtual ports:"));
		add(Box.createVerticalStrut(3));

		int maxCount = MIDI.getMaxVirtualMidiPortCount();
		// One entry per possible count, so the combo index equals the port count; with a maximum
		// of 3 the entries are none, 1 Port, 2 Ports and 3 Ports.
		String[] names = new String[maxCount + 1];
		names[0] = "No virtual ports";

		if (maxCount > 0) {
			names[1] = "1 Port";
		}

		for (int portIndex = 2; portIndex <= maxCount; portIndex++) {
			names[portIndex] = portIndex + " Ports";
		}

		portCountBox = new JComboBox(new DefaultComboBoxModel(names));
		portCountBox.setMaximumRowCount(20);
		portCountBox.addActionListener(this);
		portCountBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		ComponentUtils.setFixedSize(portCountBox,
				portCountBox.getPreferredSize().width, 21);
		add(portCountBox);

		add(Box.createVerticalStrut(10));
		add(new JLabel("Naming of the virtual ports:"));
		add(Box.createVerticalStrut(3));

		portNameGroup = new ButtonGroup();

		longNameButton = new JRadioButton("Long port names (e.g. \""
				+ MIDI.getVirtualBasePortName(false) + " 1\")");
		longNameButton.setMinimumSize(new Dimension(0, 0));
		longNameButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
		longNameButton.addActionListener(this);
		portNameGroup.add(longNameButton);
		add(longNameButton);

		shortNameButton = new JRadioButton("Short port names (e.g. \""
				+ MIDI.getVirtualBasePortName(true) + " 1\")");
		shortNameButton.setMinimumSize(new Dimension(0, 0));
		shortNameButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));
		shortNameButton.addActionListener(this);
		portNameGroup.add(shortNameButton);
		add(shortNameButton);

		add(Box.createVerticalStrut(10));
		add(new JLabel("When loading a project file with virtual ports:"));
		add(Box.createVerticalStrut(3));

		adjustCheck = new OptionCheckBox(
				PreferenceKeys.keyCurrentVirtualMidiDetectUsage);
		adjustCheck.setText("Adjust the number of virtual ports");
		add(adjustCheck);

		dontAskCheck = new OptionCheckBox(
				PreferenceKeys.keyCurrentVirtualMidiDetectUsageDontAsk);
		dontAskCheck.setText("Do not prompt for adjusting "
				+ "the number of virtual ports");
		add(dontAskCheck);
	}

	@Override
	public final void loadValue() {

		if (portCountBox == null) {
			return;
		}

		updating = true;

		try {
			int portCount = MIDI.getVirtualMidiPortCount();

			// A negative count from the MIDI layer, or one beyond the combo entries, leaves the
			// current selection unchanged.
			if (portCount >= 0) {

				// check the range of port count
				if (portCount < portCountBox.getModel().getSize()) {
					portCountBox.setSelectedIndex(portCount);
				}
			}

			boolean shortNames = SettingsManager.getInstance().getBoolSetting(
					PreferenceKeys.keyCurrentVirtualMidiShortNames);
			longNameButton.setSelected(!shortNames);
			shortNameButton.setSelected(shortNames);

			boolean driverInstalled = MIDI.isVirtualMidiDriverInstalled();
			driverWarning.setVisible(!driverInstalled);
			portCountBox.setEnabled(driverInstalled);
			longNameButton.setEnabled(driverInstalled);
			shortNameButton.setEnabled(driverInstalled);
			adjustCheck.loadValue();
			dontAskCheck.loadValue();
			// Lays out the enclosing containers again, since the warning's visibility may have
			// changed.
			ComponentUtils.validateAncestors(driverWarning, 5);
		} finally {
			updating = false;
		}
	}

	@Override
	public final void actionPerformed(ActionEvent event) {

		if (updating) {
			return;
		}

		// The two option check boxes track their own changes, and isModified combines them with
		// this flag.
		modified = true;
	}

	@Override
	public final boolean isModified() {

		return (super.isModified() || adjustCheck.isModified() || dontAskCheck
				.isModified());
	}

	@Override
	public final void saveValue() {

		if (!isModified()) {
			return;
		}

		boolean success = true;

		// Without the driver nothing is stored and success stays true, so no message is shown.
		if (MIDI.isVirtualMidiDriverInstalled()) {

			// Falls back to 0 when the combo is disabled, as loadValue leaves it when the driver
			// is missing, or when it has no selection.
			int count;
			if (portCountBox == null) {
				// UI not initialized, but we should apply new prefs anyway:
				count = MIDI.getVirtualMidiPortCount();
			}
			else if (portCountBox.isEnabled()
					&& (count = portCountBox.getSelectedIndex()) >= 0) {
				// use the selected index
			}
			else {
				count = 0;
			}

			boolean shortNames = (shortNameButton != null && shortNameButton
					.isSelected());

			SettingsManager sm = SettingsManager.getInstance();
			sm.setSetting(PreferenceKeys.keyCurrentVirtualMidiPortsCount,
					Integer.valueOf(count));
			sm.setSetting(PreferenceKeys.keyCurrentVirtualMidiShortNames,
					Boolean.valueOf(shortNames));
			adjustCheck.saveValue();
			dontAskCheck.saveValue();
			// The naming settings are stored and applied before the port count is set below.
			SettingsManager.getInstance().applyVirtualMidiShortNames();
			// A false result from the MIDI layer triggers the error message below.
			success = MIDI.setVirtualMidiPortCount(count);
		}

		if (!success) {
			MidiTranslator.showMessage("cannot initalize virtual MIDI ports");
		}
	}
}
