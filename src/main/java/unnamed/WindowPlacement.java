/*
 * Saves and restores window bounds through SettingsManager keys. storeBounds writes the position
 * and size; for a maximized Frame it writes the flag plus the bounds from getBounds2 instead.
 * restoreBounds sets the size first, then a position checked against the combined screen area,
 * then the maximized state. getScreenBounds computes the union of all screen configurations once
 * and caches it in a static field.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

public final class WindowPlacement {

	private static Rectangle screenBounds = null;

	//##################################################################
	//## save
	//##################################################################
  
  public static void storeBounds(Container container, PreferenceKeys setting_xpos, PreferenceKeys setting_ypos, PreferenceKeys setting_width, PreferenceKeys setting_height) {
    storeBounds(container, setting_xpos, setting_ypos, setting_width, setting_height, null);
  }
  
	public static void storeBounds(Container container, PreferenceKeys setting_xpos, PreferenceKeys setting_ypos, PreferenceKeys setting_width, PreferenceKeys setting_height, PreferenceKeys setting_maximized) {
		// A zero width or height, as for a window never laid out, leaves the stored values
		// unchanged.
		if (container.getWidth() == 0 || container.getHeight() == 0) return;

    SettingsManager settings = SettingsManager.getInstance();
    if (setting_maximized != null && (container instanceof Frame)) {
      boolean maximized = ((Frame)container).getExtendedState() == Frame.MAXIMIZED_BOTH;
      SettingsManager.getInstance().setSetting(setting_maximized, maximized);
      // While the frame is maximized, its current bounds are not stored, so the saved normal
      // bounds remain; without Boundable, only the flag is written.
      if (maximized) {
        if (container instanceof Boundable) {
          Rectangle b = ((Boundable)container).getBounds2();
          settings.setSetting(setting_xpos, b.x);
          settings.setSetting(setting_ypos, b.y);
          settings.setSetting(setting_width, b.width);
          settings.setSetting(setting_height, b.height);
        }
        return;
      }
    }
    
		settings.setSetting(setting_xpos, container.getX());
		settings.setSetting(setting_ypos, container.getY());
		settings.setSetting(setting_width, container.getWidth());
    settings.setSetting(setting_height, container.getHeight());
	}

	//##################################################################
	//## restore
	//##################################################################

  public static void restoreBounds(Window window, PreferenceKeys setting_xpos, PreferenceKeys setting_ypos, PreferenceKeys setting_width, PreferenceKeys setting_height) {
    restoreBounds(window, setting_xpos, setting_ypos, setting_width, setting_height, null);
  }
  
	public static void restoreBounds(Window window, PreferenceKeys setting_xpos, PreferenceKeys setting_ypos, PreferenceKeys setting_width, PreferenceKeys setting_height, PreferenceKeys setting_maximized) {
		// Size comes first, because restorePosition reads the window's width and height for its
		// visibility check.
		restoreSize(window, setting_width, setting_height);
		restorePosition(window, setting_xpos, setting_ypos);
    if (setting_maximized != null && (window instanceof Frame)) {
      // Records the restored bounds through setBounds2 before maximizing changes them.
      if (window instanceof Boundable) {
        Rectangle r = window.getBounds();
        ((Boundable)window).setBounds2(r);
      }
      // The maximized bits are ORed into the existing extended state, so other state bits are
      // kept.
      if (SettingsManager.getInstance().getBoolSetting(setting_maximized)) {
        ((Frame)window).setExtendedState(((Frame)window).getExtendedState() | Frame.MAXIMIZED_BOTH);
      }
    }
	}
  
  public static void restoreSize(Window window, PreferenceKeys setting_width, PreferenceKeys setting_height) {
    int w = SettingsManager.getInstance().getIntSetting(setting_width);
    int h = SettingsManager.getInstance().getIntSetting(setting_height);
    // These are lower limits only: a stored 0 by 0 becomes 150 by 100, while large values pass
    // unchanged.
    if (w < 150) w = 150;
    if (h <  100) h = 100;
    window.setSize(w, h);
  }

	private static void restorePosition(Window window, PreferenceKeys setting_xpos, PreferenceKeys setting_ypos) {
    Rectangle r = WindowPlacement.getScreenBounds();
    SettingsManager settings = SettingsManager.getInstance();
		int width = window.getWidth();
		int height = window.getHeight();
		boolean useDefaultPos = false;
    
    int x = 0;
    int y = 0;
		// Both coordinates must be stored; if either is missing, the window is centered.
		if (settings.hasSetting(setting_xpos)) {
			x = settings.getIntSetting(setting_xpos);
			if (settings.hasSetting(setting_ypos)) {
				y = settings.getIntSetting(setting_ypos);
			} else {
				useDefaultPos = true;
			}
		} else {
			useDefaultPos = true;
		}

		// Did we get stuff that will let the window appear inside the screen?
		if (!useDefaultPos) {
			// The stored position is kept if the top-left or bottom-right corner lies inside the
			// screen area. E.g. with screens spanning 0..1920 by 0..1080, x 1800 and y 100 are
			// kept. For a 400 by 300 window at x -500, y -500, both corners fall outside, so the
			// window is centered.
			if (!(r.contains(x, y) || r.contains(x + width, y + height))) {
				useDefaultPos = true;
			}
		}

		if (!useDefaultPos) {
		 	window.setLocation(x, y);
		} else {
      ComponentUtils.centerOnParent((Component) window);
		}
	}
  
  public static Rectangle getScreenBounds() {
  	// Computed on the first call and cached, so later screen changes are not seen. The union
  	// starts from an empty rectangle at the origin, so the origin is always inside; e.g. a single
  	// screen at x 1920 with width 1920 gives bounds from 0 to 3840.
  	if (screenBounds == null) {
      GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] gds = e.getScreenDevices();
      screenBounds = new Rectangle();

      for (int i = 0; i < gds.length; i++) {
        GraphicsDevice device = gds[i];
        GraphicsConfiguration[] gc = device.getConfigurations();
        for (int j = 0; j < gc.length; j++) {
          Rectangle r = gc[j].getBounds();
          screenBounds = screenBounds.union(r);
        }
      }
    }
    return screenBounds;
  }
    
}
