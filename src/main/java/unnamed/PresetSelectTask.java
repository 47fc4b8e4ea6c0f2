package unnamed;

/**
 * Used to run context menu command later in the GUI thread.
 */
final class PresetSelectTask implements Runnable
{
	/**
	 * Meant to be queued with invokeLater, so the rename starts after the pending GUI events.
	 */
	@Override
	public final void run()
	{
		EditMenuActions.beginRenaming(SelectionTarget.Preset);
	}
}
