package unnamed;

import com.selrimex.mt.jni.screens.Screen;

/** Shows and hides screen windows. */
public interface ScreenNavigator
{
  /**
   * Shows a window for the given screen; the second argument is ignored by name.
   */
  void showScreen(Screen screen, String ignore);

  /** Hides a screen window. */
  void hideScreenWindow(String name);
}
