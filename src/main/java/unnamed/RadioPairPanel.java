package unnamed;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class RadioPairPanel extends JPanel {
	final SimpleMidiActionPanel owner;
	JRadioButton firstRadio;
	JRadioButton secondRadio;

	protected RadioPairPanel(SimpleMidiActionPanel aOwner) {
		super(new ColumnLayout2(0, true, true));
		owner = aOwner;
	}
}
