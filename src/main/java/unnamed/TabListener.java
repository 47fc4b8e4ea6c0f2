/*
 * Callbacks that a SelectableTabPane fires after it adds, removes or maximizes a tab.
 */
package unnamed;

public interface TabListener
{
	void onTabRemoved(int numTabs, PagePanel inner);
	void onTabAdded(int numTabs);
	void onTabMaximized(int index, PagePanel inner);
}
