/*
 * Loads the toolbar icons into static fields once, when the class is first initialized, and sets
 * the platform's menu shortcut mask. Each icon name is turned into a resource path by loadIcon; a
 * failure is logged and kept in loadError instead of being thrown from initialization.
 */
package unnamed;

import com.selrimex.mt.swing.Constants;

import javax.swing.ImageIcon;

public class ToolbarIcons
{
	  static ImageIcon newIcon;
	  static ImageIcon openIcon;
	  static ImageIcon saveIcon;
	  static ImageIcon addPresetIcon;
	  static ImageIcon addTranslatorIcon;
	  static ImageIcon duplicateIcon;
	  static ImageIcon renameIcon;
	  static ImageIcon deleteIcon;
	  static ImageIcon editIcon;
	  static ImageIcon copyIcon;
	  static ImageIcon cutIcon;
	  static ImageIcon pasteIcon;
	  static ImageIcon stopIcon;
	  static ImageIcon goIcon;
	  static ImageIcon helpIcon;
	  static ImageIcon midiIcon;
	  static ImageIcon eventMonitorIcon;
	  static ImageIcon logWindowIcon;
	  static ImageIcon settingsIcon;

	  /** if icon loading failed, this contains the exception */
	  static RuntimeException loadError = null;

	  /**
	   * The platform's menu shortcut modifier mask (Meta on macOS, else Ctrl). Set after the icon
	   * loading, outside the try, so it holds a value even when loading fails.
	   */
	  public static int menuShortcutMask;

		static
		{
			// A failure on one icon skips every load after it, so those fields stay null; callers
			// can check loadError to detect this.
			try
			{
		    	newIcon = loadIcon("new");
		    	openIcon = loadIcon("open");
		    	saveIcon = loadIcon("save");
		    	addPresetIcon = loadIcon("add_p");

		    	addTranslatorIcon = loadIcon("add_t");
		    	duplicateIcon = loadIcon("duplicate");
		    	renameIcon = loadIcon("rename");
		    	deleteIcon = loadIcon("delete");
		    	editIcon = loadIcon("edit");
		    	copyIcon = loadIcon("copy");
		    	cutIcon = loadIcon("cut");
		    	pasteIcon = loadIcon("paste");
		    	stopIcon = loadIcon("stop");
		    	goIcon = loadIcon("go");
		    	helpIcon = loadIcon("help");
		    	midiIcon = loadIcon("midi");
			    eventMonitorIcon = loadIcon("eventmonitor");
			    logWindowIcon = loadIcon("logwindow");

		        settingsIcon 	 = loadIcon("settings");
			}
			catch (Throwable e)
			{
				Constants.logError(ToolbarIcons.class, "Loading toolbar icons: "+e.getLocalizedMessage(), e);
				loadError = new RuntimeException("Error initializing toolbar icons.", e);
			}
			if (Constants.isMacOs()) {
				menuShortcutMask = 256;
			} else {
				menuShortcutMask = 128;
			}
		}


		private static ImageIcon loadIcon(String typeStr)
		{
			// For example, "add_p" gives "/icons/toolbar_add_p.png", which ImageLoader then loads.
			String name = "/icons/toolbar_"+typeStr+".png";
			return ImageLoader.loadIcon(name);
		}
}
