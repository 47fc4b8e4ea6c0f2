package unnamed;

import com.selrimex.mt.swing.MidiTranslator;

/**
 * Opens the startup project, requests the splash window to close and
 * starts the application right away if no splash window is visible.
 */
public final class MainWindowReadyTask implements Runnable
{
	public MainWindowReadyTask()
	{
	}
	
	public final void run()
	{
		try
		{
			// open auto-project
			SettingsManager.getInstance().openProjectOnStart();
			boolean startNow;
			SplashWindow splash;
			// Same lock as StartupTask. startRequested and startedOnce are set together with the
			// splash lookup.
			synchronized (MidiTranslator.lock)
			{
                MidiTranslator.startRequested = true;
				splash = MidiTranslator.splashWindow;
                // The application starts here only when no splash is visible, and startedOnce
                // marks that.
                startNow = (splash == null || !splash.isVisible());
                if (startNow)
                    MidiTranslator.startedOnce = true;
			}
			// The close request is made outside the lock.
			if (splash != null)
				splash.requestClose();

            EditState.getInstance().fireEvent(UpdateEvent.PROJECT_SELECTED);
			GlobalActions.install(MidiTranslator.requireMainFrame().getRootPane());

			// start only if no visible splash window was found
			if (startNow)
			{
				MidiTranslator.startApplication();
			}
			return;
		}
		catch (Error ex)
		{
        	MidiTranslator.exitOnFatalError(ex);
            return;
		}
		catch (Throwable ex)
		{
            MidiTranslator.showExceptionMessage("012", ex);
            return;
		}
	}

}
