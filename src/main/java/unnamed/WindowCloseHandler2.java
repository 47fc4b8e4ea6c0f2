package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Quits the app if the user closes the window of the {@link LicenseKeyDialog}
 */
final class WindowCloseHandler2 extends WindowAdapter
{
	// Attribut
	private LicenseKeyDialog dialog;
	
	/**
	 * Create a new {@link WindowCloseHandler2}
	 */
	WindowCloseHandler2 (LicenseKeyDialog inDialog)
	{
		// Keeps the dialog reference only; closing the window acts on the global running flag, not
		// on this dialog.
		super ();
		
		// setze das Owner-Objekt
		dialog = inDialog;
	}
	
	/**
	 * @see WindowListener#windowClosing
	 */
	public final void windowClosing (WindowEvent e)
	{
		// wenn das Programm noch nicht läuft
		if (!MidiTranslator.running)
		{
			// Log-Meldung
			Constants.logInfo (null, MTHighLevel.getAppFullName () + " exit (license key).");
				
			// Shutdown ausführen
			AppController.shutdown (false);
		}
	}
}
