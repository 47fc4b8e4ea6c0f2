/*
 * Clears the owning error window's log when its Clear button fires, and does nothing while that
 * window has no log yet.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearLogListener implements ActionListener
{
	private ErrorWindow owner;
	
	ClearLogListener(ErrorWindow owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent evt)
	{
		if (owner.log != null)
			owner.log.clear();
	}
}
