/*
 * Handles clicks on the reminder panel's license-key button by showing the trial notice through
 * HelpActions, whatever the event carries.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnterLicenseListener implements ActionListener
{
	private ReminderPanel p;

	//--------------------------------------------------------------------------
	EnterLicenseListener(final ReminderPanel p)
	{
		this.p = p;
	}

	//--------------------------------------------------------------------------
	@Override
	public final void actionPerformed(final ActionEvent evt)
	{
		HelpActions.showTrialNotice();
	}
}
