package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * On Windows, a native file dialog (via JNI) is used unless a screen reader
 * is running; then a {@link JFileChooser} is used.
 *
 * On Mac/Linux, a standard java.awt.FileDialog is used.
 */
public final class FileChooserDialog
{
	///////////////////////
	// Statische Felder
	///////////////////////
	
	// soll ein alternativer FileChooser-Dialog verwendet werden
	private static boolean useNativeDialog;
	
	/**
	 * The dialog kind is decided once for all instances by the first constructor call; later calls
	 * reuse the static flags.
	 */
	private static boolean useAwtDialog;
	
	// bereits festgelegt, ob alternativer FileChooser-Dialog verwendet werden kann ?
	private static boolean initialized = false;
		
	///////////////////////
	// Attribute
	///////////////////////
	
	// zugehöriges FileChooser-Objekt
	private JFileChooser swingChooser;
	
	// AWT-Dateidialog
	private FileDialog awtDialog;
	
	// Filter
	ExtensionFilter fileFilter;
	
	// Dialogtitel
	private String dialogTitle;
	
	// Dateiname
	private String fileName = "";
	
	// Verzeichnis
	private String directory = "";
	
	/**
	 * Create a new {@link FileChooserDialog}
	 */
	public FileChooserDialog (String title)
	{
		// Exactly one of native, AWT or Swing is used; awtDialog or swingChooser stays null for
		// the others.
		super ();
		
		// Initialisierung notwendig ?
		if (!initialized)
		{
			initialized = true;
			
			if (Constants.isWindows ())
			{
				// verwende den alternativen Dateidialog
				useNativeDialog = true;
				useAwtDialog = false;
				
				// Screenreader.
				if (MTHighLevel.isScreenReaderRunning ())
					// verwende Swing-Dialog
					useNativeDialog = false;
			}
			
			else
			{
				if (Constants.isMacOs ())
				{
					// keine Directories
					System.setProperty ("apple.awt.fileDialogForDirectories", "false");
					useNativeDialog = false;
					useAwtDialog = true;
				}
				
				else
				{
					useNativeDialog = false;
				
					// Linux
					useAwtDialog = true;
				}
			}
		}
		
		if (useAwtDialog)
			awtDialog = new FileDialog ((Frame)null);
		
		else if (!useNativeDialog)
			swingChooser = new JFileChooser ();
		
		// wenn ein leerer String uebergeben wurde
		if (title == null || title == "")
			title = "Select File";
			
		// wenn der App-Name noch nicht im Text steht
		String appName = MTHighLevel.getAppFullName ();
			
		// Appends the app name once, e.g. "Open" becomes "Open - " plus the app name.
		if (title.indexOf (appName) < 0)
			title = title + " - " + appName;

		// setze den Dialog-Titel
		dialogTitle = title;
	}
	
	///////////////////////
	// Methoden
	///////////////////////
	
	/**
	 * Setze den {@link ExtensionFilter} für die Dateiauswahl.
	 */
	public final void setFileFilter (ExtensionFilter newFilter)
	{
		// setze den neuen Filter
		fileFilter = newFilter;

		// On Windows the AWT dialog filters by callback; elsewhere a wildcard file name stands in
		// for the filter.
		if (useAwtDialog)
		{
			if (Constants.isWindows ())
				// wir setzen einen kombinierten aus Name + Extension
				awtDialog.setFilenameFilter (new NativeFileNameFilter (this));
			
			// sonst setze nur einen setFile
			else
				awtDialog.setFile ("*" + newFilter.extension);
		}
		
		else if (swingChooser != null)
			swingChooser.setFileFilter (newFilter);
	}
	
	/**
	 * Zeige den Dateiauswahldialog zum Öffnen einer Datei an.
	 */
	public final int showOpenDialog (Component parent)
	{
		// verwende den alternativen FileChooser
		if (useNativeDialog)
			return showNativeDialog (parent, false);

		else if (useAwtDialog)
			return showAwtDialog (parent, false);
		
		else
			return showSwingDialog (parent, false);
	}
	
	/**
	 * Zeige den Dateiauswahldialog zum speichern einer Datei an.
	 */
	public final int showSaveDialog (Component parent)
	{
		// verwende den alternativen FileChooser
		if (useNativeDialog)
			return showNativeDialog (parent, true);

		else if (useAwtDialog)
			return showAwtDialog (parent, true);
		
		else
			return showSwingDialog (parent, true);
	}
	
	/**
	 * Zeige alternativen FileDialog an.
	 */
	private int showNativeDialog (Component parent, boolean save)
	{
		// Empty filter and description when no filter is set; the native call gets them as is.
		String filter = "";
		String description = "";
		
		if (fileFilter != null)
		{
			filter = "*" + fileFilter.extension;
			description = fileFilter.getDescription ();
		}
		
		// Joins directory and file name, e.g. a directory and "a.mid" gives the directory,
		// separator, "a.mid".
		String pathName = directory;
		
		// wenn nicht leerer String
		if (pathName != "")
			pathName += File.separator;

		pathName += fileName;

		// An empty window handle is passed to the native dialog.
		String hWnd = "";
		
		// aufrufen des Dialogs
		String resultPath = MTHighLevel.askUserForFileDialog (dialogTitle, hWnd, filter, description, pathName, save);
		
		// Überprüfen ob Resultat eine gültige Datei ist
		if (resultPath.length () > 0)
		{
			// An empty result means cancel; otherwise the directory and name are kept for the next
			// call.
			File selectedFile = new File (resultPath);
			directory = selectedFile.getParent ();
			fileName = selectedFile.getName ();
			
			// ok gewählt
			return JFileChooser.APPROVE_OPTION;
		}
		
		// abgebrochen
		else
			return JFileChooser.CANCEL_OPTION;
	}
	
