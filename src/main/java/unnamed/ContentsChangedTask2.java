/*
 * Carries one list-data event and, when run, passes it to the combo model's fireContentsChanged so
 * it can be queued onto the Swing event thread.
 */
package unnamed;

import javax.swing.event.ListDataEvent;

final class ContentsChangedTask2 implements Runnable
{
	private ScreenComboModel model;
	private ListDataEvent event;
	
	ContentsChangedTask2(ScreenComboModel model, ListDataEvent event)
	{
		this.model = model;
		this.event = event;
	}
	
	public final void run()
	{
		this.model.fireContentsChanged(this.event);
	}
}
