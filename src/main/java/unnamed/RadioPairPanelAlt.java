/*
 * Shows a Lower Zone and Upper Zone radio pair in one button group and mirrors a channel value
 * onto it.
 */
package unnamed;

import com.selrimex.mt.jni.VarOrNumber;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class RadioPairPanelAlt extends JPanel {
	final SimpleMidiActionPanel owner;
	JRadioButton firstRadio;
	JRadioButton secondRadio;

	protected RadioPairPanelAlt(SimpleMidiActionPanel aOwner) {
		super(new ColumnLayout2(0, true, true));
		owner = aOwner;
		ButtonGroup group = new ButtonGroup();
		firstRadio = owner.createRadioButton(this, "Lower Zone", group);
		secondRadio = owner.createRadioButton(this, "Upper Zone", group);
	}

	/** Selects the second radio for channel 15 (upper zone), the first otherwise. */
	final void setRPN50ZoneChannel(VarOrNumber value) {
		// Channel 15 selects Upper Zone; 0 or any other value, 14 included, selects Lower Zone.
		boolean second = value.getNumberOrIndex() == 15;
		if (firstRadio != null) firstRadio.setSelected(!second);
		// Both buttons are set explicitly rather than leaving it to the group.
		if (secondRadio != null) secondRadio.setSelected(second);
	}
}
