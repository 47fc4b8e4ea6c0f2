package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.AppReopenedEvent;
import java.awt.desktop.AppReopenedListener;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.io.File;
import java.util.List;

/**
 * Handles Java Application events raised by MacOS.
 * Note: the handleQuitRequestWith method implements the behaviour of the MacOS 'quit' menu item.
 */
public final class DesktopEventHandler implements AboutHandler, AppReopenedListener, OpenFilesHandler, PreferencesHandler, QuitHandler {

	/**
	 * Attempt to set up macOS-specific Java Application behaviour
	 */
	public DesktopEventHandler() {
		// Each call can throw on platforms that lack the action, and any failure is only logged.
		// Handlers registered before the failing call stay in place.
		try {
			final Desktop desktop = Desktop.getDesktop();
			desktop.setAboutHandler(this);
			desktop.setPreferencesHandler(this);
			desktop.addAppEventListener(this);
			desktop.setOpenFileHandler(this);
			desktop.setQuitHandler(this);
		} 
		catch (Exception e) {
			Constants.logError(
					this.getClass(),
					"Error initialising macOS Java Application support: " + e.getLocalizedMessage());
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.desktop.AboutHandler#handleAbout(java.awt.desktop.AboutEvent)
	 */
	@Override
	public final void handleAbout(AboutEvent e) {
		HelpActions.showAbout();
	}

	/* (non-Javadoc)
	 * @see java.awt.desktop.AppReopenedListener#appReopened(java.awt.desktop.AppReopenedEvent)
	 */
	@Override
	public final void appReopened(AppReopenedEvent e) {
		MidiTranslator.requireMainFrame().restore(true);
	}

	/* (non-Javadoc)
	 * @see java.awt.desktop.PreferencesHandler#handlePreferences(java.awt.desktop.PreferencesEvent)
	 */
	@Override
	public final void handlePreferences(PreferencesEvent e) {
		// A null argument gives the settings dialog no particular page.
		ViewActions.showSettingsDialog((String) null);
	}
	
	/* (non-Javadoc)
	 * @see java.awt.desktop.OpenFilesHandler#openFiles(java.awt.desktop.OpenFilesEvent)
	 */
	@Override
	public final void openFiles(OpenFilesEvent e) {
		final List<File> files = e.getFiles();
		// An empty list does nothing. Only the first file is opened and any others are ignored.
		if (files.size() > 0) {
			// open the main supplied project file
			final File projectFile = files.get(0);
			if (BmtpFile.isBmtpFile(projectFile)) {
				boolean settingsLoaded;
				// Reading the loaded flag and storing the pending filename happen under one lock
				// on the settings manager, so a settings load that finishes in between cannot miss
				// the stored filename.
				synchronized(SettingsManager.getInstance()) {
					settingsLoaded = SettingsManager.getInstance().isSettingsLoaded();
					if (!settingsLoaded) {
						// store this filename to be opened once settings have loaded
						SettingsManager.getInstance().setProjectFilenameToLoad(projectFile.getAbsolutePath());
					}
				}
				// The open call stays outside the lock, so the project loads without holding the
				// settings manager.
				if (settingsLoaded) {
					AppController.openProjectAsync(projectFile, true, true);
				}
			}
			else {
				MidiTranslator.showMessage(
						"file: " + projectFile.getAbsolutePath() + " cannot be opened with " + MTHighLevel.getAppBaseName());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see java.awt.desktop.QuitHandler#handleQuitRequestWith(java.awt.desktop.QuitEvent, java.awt.desktop.QuitResponse)
	 */
	@Override
	public final void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
		// When the translator is running, the user may veto the quit, and then cancelQuit keeps
		// the application alive.
		if (MidiTranslator.running) {
			boolean exitOK;
			if ((exitOK = AppController.exitWithPrompt(2))) {
				Constants.logInfo(null, MTHighLevel.getAppFullName() + " quit.");
				// execute the quit event
				response.performQuit();
			}
			else {
				response.cancelQuit();
			}
		}
		else {
			// low level error
			AppController.shutdown(true);
			Constants.logInfo(null, MTHighLevel.getAppFullName() + " error exit.");
			// execute the quit event
			response.performQuit();
		}
	}

}
