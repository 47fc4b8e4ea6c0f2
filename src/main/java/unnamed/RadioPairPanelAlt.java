package unnamed;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class RadioPairPanelAlt extends JPanel {
	final SimpleMidiActionPanel owner;
	JRadioButton firstRadio;
	JRadioButton secondRadio;

	protected RadioPairPanelAlt(SimpleMidiActionPanel aOwner) {
		super(new ColumnLayout2(0, true, true));
		owner = aOwner;
	}
}
