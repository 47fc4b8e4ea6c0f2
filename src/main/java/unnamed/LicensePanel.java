package unnamed;

import com.selrimex.mt.jni.MTHighLevel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Builds the license entry form; which labels and the remove button appear depends on initResult
 * (null means a new key is entered voluntarily).
 */
public final class LicensePanel extends JPanel implements FocusListener
{
	///////////////////////////
	// Attribute
	///////////////////////////
	
	// Label für das Eintragen des Keys
	private JLabel enterKeyLabel;
	
	// Titel-Label
	private JLabel titleLabel;
	
	// Tips für die richtige Umsetzung des Keys
	private JLabel hintLabel;
	
	// Label für die Support-Information
	private JLabel supportLabel;
	
	// Label für die Meldung
	private JLabel messageLabel;
	
	// TextField für die Eingabe des Namens
	private JTextField nameField;
	
	// ScrollPane für die Eingabe des Keys
	private JScrollPane keyScrollPane;
	
	// TextArea für die Eingabe des Keys
	private JTextArea keyArea;
	
	// Label für das Logo
	private HyperlinkButton logoLabel;
	
	// Panel für die Buttons
	private JPanel buttonPanel;
	
	// Removal Knopf
	JButton removeButton;
	
	// OK-Knopf
	private JButton okButton;
	
	// Cancel-Knopf
	private JButton cancelButton;

	// Paste-Knopf
	private JButton pasteButton;

	// Knopf für Support
	private HyperlinkButton contactLink;
	
	// das InitResult, falls zuvor eine Überprüfung durchgeführt wurde
	MTHighLevel.InitResult initResult;

