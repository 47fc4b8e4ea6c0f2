/*
 * Starts renaming the translator when run; SelectItemTask queues it after adding one.
 */
package unnamed;

final class TranslatorSelectTask implements Runnable
{
	private SelectItemTask owner;
	TranslatorSelectTask(SelectItemTask owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
  	EditMenuActions.beginRenaming(SelectionTarget.Translator);
	}
}
