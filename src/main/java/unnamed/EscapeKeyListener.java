/*
 * Escape-key action that closes the owning settings window without applying edits.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EscapeKeyListener implements ActionListener {
	
  private SettingsWindow dialog;
  
	EscapeKeyListener(SettingsWindow dialog) {
		this.dialog = dialog;
	}
	
	public final void actionPerformed(ActionEvent arg0) {
		dialog.close(false);
	}

}