	/**
	 * Create a new {@link LicensePanel}
	 */
	public LicensePanel (MTHighLevel.InitResult inInitResult)
	{
		super ();
				
		// setze das InitResult
		initResult = inInitResult;
				
		// Layout des Panels setzen
		setLayout (new ColumnLayout (1, true, true));
		
		// Border setzen
		setBorder (BorderFactory.createEmptyBorder (5, 15, 10, 15));
		
		// setze die Hintergrundfarbe
		setBackground (AppMetalTheme.windowBackground);
		
		// Panel für das Titel-Label und das Label Enter License Key
		JPanel panel;
		
		// Panel für das Titel-Panel und das Logo
		JPanel panel2;
		
		// Panel für das Key-Label und den Hinweis
		JPanel panel3;
		
		// Panel für das Key-Label-Panel und den Paste-Knopf
		JPanel panel4;
								
		// Panel mit einem Column-Layout für das Titel-Label und das Enter License Key-Label
		panel = new JPanel (new ColumnLayout (3, false, false));
		
		// setze die Hintergrundfarbe
		panel.setBackground (getBackground ());
		
		// füge das Titellabel hinzu
		panel.add (getTitleLabel ());
		
		// wenn nicht ein fehlender oder ungültiger Key vorliegt
		if (initResult != MTHighLevel.InitResult.LICENSEKEY_MISSING &&
				initResult != MTHighLevel.InitResult.LICENSEKEY_INVALID)
		{
			// füge das Label Enter License Key hinzu
			panel.add (getEnterKeyLabel ());
		}
									
		// Panel mit einem Row-Layout für das Titel-Panel und das Logo
		panel2 = new JPanel (new RowLayout (3, true, true));
		
		// Border setzen
		panel2.setBorder (BorderFactory.createEmptyBorder (0, 0, 10, 0));
		
		// setze die Hintergrundfarbe
		panel2.setBackground (getBackground ());
		
		// füge das Panel mit den Labels hinzu (die erste Komponente wird skaliert)
		panel2.add (panel, "variable");
		
		// Label-Icon hinzufügen
		panel2.add (getLogoLabel ());
		
		// füge das eigentliche Panel hinzu
		add (panel2);
		
		// wenn ein Meldungsfeld vorhanden ist
		if (getMessageLabel () != null)
		{
			// füge das Message-Lable dem eigentlichen Fenster hinzu
			add (getMessageLabel ());
		}
		
		// füge das Label für den Namen hinzu
		add (new CollapsibleLabel ("License Name:"));		
						
		// füge das Eingabefeld für den Lizenznamen hinzu
		add (getNameField ());
		
		// Panel für das Key-Label und den Hinweis
		panel3 = new JPanel (new ColumnLayout (0));
		
		// setze die Hintergrundfarbe
		panel3.setBackground (getBackground ());
		
		// füge das eigentliche Label zu
		String licenseNameStr = "License Key / License Email:";
		// The same one-point-larger plain font that refreshFonts applies to the direct children;
		// set here because this label sits inside panel3.
		JLabel lb = new CollapsibleLabel (licenseNameStr);
		
		// etwas größerer Font
		lb.setFont (new Font (getFont ().getName (), Font.PLAIN, getFont ().getSize () + 1));
		
		panel3.add (lb);
		
		// The null checks on lazily built fields mean each component is created once, even though
		// the constructor runs only once.
		if (hintLabel == null)
		{
			// wenn ein Key vorhanden, aber nicht gültig ist
			if (initResult != null && initResult != MTHighLevel.InitResult.LICENSEKEY_MISSING)
					hintLabel = new CollapsibleLabel ("Please enter a valid license key below. You can also paste the entire registration email.");
			
			else
					hintLabel = new CollapsibleLabel ("You can also paste the entire registration email.");
		}
		
		// Label hinzufügen
		panel3.add (hintLabel);
		
		// Panel mit einem Row-Layout für das Label-Panel und den Paste-Knopf
		panel4 = new JPanel (new RowLayout (0, true, true));
		
		// Border setzen
		panel4.setBorder (BorderFactory.createEmptyBorder (10, 0, 3, 0));
		
		// setze die Hintergrundfarbe
		panel4.setBackground (getBackground ());
		
		// füge das Panel hinzu
		panel4.add (panel3, "variable");
		
		// Preferred size is fixed to its own natural size and also used as maximum, so the row
		// layout cannot stretch the button.
		if (pasteButton == null)
		{					
			pasteButton = new JButton ("Paste");
			pasteButton.addActionListener (new PasteActionListener (this));
						
			// setze die Preferred Size
			Dimension d = pasteButton.getPreferredSize ();
			
			// Knopf setzen
			pasteButton.setPreferredSize (d);
			
			pasteButton.setMaximumSize (d);
			pasteButton.setAlignmentY (JButton.BOTTOM_ALIGNMENT);
		}
		
		// hinzufügen
		panel4.add (pasteButton);
		
		// Panel hinzufügen
		add (panel4);
		
		// 350 by 100 pixels sets the initial key area size inside the scroll pane.
		if (keyScrollPane == null)
		{
			keyScrollPane = new JScrollPane (getKeyArea ());
			keyScrollPane.setPreferredSize (new Dimension (350, 100));
		}
		
		// füge die TextArea hinzu
		add (keyScrollPane);

		// Strut einfügen
		add (Box.createVerticalStrut (3));

		// füge das Support-Feld hinzu
		if (supportLabel == null)
			supportLabel = new CollapsibleLabel ("If you experience any problems, or you got a license key without payment, please contact us:");

		// Added directly to this panel, so refreshFonts gives it the common one-point-larger font.
		add (supportLabel);

		// Label für support erzeugen
		add (getContactLabel ());
									
		// Strut einfügen
		add (Box.createVerticalStrut (3));
										
		// Trennlinie einfügen		
		add (new HorizontalSeparator ());
										
		// Strut einfügen
		add (Box.createVerticalStrut (3));
		
		// wenn noch nicht erzeugt
		if (buttonPanel == null)
		{
			// erzeuge das Button-Panel
			RowLayout layout = new RowLayout (3);
										
			// ein neues Panel mit dem ButtonLayout
			buttonPanel = new JPanel (layout);
			// Buttons are sized here once; later font changes from refreshFonts do not resize
			// them.
			buttonPanel.setBackground (getBackground ());			
			
			// wenn nicht ein fehlender oder ungültiger License-Key vorliegt
			if ((initResult != MTHighLevel.InitResult.LICENSEKEY_MISSING &&
					initResult != MTHighLevel.InitResult.LICENSEKEY_INVALID))
			{
				// den Remove-Knopf erzeugen
				removeButton = new JButton ("Remove current License");
				removeButton.setToolTipText ("Remove your existing license key from this computer.");
						
				// setze den Alignment
				removeButton.setAlignmentX (JButton.LEFT_ALIGNMENT);
				removeButton.setAlignmentY (JButton.BOTTOM_ALIGNMENT);
						
				// jetzt den Knopf zuordnen
				buttonPanel.add (removeButton);
			}
			
			// füge eine Glue (variabler Abstand hinzu
			Component comp = Box.createGlue ();
			
			// die Komponente muss nach außen transparent sein
			if (comp instanceof JComponent)
				((JComponent)comp).setOpaque (false);
				
			// The glue takes the spare width, pushing OK and Cancel to the right and the remove
			// button, if present, to the left.
			buttonPanel.add (comp, "variable");
						
			// jetzt die Buttons OK und Cancel einrichten
						
			// Preferred Size ermitteln (gleich für alle erzeugen)
			Dimension d = getOkButton ().getPreferredSize ();
						
			// OK and Cancel share the wider of the two preferred widths so both buttons are equal,
			// e.g. 60 and 72 give 72 + 10 = 82.
			if (getCancelButton ().getPreferredSize ().width > d.width)
				d.width = getCancelButton ().getPreferredSize ().width;

			// Modifikation
			d.width += 10;
			d.height += 2;
						
			// Preferred und Maximum Size
			getOkButton ().setPreferredSize (d);
			getCancelButton ().setPreferredSize (d);
						
			getOkButton ().setMaximumSize (d);
			getCancelButton ().setMaximumSize (d);

			// den OK-Button hinzufügen
			buttonPanel.add (getOkButton ());
						
			// den Cancel-Knopf hinzufügen
			buttonPanel.add (getCancelButton ());
		}
		
		// und jetzt noch das Button-Panel hinzufügen
		add (buttonPanel);
		
		// aktualisiere die Fonts
		refreshFonts ();
	}
	
