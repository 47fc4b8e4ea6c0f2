/*
 * Lets the Escape key empty the log window's filter combo box.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final
class FilterKeyAdapter extends KeyAdapter {

	private LogWindow owner;


	FilterKeyAdapter(LogWindow owner) {
		this.owner = owner;
	}


	/**
	 * Reacts only to a bare Escape; any held modifier such as Shift leaves the filter untouched.
	 */
	public final
	void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE
				&& e.getModifiersEx() == 0) {
			owner.filterComboBox.setSelectedItem("");
		}
	}
}
