package unnamed;

/**
 * Listens to changes on tablet action panels.
 */
public interface TabletActionListener {
	/**
	 * Called after a panel's values change. The second form also passes a message text.
	 */
	void panelChanged(TabletActionPanel aPanel);

	void panelChangedWithText(TabletActionPanel aPanel, String msgText);
}
