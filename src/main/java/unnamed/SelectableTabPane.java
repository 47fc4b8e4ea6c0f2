package unnamed;

import com.selrimex.mt.swing.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTabbedPane;

/** 
* A tabbed pane whose tabs each hold a {@link PagePanel}.
* Registered {@link TabListener}s are notified when tabs are added, removed or maximized.
* @see PagePanel
*/
public final class SelectableTabPane extends JTabbedPane
{
	/**
	 * Raw list of TabListener; it is set in the constructor, so the null check in addTabListener
	 * never fires after construction.
	 */
	private List	tabListeners	= null;
	
	/** creates a new SelectableTabPane that updates the active state of its pages on tab changes.
	*/
	public SelectableTabPane()
	{
		tabListeners	= new ArrayList();
		this.addChangeListener(new TabSelectionListener(this));
	}

	public synchronized final void addTabListener(TabListener listener)
	{
		if (this.tabListeners == null)
		{
			this.tabListeners = new ArrayList();
		}
		// A listener is added only once, however often it is registered.
		if (!this.tabListeners.contains(listener))
		{
			this.tabListeners.add(listener);
		}
	}
	
	public final void updateTabTitle(BaseFrame frame)
	{
		String title = frame.getTitle();
		PagePanel page = frame.getPagePanel();
		String tabTitle = title;
		int index	= this.indexOfComponent(page);
		if(index >= 0)
		{
			// Titles are padded with trailing spaces, likely to leave room beside the text;
			// addOrSelectTab pads the same way.
			this.setTitleAt(index, tabTitle + "        ");
		}
	}

	/**
	 * Selects the tab holding the frame's page if it is already present;
	 * otherwise adds a new tab for it, selects it and notifies the listeners.
	 */
	 public final void addOrSelectTab(BaseFrame frame)
	{
		
		String title = frame.getTitle();
		PagePanel page = frame.getPagePanel();
		String tabTitle = title;
		int index	= this.indexOfComponent(page);
		// A page already in a tab is only selected, and listeners are not told of an add.
		if(index >= 0)
		{
			this.setSelectedIndex(index);
			return;
		}
		super.add(tabTitle + "        ", page);
		this.setSelectedComponent(page);
		Iterator iter = this.tabListeners.iterator();
		while (iter.hasNext())
		{
			TabListener listener = (TabListener)iter.next();
			// Listeners receive the tab count after the add.
			listener.onTabAdded(this.getTabCount());
		}
	}
	
	@Override
	public final void remove(int index)
	{
		// Out-of-range indexes are ignored instead of throwing.
		if (index < 0 || index >= this.getComponentCount())
			return;
		Constants.logDebug(getClass(), "InnerLeftBottomPanel.removed() index + " + index);
		// The page is read before removal, because afterwards the index refers to another tab.
		PagePanel p = (PagePanel)this.getComponentAt(index);
		super.remove(index);
		Iterator iter = this.tabListeners.iterator();
		while (iter.hasNext())
		{
			TabListener listener = (TabListener)iter.next();
			listener.onTabRemoved(this.getTabCount(), p);
		}
	}

	public final void onMaximized(int index)
	{
		Constants.logDebug(getClass(), "InnerLeftBottomPanel.maximized() index + " + index);
		if (index < 0 || index >= this.getComponentCount())
			return;
		Iterator iter = this.tabListeners.iterator();
		while (iter.hasNext())
		{
			TabListener listener = (TabListener)iter.next();
			// Listeners get the last tab index, not the maximized tab's index, together with the
			// page at the given index.
			listener.onTabMaximized(this.getTabCount() - 1, (PagePanel)this.getComponentAt(index));
		}
	}
}
