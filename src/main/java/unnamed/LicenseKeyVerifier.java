package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;

import java.awt.Cursor;

/**
 * Serves as the {@link Thread}'s {@link Runnable} for writing new license keys.
 */
final class LicenseKeyVerifier implements Runnable
{
	private LicenseKeyDialog dialog;
	
	/**
	 * Create a new {@link LicenseKeyVerifier}
	 */
	LicenseKeyVerifier (LicenseKeyDialog inDialog)
	{		
		super ();
		
		dialog = inDialog;
	}
	
		
	/**
	 * @see Runnable#run()
	 */
	public final void run ()
	{
		// Stays 0 only if writeLicenseKey returns it; an exception also leaves 0, so a thrown
		// write counts as success below.
		int result = 0;
		
		// setze den Cursor
		dialog.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
					
		// der Cursor für den OK-Button
		Cursor cursor = dialog.panel.getOkButton ().getCursor ();
					
		// setze den Cursor für den OK-Button auf WAIT_CURSOR
		dialog.panel.getOkButton ().setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
					
		// The finally block restores both cursors even if the native write throws, so the dialog
		// never keeps the wait cursor.
		try
		{
			// führe das eigentliche Schreiben des Keys durch				
			result = MTHighLevel.writeLicenseKey (dialog.panel.getNameField () == null ? "" : dialog.panel.getNameField ().getText (), dialog.panel.getKeyArea ().getText ());
		}
		catch (Exception e) {}
		finally
		{
			// Cursor wieder reset
			dialog.setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
					
			// Cursor für den OK-Knopf
			dialog.panel.getOkButton ().setCursor (cursor);
		}
		
		// Fehlercodes überprüfen
		if (result == 0)
		{
			// A non-null initResult means the dialog opened because the startup check failed, so
			// the restart happens without asking.
			LicensePanel panel = dialog.panel;
					
			// wenn ein InitResult gesetzt ist
			if (panel.initResult != null)
			{
				// Hinweis
				DialogHelper.showInfo ("The program is restarting now to verify the license key.");
						
				// starte die Applikation neu
				AppController.restartApplication (false);
			}
			else
			{
				// frage nach					
				if (DialogHelper.askConfirm ("To verify the new license key, a restart of the program is necessary.\n" +
											 "Do you want to restart the program now?"))
				{
					// Dialog schliessen
					dialog.setVisible (false);
					// Disposed before restarting; the later setVisible and dispose on the same
					// dialog then run a second time.
					dialog.dispose ();
								
					// die Applikation neu starten
					AppController.restartApplication (true);
				}
			}
					
			// Dialog schliessen
			dialog.setVisible (false);
			dialog.dispose ();
		}
		// Fehler
		else
		{
			// Fehlermeldung anzeigen
			
			// Fehler beim Schreiben
			if (result == 2)
			{
				// Fehler Windows
				if (Constants.isWindows ())
					DialogHelper.showInfo ("Error writing the license key to the AppData folder.");
						
				// Text für Mac-Os und Linux
				else
					DialogHelper.showInfo ("Error writing the license key file to your home folder.");
			}
			
			// Text für verschiedene Fehlercodes
			else
			{
				// Any code other than 0 and 2 is reported as a wrong key; the one-second pause
				// follows the message.
				DialogHelper.showInfo ("This license key is not correct." +
									   " Please use copy/paste from the purchase email.");
						
				// kurz warten
				try
				{
					// Thread-Sleep
					Thread.sleep (1000);
				}
						
				catch (InterruptedException e) {}
			}
		}
	}
}
