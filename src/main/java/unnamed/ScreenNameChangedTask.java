/*
 * Holds a single-row contents-changed event and, when run on the event thread, passes it to the
 * combo model's fireContentsChanged.
 */
package unnamed;

import javax.swing.event.ListDataEvent;

final class ScreenNameChangedTask implements Runnable
{
	private ScreenComboModel model;
	private ListDataEvent event;
	
	ScreenNameChangedTask(ScreenComboModel model, ListDataEvent event)
	{
		this.model = model;
		this.event = event;
	}
	
	public final void run()
	{
		this.model.fireContentsChanged(this.event);
	}
}