	/**
	 * Show the AWT file dialog.
	 */
	private int showAwtDialog (Component parent, boolean save)
	{
		// When opening on Windows, a pattern is appended, e.g. "a.mid" with ".mid" gives
		// "a.mid;*.mid".
		String name = fileName;
		String dir = directory;

		// ext dazuhaengen
		if (Constants.isWindows ())
		{
			if (!save && fileFilter != null)
			{
				if (name != "")
					name += ";";

				name += "*" + fileFilter.extension;
			}
		}
		
		// Dialog vorbereiten
		awtDialog.setTitle (dialogTitle);
		awtDialog.setFile (name);
		awtDialog.setDirectory (dir);

		// Dialog-Mode setzen
		if (save)
			awtDialog.setMode (FileDialog.SAVE);

		else
			awtDialog.setMode (FileDialog.LOAD);

		// jetzt anzeigen
		awtDialog.setVisible (true);
		
		// gewählte Datei
		final String ret;

		// wenn der Dialog abgebrochen wurde
		if ((ret = awtDialog.getFile ()) == null)
			return JFileChooser.CANCEL_OPTION;

		// abgespeichert
		else
		{
			// fileName setzen
			fileName = awtDialog.getFile ();

			// Verzeichnis setzen
			directory = awtDialog.getDirectory ();

			// ok abgerufen
			return JFileChooser.APPROVE_OPTION;
		}
	}

	/**
	 * Zeige den Standard {@link JFileChooser}.
	 */
	private int showSwingDialog (Component parent, boolean save)
	{
		// Titel setzen
		swingChooser.setDialogTitle (dialogTitle);

		// The comparisons here are reference checks against the literal empty string.
		if (fileName != "")
			swingChooser.setSelectedFile (new File (fileName));

		if (directory != "")
			swingChooser.setCurrentDirectory (new File (directory));
		
		// On approval the chosen file's name and parent become the remembered state.
		int result;
		
		// Speichern-Dialog
		if (save)
			result = swingChooser.showSaveDialog (parent);

		// Öffnen-Dialog
		else
			result = swingChooser.showOpenDialog (parent);
		
		// OK wurde gewaehlt
		if (result == JFileChooser.APPROVE_OPTION)
		{
			File file; 
			
			file = swingChooser.getSelectedFile ();
			
			// fileName setzen
			fileName = file.getName ();
			
			// Verzeichnis setzen
			directory = file.getParent ();
		}
		
		return result;
	}	
	
	/**
	 * Get {@link File} if one is selected.
	 */
	public final File getSelectedFile ()
	{
		// korrekte Datei zuruekgeben
		if (fileName != "" && directory != "")
			return new File (directory + File.separator + fileName);
		
		else
			return null;
	}
	
	// Setze eine neue Datei
	public final void setSelectedFile (File file)
	{
		// A directory sets the path and clears the name; null clears only the name.
		if (file != null)
		{
			// nur wenn eine Datei uebergeben wurde
			if (!file.isDirectory ())
			{
				// fileName setzen
				fileName = file.getName ();
				
				// Verzeichnis setzen
				String dir;
				
				if ((dir = file.getParent ()) != null)
					directory = dir;
			}

			// sonst Pfad setzen
			else
			{
				// den Pfad auf File ansetzen
				directory = file.getPath ();
				
				// Dateiname leeren
				fileName = "";
			}
		}
		
		// ansonsten einfach leere Werte zuordnen
		else
			fileName = "";
	}

	// Setze einen neuen Dateinamen, ein Pfad wird in Verzeichnis und Dateiname zerlegt
	public final void setFileName (String name)
	{
		// wenn kein Leerstring
		if (name != "")
		{
			// A name with a separator is split into parent and name; otherwise only the name
			// changes.
			String sep = File.separator;

			// enthaelt es einen Pfadtrenner ==> wir dekodieren den Pfad
			if (name.indexOf (sep) >= 0)
			{
				File f = new File (name);

				// wir holen uns den Filenamen
				fileName = f.getName ();

				// Verzeichnis
				directory = f.getParent ();
			}

			// ansonsten ist die Datei aber nur dieser String
			else
			{
				// echte Datei zuruecksetzen
				fileName = name;
			}
		}
		
		// sonst einfach leere Strings
		else
			fileName = "";
	}
	
	/**
	 * Setze ein neues Verzeichnis.
	 */
	public final void setDirectory (File dir)
	{
		// nur wenn ein Verzeichnis uebergeben wurde
		if (dir != null && dir.isDirectory ())
		{
			// Verzeichnis setzen
			directory = dir.getPath ();
		}
	}
}