	///////////////////////////
	// Methoden
	///////////////////////////
	
	/**
	 * Aktualisiere die Fonts aller enthaltenen {@link Component}-Objecte.
	 */
	private void refreshFonts ()
	{
		// Every direct child except the logo, title, enter-key and message labels gets this font;
		// those four keep their own bold sizes.
		Font f = new Font (getFont ().getName (), Font.PLAIN, getFont ().getSize () + 1);
		
		// setze alle Fonts
		for (int i = 0; i < getComponentCount (); i++)
		{
			Component ccc;
			
			// finde das Objekt
			if ((ccc = getComponent (i)) != getLogoLabel () && ccc != getEnterKeyLabel () && ccc != getTitleLabel ())
			{
				// außer dem Meldungsfeld
				if (ccc != getMessageLabel ())
				  ccc.setFont (f);
			}
		}
	}
	
	/**
	 * Hole das Label für das Eintragen des Keys.
	 */
	private JLabel getEnterKeyLabel ()
	{
		// Created lazily; bold and five points larger to match the title label.
		if (enterKeyLabel == null)
		{
			// erzeuge das Label
			enterKeyLabel = new CollapsibleLabel ("Enter License Key");
			
			// leicht von anderen Objekten abweichender Font
			Font f = new Font (getFont ().getName (), Font.BOLD, getFont ().getSize () + 5);
			enterKeyLabel.setFont (f);
		}
		
		return enterKeyLabel;
	}
	
	/**
	 * Hole das Titelfenster
	 */
	private JLabel getTitleLabel ()
	{
		// Missing or invalid keys get a two-line welcome title; the br tag relies on the label
		// rendering HTML.
		String str = "";
		
		if (titleLabel == null)
		{
			// wenn kein fehlender oder ungültiger Key
			if (initResult != MTHighLevel.InitResult.LICENSEKEY_MISSING &&
							 initResult != MTHighLevel.InitResult.LICENSEKEY_INVALID)
					str = MTHighLevel.getAppNameWithEdition ();
			
			// wenn fehlender oder ungültiger Key
			else
					str = "Welcome to<br/>" + MTHighLevel.getAppNameWithEdition () + "!";
			
			// erzeuge das Label
			titleLabel = new CollapsibleLabel (str);
			
			// leicht von anderen Objekten abweichender Font
			Font f = new Font (getFont ().getName (), Font.BOLD, getFont ().getSize () + 5);
			titleLabel.setFont (f);
		}
		
		return titleLabel;
	}
	
