package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.MidiTranslator;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Start of the program on the event thread: loads the native engine, creates it
 * with the command line, installs the look and feel in the stored color scheme, shows the splash
 * window and runs the startup task.
 */
public final class StartupRunnable implements Runnable
{
	private final String[] args;

	public StartupRunnable(String[] args)
	{
		this.args = args;
	}

	public final void run()
	{
		MidiTranslator mt = MidiTranslator.getInstance();
		// The native library is loaded before any engine call, since JNI methods fail until it is.
		mt.loadNativeLibrary();
		MTHighLevel.create();
		MTHighLevel.setCommandLineArgs(args);
		// 0 standard colors, 1 high contrast, 2 high contrast inverted (ColorSchemeEditor)
		int scheme = SettingsManager.getInstance().getIntSetting(PreferenceKeys.keyCurrentColorScheme);
		// Any other stored value, 0 included, keeps the standard colors.
		if (scheme == 1)
			AppMetalTheme.applyLightTheme();
		else if (scheme == 2)
			AppMetalTheme.applyDarkTheme();
		// Metal reads the current theme when the look and feel is installed, so the theme must be
		// set first.
		MetalLookAndFeel.setCurrentTheme(new AppMetalTheme());
		try
		{
			UIManager.setLookAndFeel(new MetalLookAndFeel());
		}
		catch (UnsupportedLookAndFeelException e)
		{
			throw new RuntimeException(e);
		}
		// The splash window is created and given its close listener under the shared lock.
		synchronized (MidiTranslator.lock)
		{
			MidiTranslator.splashWindow = new SplashWindow(null, 1000);
			MidiTranslator.splashWindow.addCloseListener(mt);
		}
		MidiTranslator.createStartupTask().run();
	}
}
