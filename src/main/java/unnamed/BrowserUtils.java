package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.Desktop;
import java.net.URI;

/**
 * Utility methods for opening the web browser to display a URL or opening a
 * file with the associated application.
 */
public class BrowserUtils {
	/** identify a string as an url.
	 * @param str
	 * @return true, if the string starts with "www.", "youtu.be", "http://", or "https://".
	 */
	public static boolean isUrl(String str) 
	{
		// The check ignores case. A null string throws NullPointerException.
		str = str.toLowerCase();
		return str.startsWith("www.") || str.startsWith("youtu.be")
			|| str.startsWith("http://") || str.startsWith("https://");
    }
	
	/**
	 * Opens the webbrowser on the given URL.
	 * @param url
	 */
	public static void openUrl(String url) 
	{
		if (url.startsWith("www.") || url.startsWith("youtu.be"))
			url = "http://" + url;
		try 
		{
			// On macOS the Desktop API opens any URI, including file URIs from openFile; elsewhere
			// only web URLs pass the check.
			if (Constants.isMacOs())
			{
				Desktop.getDesktop().browse(new URI(url));
			}
			else
			{
				URI uri = new URI(url);
				if (!isUrl(url) || uri.getScheme() == null)
					throw new IllegalArgumentException("Unsupported URL: " + url);
				// The URL is passed as its own array element, so it is not split on spaces by the
				// shell.
				String[] cmd = { "rundll32", "url.dll,FileProtocolHandler", uri.toString() };
				Runtime.getRuntime().exec(cmd);
			}
		}
		catch (Exception e)
		{
			Constants.logError(BrowserUtils.class, "Error displaying URL", e);
			MidiTranslator.showError("016", "Cannot show URL: " + url, e);
		}
	}
	
	/** Opens the file with the associated application.
	 * @param path - The complete path to the input file.
	 */
	public static void openFile(String path) 
	{
		try 
		{
			if (Constants.isMacOs())
			{
				// Spaces and apostrophes are escaped so that the file path can be parsed as a URI.
				path = path.replaceAll(" ", "%20");
				path = path.replaceAll("'", "%27");
				openUrl("file://" + path);
			}
			else
			{
				// A false result is turned into an exception so it shares the error report below.
				if (!MTHighLevel.executeFile(path, null, null, false))
					throw new Exception("");
			}
		} 
		catch (Exception e)
		{
			Constants.logError(BrowserUtils.class, "Error displaying file", e);
			MidiTranslator.showError("016", "Cannot show file: " + path, e);
		}
	}
}
