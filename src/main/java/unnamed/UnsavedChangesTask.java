package unnamed;

/**
 * Carries notifyUnsavedChanges over to the event dispatch thread when the flag changes on another
 * thread.
 */
final class UnsavedChangesTask implements Runnable
{
	private EditState owner;
	UnsavedChangesTask(EditState owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		// this gets executed in UI thread
		this.owner.notifyUnsavedChanges();
	}
}