	/**
	 * Hole das Meldungsfeld
	 */
	private JLabel getMessageLabel ()
	{
		// Returns null for initResult values with no message, so callers must check before adding
		// the label.
		String str = null;
		
		// wenn kein initResult gesetzt ist, dann handelt es sich um das Eingeben einer neuen Lizenz
		if (initResult == null)
			str = "Here you can enter a new license key.";
		else
		{		
			// Only the four license states below produce text; any other InitResult falls through
			// with str still null.
			switch (initResult)
			{
				case LICENSEKEY_EXPIRED:
					str = "Your license key is expired.";
					break;
			
				case LICENSEKEY_INVALID:
					str = "Your license key is invalid.";
					break;
			
				case LICENSEKEY_MISSING:
					str = "Please enter the license information.";
					break;
			
				case LICENSEKEY_ONLY_FOR_BETA:
					str = "Your license key is only valid for beta versions.";
					break;
			}
		}
		
		// wenn ungültiger String, so wird null zurückgegeben
		if (str == null)
			return null;
		
		// ansonsten noch ein echtes Label erzeugen
		if (messageLabel == null)
		{
			// erzeuge das Label
			messageLabel = new CollapsibleLabel (str);
			// Colour depends on whether the app theme is applied, so the message stays readable on
			// both backgrounds.
			messageLabel.setForeground (AppMetalTheme.applied ? AppMetalTheme
					.menuText : AppMetalTheme.primaryDarker);
			
			// leicht von anderen Objekten abweichender Font
			Font f = new Font (getFont ().getName (), Font.BOLD, getFont ().getSize () + 2);
			messageLabel.setFont (f);
			
			// setze den Border
			messageLabel.setBorder (BorderFactory.createEmptyBorder (0, 0, 10, 0));
		}
		
		return messageLabel;
	}
	
	/**
	 * Hole das Eingabefeld
	 */
	public final JTextArea getKeyArea ()
	{
		// Five rows by 24 columns; tab traversal keys are cleared so Tab does not leave the area.
		if (keyArea == null)
		{
			// Konstruktor
			keyArea = new JTextArea (5, 24);
			
			// setze die Eigenschaften
			keyArea.setEditable (true);
			
			// keine Tabulatorsprünge
			keyArea.setFocusTraversalKeys (KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
			keyArea.setFocusTraversalKeys (KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
						
			// FocusListener und ToolTipText
			keyArea.addFocusListener (this);
			keyArea.setToolTipText ("Paste the license key here.");
		}
		
		return keyArea;
	}
	
	/**
	 * Hole das Logo
	 */
	public final HyperlinkButton getLogoLabel ()
	{
		// Lazily created once; the icon path is a classpath resource.
		if (logoLabel == null)
		{
			// Konstruktor
			logoLabel = new HyperlinkButton ();
			
			// ein Icon setzen
			logoLabel.setIcon (ImageLoader.loadIcon ("/icons/bomelogo_transparent_80x48.png"));
			
			logoLabel.setToolTipText ("Go to Northwind Audio web site");
			logoLabel.setAlignmentY (JButton.TOP_ALIGNMENT);
		}
		
		return logoLabel;
	}
	
	/**
	 * Hole den OK-Knopf.
	 */
	public final JButton getOkButton ()
	{
		// Lazily created so the verifier and constructor share the same button instance.
		if (okButton == null)
		{
			// Konstruktor
			okButton = new JButton ("OK");
			okButton.setAlignmentY (JButton.BOTTOM_ALIGNMENT);
		}
		
		return okButton;
	}
	
	/**
	 * Hole den Cancel-Knopf.
	 */
	public final JButton getCancelButton ()
	{
		if (cancelButton == null)
		{
			// Konstruktor
			cancelButton = new JButton ("Cancel");
			cancelButton.setAlignmentY (JButton.BOTTOM_ALIGNMENT);
		}
		
		return cancelButton;
	}
	
	/**
	 * Hole das Kontakt-Label.
	 */
	public final HyperlinkButton getContactLabel ()
	{
		// The contact text comes from the native layer at first use.
		if (contactLink == null)
		{
			// Konstruktor
			contactLink = new HyperlinkButton ();
			
			// den Text setzen
			contactLink.setText (MTHighLevel.getContactURL ());
			contactLink.setToolTipText ("Contact Northwind Audio online.");
			contactLink.setAlignmentX (JLabel.CENTER_ALIGNMENT);
		}
		
		return contactLink;
	}
	
	///////////////////////////
	// FocusListener
	///////////////////////////
	
	/**
	 * Used for marking the Key-Area when clicking on it.
	 */	
	public final void focusGained (FocusEvent e)
	{
		// wenn das Objekt die Textarea ist, so kann alles selektiert werden
		if (e.getSource () == getKeyArea ())
			getKeyArea ().selectAll ();
	}

	/**
	 * Nothing to do on focus loss; only focusGained selects the key text.
	 */
	public final void focusLost (FocusEvent e)
	{}
	
	/**
	 * Lazily created; never returns null from here.
	 */
	public final JTextField getNameField ()
	{
		if (nameField == null)
		{
			// Konstruktor
			nameField = new JTextField ();
			
			nameField.setToolTipText ("Enter or paste the license name here.");
		}
		
		return nameField;
	}
}
