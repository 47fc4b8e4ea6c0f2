package unnamed;

import com.selrimex.mt.swing.MidiTranslator;

import javax.swing.SwingUtilities;

/**
 * If a new translator is added, this queues an action to rename it.
 */
final class SelectItemTask implements Runnable
{
	private int index;
	
	SelectItemTask(int index)
	{
		this.index = index;
	}
	@Override
	public final void run()
	{
		// Focus is requested first so that the later rename edit happens in the table.
		TranslatorTable.getInstance().requestFocusInWindow();
		try
		{
			TranslatorTable.getInstance().addTranslator(this.index);
			// give the GUI some time to update before we start editing
			SwingUtilities.invokeLater(new TranslatorSelectTask(this));
		} catch (Throwable e)
		{
			MidiTranslator.showMessage(e.getLocalizedMessage());}
    }
};
