/*
 * Window listener that closes the owning settings window without applying edits when a
 * window-closing event arrives.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {
	
  private SettingsWindow dialog;
  
	WindowCloseListener(SettingsWindow dialog) {
		this.dialog = dialog;
	}

  public final void windowClosing(WindowEvent e) {
  	dialog.close(false);
  }
  
}
