/*
 * Runs the startup sequence: native setup, then on failure a close of the splash, a message or
 * license dialog and a shutdown. On success it handles command-line arguments and settings,
 * creates the main frame and event handlers and registers them with the event dispatcher. It then
 * shows or minimizes the window, enables polling and starts the engine, marking the application
 * running last. Any throwable ends in exitOnFatalError.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.MTHighLevel.InitResult;
import com.selrimex.mt.jni.screens.ScreenAction;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.dnd.DropTarget;

/**
 * Startup task.
 * Initializes the native engine, the settings, the event handling and the
 * main frame, then shows or minimizes the main frame and starts the engine.
 * On an initialization error, the application is shut down.
 */
public final class StartupTask implements Runnable
{
	public final void run()
	{
		MidiTranslator mt = MidiTranslator.getInstance();
		// The checksum is optional; without one the native side gets no signed hash.
		if (Constants.getBuildChecksum() != null)
		{
			MTHighLevel.setSignedHashAndFile(
				Constants.getBuildChecksum(),
				MidiTranslator.nativeLibPath);
		}

		// The version is handed over before initializeNative runs.
		MTHighLevel.setVersion(Constants.getVersionWithBuild());
		try
		{
            InitResult r;
            // perform core initialization
            r = mt.initializeNative();
            // Every non-OK result ends in a shutdown; only the message shown differs.
            if (r != InitResult.OK)
            {
            	Thread.sleep(50);
            	// The lock guards MidiTranslator.splashWindow, the splash window, which
            	// MainWindowReadyTask also reads.
            	synchronized (MidiTranslator.lock)
                {
                    if (MidiTranslator.splashWindow != null)
                    {
                        // let the splash screen show for a bit longer
                        Thread.sleep(1000);
                        // Removing the listener first means the close below does not call the
                        // application's onClosed callback.
                        MidiTranslator.splashWindow.removeCloseListener(MidiTranslator.getInstance());
                        MidiTranslator.splashWindow.close();
                    }
                }
                if (r == InitResult.BETA_EXPIRED)
                {
            		String v = "beta";
            		// RC takes precedence over alpha, and beta is the fallback; a build that is
            		// both RC and alpha reads "RC".
            		if (MTHighLevel.isRC())
            			v = "RC";
            		else
            		if (MTHighLevel.isAlpha())
            			v = "alpha";
            		DialogHelper.showInfo("The " + v + " test phase of this version is over.<br>The final version should be available on the web site by now.");
            		AppController.shutdown(false);
            		return;
                }
                // The modal dialog blocks here until it is dismissed, and the application then
                // shuts down regardless of what was entered.
                if (MTHighLevel.isAcceptingLicenseKeys())
            	{
                	LicenseKeyDialog dlg = new LicenseKeyDialog(MidiTranslator.instance.getMainFrame(), r);
                	dlg.setModal(true);
                	dlg.setVisible(true);
                	dlg.dispose();
                	AppController.shutdown(false);
                	return;
            	}
            	DialogHelper.showError("An error occured initializing the engine.<br>Please reinstall this application and, if the problem persists, contact Bome Software.");
            	AppController.shutdown(false);
            	return;
            }

        	// -- Check Virtual MIDI --
            if (MIDI.isVirtualMidiDriverInstalled())
            	SettingsManager.getInstance().applyVirtualMidiShortNames();

            // -- CLI arguments --
            MTHighLevel.parseCommandLineArgs();
            // A close parameter stops startup after argument parsing, before any GUI part is
            // created.
            if (MTHighLevel.hasCloseParam())
            {
                AppController.shutdown(false);
                return;
            }

            MTHighLevel.parseSettings();

            // start GUI parts
            mt.getMainFrame();

            // Both handlers must exist before the listener registration further down, which reads
            // mt.backend and mt.handler.
            mt.backend = new ProjectEventHandler();
            mt.handler = new LicenseMessageHandler();
            if (Constants.isMacOs())
                new DesktopEventHandler();

            if (MidiTranslator.checkNewVersion())
            	// check if old virtual MIDI drivers are installed
            	MIDI.checkOldVirtualPorts();

            // -- Settings --
            SettingsManager.getInstance().loadSettings();

            // -- MESSAGE HANDLING --
            ProjectEventHandler backend = mt.backend;
            // Pending ids are cleared before the backend starts receiving control and UI events.
            backend.pendingIds.clear();
            EventDispatcher.getInstance().addControlListener(backend);
            EventDispatcher dispatcher = EventDispatcher.getInstance();
            dispatcher.addListener(dispatcher.uiListeners, backend);
            EventDispatcher.getInstance().addLogListener(mt.handler);
            ScreenAction.startEvents();

    		// Frame-dependent wiring is skipped when no main frame exists, yet the visibility
    		// branch below still uses mt.mainFrame.
    		if (mt.mainFrame != null)
    		{
				// request updates
				EditState.getInstance().addListener(mt.mainFrame);
				mt.mainFrame.addWindowListener(new WindowCloseHandler3(mt.mainFrame));

				// drag and drop
				mt.mainFrame.dropTarget = new DropTarget(ProjectEditWindow.getInstance(), mt.mainFrame);
				// A failure to install the screen drop handler is swallowed so startup continues
				// without it.
				try
				{
					mt.mainFrame.setTransferHandler(new ScreenDropHandler(mt.mainFrame));
				}
				catch (Throwable ex)
				{
					// ignored
				}

				EventDispatcher.getInstance().addStatusListener(mt.mainFrame);
    			Constants.logDebug(mt.mainFrame.getClass(), "AppFrame: start");
    		}

			SettingsManager.getInstance().applyEarlySettings();
			// The window is shown only when start-minimized is off, the main window was last
			// visible and there is no minimize parameter; otherwise macOS minimizes to the tray
			// and other systems minimize the window.
			if (!SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyCurrentStartMinimized) &&
				SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyCurrentMainVisible) &&
				!MTHighLevel.hasCommandLineParam("minimize"))
			{
				if (MTHighLevel.hasCommandLineParam("maximize"))
				    mt.mainFrame.showWindow();
				else
					mt.mainFrame.setVisible(true);
			}
			else
			{
				if (Constants.isMacOs())
					mt.mainFrame.minimizeToTray();
				else
					mt.mainFrame.minimizeWindow();
			}

			if (MidiTranslator.hasLogText())
				MidiTranslator.reportUnknownError();

			if (MidiTranslator.checkNewVersion())
				MTHighLevel.displayTrayBalloon("Installed version " + Constants.getVersionWithBuild() + ".");

			dispatcher = EventDispatcher.getInstance();
			// Polling is enabled only after all listeners are registered, so no early log events
			// are lost.
			dispatcher.pollingEnabled = true;
			dispatcher.updateLogPolling();

			MTHighLevel.start();
			synchronized (MidiTranslator.lock)
			{
				// A splash still visible after engine start is kept above the newly shown main
				// frame.
				if (MidiTranslator.splashWindow != null && MidiTranslator.splashWindow.isVisible())
				{
					MidiTranslator.splashWindow.setAlwaysOnTop(true);
				}
			}

			ComponentUtils.invokeAfterDelay(MidiTranslator.createShutdownTask(), 200);
			// Set last, after all setup steps succeeded; a throwable earlier leaves it unset.
			MidiTranslator.running = true;
            return;
		}
		catch (Throwable ex)
		{
        	MidiTranslator.exitOnFatalError(ex);
            return;
		}
	}

}
