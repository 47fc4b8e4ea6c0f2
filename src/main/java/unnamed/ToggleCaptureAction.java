/*
 * Alt-C action bound on several capture panel fields; it calls toggleCapture, which starts or
 * stops capturing.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ToggleCaptureAction extends AbstractAction {

	private MidiCapturePanel panel;

	ToggleCaptureAction(MidiCapturePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		panel.toggleCapture();
	}

}
