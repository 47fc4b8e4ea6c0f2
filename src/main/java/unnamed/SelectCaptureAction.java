/*
 * Space-key action on the capture list: flips the capture checkbox, then calls syncCaptureState so
 * the capture model starts or stops to match it.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SelectCaptureAction extends AbstractAction {

	private MidiCapturePanel panel;

	SelectCaptureAction(MidiCapturePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		panel.getCaptureCheckBox().setSelected(!panel.getCaptureCheckBox().isSelected());
		panel.syncCaptureState();
	}

}
