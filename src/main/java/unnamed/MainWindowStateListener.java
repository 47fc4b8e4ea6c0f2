/*
 * Reacts to main window state changes when the tray icon is visible and the minimize-to-tray
 * setting is on. Iconifying hides the application icon once, hides the window and notifies the
 * owner; any other state restores the window. minimizedByApp is cleared on every state change.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

final class MainWindowStateListener implements WindowStateListener
{
  private MainWindow owner;

    MainWindowStateListener(MainWindow owner)
    {
      this.owner = owner;
    }


    @Override
    public final void windowStateChanged(WindowEvent e)
    {
        Constants.logDebug(getClass(), "WindowStateChanged: " + e.getNewState());
        // minimize to tray if the tray icon is shown and the option is set
        boolean useTray = MTHighLevel.isTrayIconVisible()
                      && SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyCurrentMinimizeToTray);
        if (useTray)
        {
          // ICONIFIED is a bit in the state mask, so it is tested with a bitwise AND rather than
          // equality.
          if ((e.getNewState() & Frame.ICONIFIED) != 0)
          {
            // The application icon is hidden only after startup and only once; hiddenToTray keeps
            // repeated events from calling it again.
            if (owner.startupDone && !owner.hiddenToTray)
            {
              Constants.logDebug(getClass(), "hide app icon.");
              MTHighLevel.showApplicationIcon(false);
              owner.hiddenToTray = true;
            }
            owner.setVisible(false);
            owner.notifyMinimizedToTray();
          }
          else
          {
            // restore
            owner.restoreWindow(false, false);
          }
        }
        // Cleared even when the tray is not used.
        owner.minimizedByApp = false;
    }
}
