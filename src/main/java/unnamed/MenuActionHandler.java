/*
 * Callback that receives a menu action together with the event that triggered it.
 */
package unnamed;

import java.awt.event.ActionEvent;

public interface MenuActionHandler {
	public void performAction(TranslatorAction action, ActionEvent e);
}
