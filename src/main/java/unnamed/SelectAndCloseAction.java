/*
 * Enter-key action on the capture list: writes the selected captured message to the current
 * translator, then stops capturing and hides the capture panel.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SelectAndCloseAction extends AbstractAction {

	private MidiCapturePanel panel;

	SelectAndCloseAction(MidiCapturePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		panel.applySelectedAction();
		panel.stopAndHideCapture2();
	}

}
