package unnamed;

import java.util.TimerTask;

/**
 * A one-shot timer task that performs the delayed auto-save through its owner.
 */
final class AutoSaveTask extends TimerTask
{
	private AutoSaveManager owner;
	AutoSaveTask(AutoSaveManager owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()// if timer expires without new changes occured meanwhile
	{
		// This runs on the Timer thread; flushPendingSave is synchronized and only saves if
		// changes are still pending.
		this.owner.flushPendingSave();
	}
}
