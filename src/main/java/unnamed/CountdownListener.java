/*
 * Drives the once-a-second countdown on the reminder dialog's OK button by reading and writing the
 * dialog's package-visible fields directly. While it counts, the button stays disabled. The count
 * restarts whenever the dialog is inactive, and at zero the listener enables the button and then
 * stops and drops the timer.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class
CountdownListener implements ActionListener
{
	private PurchaseReminderDialog dialog;

	//--------------------------------------------------------------------------
	CountdownListener(final PurchaseReminderDialog dialog) 
	{
		this.dialog = dialog;
	}

	//--------------------------------------------------------------------------
	@Override
	public final void actionPerformed(final ActionEvent evt)
	{
		PurchaseReminderDialog r;

		r = dialog;
		// An inactive dialog resets the count and returns before the decrement, so the whole
		// countdown must pass while the dialog is active; with countdownStart 1 the ticks show 1,
		// then enable the button.
		if (!r.isActive())
		{
			r.contentPanel.getOkButton().setText("wait...");
			r.secondsLeft = r.countdownStart;
			return;
		}
		else if (r.secondsLeft > 0)
		{
			r.contentPanel.getOkButton().setEnabled(false);
			r.contentPanel.getOkButton().setText(String.valueOf(r.secondsLeft));
		}
		else
		{
			if (r.canContinue)
				r.contentPanel.getOkButton().setText("OK");
			else
				r.contentPanel.getOkButton().setText("Exit");
			r.contentPanel.getOkButton().setEnabled(true);
			if (r.countdownTimer != null)
			{
				r.countdownTimer.stop();
				r.countdownTimer = null;
			}
		}
		--r.secondsLeft;
	}
}
