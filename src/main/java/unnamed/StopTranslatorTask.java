package unnamed;

import com.selrimex.mt.swing.MidiTranslator;

/**
 * A task that runs the application's splash close callback.
 */
public final class StopTranslatorTask implements Runnable
{

	/**
	 * Just calls onClosed on the MidiTranslator instance and keeps no state.
	 */
	public final void run()
	{
		MidiTranslator.getInstance().onClosed();
	}
}
