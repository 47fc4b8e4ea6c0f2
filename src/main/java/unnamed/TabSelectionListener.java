package unnamed;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
* Listens to tab changes of a {@link SelectableTabPane} and tells
* each page whether it is the selected one.
*/
final class TabSelectionListener implements ChangeListener
{
	/** the tabbed pane whose tabs are watched */
	private SelectableTabPane pane		= null;

	/**  
	* @param pane the tabbed pane to watch.
	*/
	TabSelectionListener(SelectableTabPane pane)
	{
		super();
		this.pane = pane;
	}

	/** Marks the selected page as active and all other pages as inactive.
	*/
	@Override
	public final void stateChanged(ChangeEvent ignoredEvt)
	{
			
		int count = this.pane.getComponentCount();
		for(int i = 0; i < count; i ++)
		{
			Component comp = this.pane.getComponent(i);
			// Nothing is changed while no tab is selected; components that are not PagePanels are
			// skipped.
			if (!(comp instanceof PagePanel) || this.pane.getSelectedComponent() == null)
				continue;

			PagePanel panel = (PagePanel)comp;
			boolean active = this.pane.getSelectedComponent().equals(panel);
			// Pages without content are skipped, but the other pages are still updated.
			if (panel.page != null) 
			{
				panel.page.setActive(active);
			}
		}
	}

}
