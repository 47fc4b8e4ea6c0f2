package unnamed;

/**
 * Listens to selection events for screen controls.
 */
public interface SelectionListener2 extends ScreenRefreshListener {
    /**
     * Whenever a ScreenControlView is selected or deselected, this event is
     * called.
     * 
     * @param p
     *            ScreenControlView that was selected or deselected.
     * @param value
     *            If true, it was selected.
     */
    public void onSelectionChanged(ScreenControlView p, boolean value);

    /**
     * Called when the selection changed without a specific ScreenControlView.
     */
    public void onSelectionCleared();

    /**
     * When a ScreenControlView is double-clicked on, this event occurs.
     * 
     * @param p
     *            The ScreenControlView double-clicked on.
     */
    public void onControlDoubleClicked(ScreenControlView p);

    /**
     * When a ScreenControlView is right-clicked on, this event occurs.
     * 
     * @param p
     *            The ScreenControlView right-clicked on.
     * @param x
     *            X coordinate.
     * @param y
     *            Y coordinate.
     */
    public void onControlRightClicked(ScreenControlView p, int x, int y);
}
