package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * Helper class used for recent files menu action listeners.
 */
final class RecentFileListener implements ActionListener {
	private File file;

	/**
	 * Constructs a new listener.
	 * 
	 * @param file
	 *            the file to be opened by this action listener
	 */
	public RecentFileListener(File file) {
		// Each recent-file menu item gets its own listener, which keeps the File it was created
		// for.
		this.file = file;
	}

	/**
	 * Menu item clicked - opens a file that is in {@link #file}.
	 * 
	 * @param event
	 *            event information
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		// A listener made with a null file does nothing when clicked.
		if (file != null) {
			AppController.openProjectAsync(file, true, false);
		}
	}
}
