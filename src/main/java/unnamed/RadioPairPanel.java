/*
 * Shows a Ping and Ping Reply radio pair in one button group and mirrors a numeric value onto it.
 */
package unnamed;

import com.selrimex.mt.jni.VarOrNumber;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class RadioPairPanel extends JPanel {
	final SimpleMidiActionPanel owner;
	JRadioButton firstRadio;
	JRadioButton secondRadio;

	protected RadioPairPanel(SimpleMidiActionPanel aOwner) {
		super(new ColumnLayout2(0, true, true));
		owner = aOwner;
		ButtonGroup group = new ButtonGroup();
		firstRadio = owner.createRadioButton(this, "Ping", group);
		secondRadio = owner.createRadioButton(this, "Ping Reply", group);
	}

	/** Selects the second radio for value 1, the first otherwise. */
	final void setHUIPing(VarOrNumber value) {
		// A value of 1 picks Ping Reply; 0, 2 or any other number picks Ping.
		boolean second = value.getNumberOrIndex() == 1;
		// Both buttons are set explicitly rather than leaving it to the group.
		if (firstRadio != null) firstRadio.setSelected(!second);
		if (secondRadio != null) secondRadio.setSelected(second);
	}
}
