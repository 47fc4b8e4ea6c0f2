package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Clears the key area before pasting so the clipboard replaces, rather than appends to, the
 * current key.
 */
final class PasteActionListener implements ActionListener
{
	private LicensePanel panel;
	
	PasteActionListener (LicensePanel inPanel)
	{
		super ();
		
		panel = inPanel;
	}	
	
	/**
	 * Paste data from clipboard to the area
	 */
	public final void actionPerformed (ActionEvent e)
	{
		// A failed removal is ignored and the paste still runs.
		try
		{
			// lösche den gesamten bisherigen Document-Inhalt
			panel.getKeyArea ().getDocument ().remove (0, panel.getKeyArea ().getDocument ().getLength ());
		}
				
		// ignorieren
		catch (Exception ex) {}

		// jetzt den Text reinpasten
		panel.getKeyArea ().paste ();
	}
}
