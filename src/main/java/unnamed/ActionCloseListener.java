/*
 * Closes the license key dialog passed in at construction whenever an action event arrives, by
 * calling its closeDialog method.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionCloseListener implements ActionListener
{					
	private LicenseKeyDialog dialog;
	
	ActionCloseListener (LicenseKeyDialog inDialog)
	{
		super ();
		
		dialog = inDialog;
	}
	
	/**
	 * Closes the dialog.
	 */
	public final void actionPerformed (ActionEvent e)
	{										
		dialog.closeDialog ();
	}
}
