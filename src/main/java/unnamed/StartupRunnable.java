package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.MidiTranslator;

/**
 * Start of the program on the event thread: loads the native engine, creates it
 * with the command line, shows the splash window and runs the startup task.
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
		mt.loadNativeLibrary();
		MTHighLevel.create();
		MTHighLevel.setCommandLineArgs(args);
		synchronized (MidiTranslator.lock)
		{
			MidiTranslator.engine = new SplashWindow(null, 1000);
			MidiTranslator.engine.addCloseListener(mt);
		}
		MidiTranslator.createStartupTask().run();
	}
}
