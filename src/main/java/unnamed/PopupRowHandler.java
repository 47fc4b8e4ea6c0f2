/*
 * Lets a popup owner learn the table row, or -1, where a popup is opening, before the menu shows.
 */
package unnamed;

public interface PopupRowHandler {
	public void handlePopupAtRow(PopupMenuMouseListener listener, int popupRow);
}
