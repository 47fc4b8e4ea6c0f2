/*
 * Bound to the Escape key on the reminder dialog's root pane, it quits the application through
 * AppController.shutdown(true), even while the countdown is still running.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EscapeKeyListener2 implements ActionListener
{
	private PurchaseReminderDialog d;

	//--------------------------------------------------------------------------
	EscapeKeyListener2(final PurchaseReminderDialog d)
	{
		this.d = d;
	}

	//--------------------------------------------------------------------------
	@Override
	public final void actionPerformed(final ActionEvent evt)
	{
		PurchaseReminderDialog dialog = d;
		AppController.shutdown(true);
	}
}
