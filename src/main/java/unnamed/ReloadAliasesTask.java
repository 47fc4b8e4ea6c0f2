package unnamed;

/**
 * Runs reloadAliases on the Swing event thread, as posted by MidiAliasModel.onOpen.
 */
final class ReloadAliasesTask implements Runnable
{
	private MidiAliasModel aliasModel;
	
	ReloadAliasesTask (MidiAliasModel inAliasModel)
	{
		super ();
		
		aliasModel = inAliasModel;
	}
	
	/**
	 * Reload the aliases of the model
	 */
	public final void run ()
	{
		aliasModel.reloadAliases ();
	}
}
