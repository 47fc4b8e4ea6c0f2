/*
 * Defines a menu action that stores an extra key stroke and a command string alongside the base
 * action's accelerator. Any menu item it builds with an accelerator gets a UI that does not
 * process that key stroke itself.
 */
package unnamed;

import com.selrimex.mt.swing.lookAndFeel.BomeMenuItemNoAcceleratorUI;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public final class AcceleratorMenuItem extends TranslatorAction {
	KeyStroke alternateAccelerator;
	String command;

	public AcceleratorMenuItem(MenuActionHandler handler, int menuId,
			String title, Icon icon, String tooltip, String command, KeyStroke accelerator, KeyStroke alternateAccelerator) {
		super(handler, menuId, title, icon, tooltip, accelerator);
		
		this.alternateAccelerator = alternateAccelerator;
		this.command = command;
	}
	
	@Override
	public final JMenuItem createMenuItem() {
		JMenuItem item = super.createMenuItem();
		if (item.getAccelerator() != null) {
			/* menu items with an accelerator get a UI that does not
			process the accelerator key stroke itself */
            item.setUI(new BomeMenuItemNoAcceleratorUI());
		}			
		return item;
	}
}
