/*
 * Key-bound action, used for Escape in the capture list and the raw text field, that stops
 * capturing and hides the capture panel.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CancelAction extends AbstractAction {

	private MidiCapturePanel panel;

	CancelAction(MidiCapturePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		panel.stopAndHideCapture2();
	}

}
