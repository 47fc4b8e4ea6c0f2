package unnamed;

import com.selrimex.mt.swing.MidiTranslator;

/**
 * Runs one second after MidiTranslator.closeSplashWindow(true). That closed the splash window
 * without telling MidiTranslator, so this does what the close would have done (start the
 * application once, if that was requested), then brings up the main frame, creating it if needed.
 */
public final class DelayedTask implements Runnable {
	public final void run() {
		MidiTranslator mt = MidiTranslator.getInstance();
		mt.onClosed();
		mt.getMainFrame().restore(true);
	}
}
