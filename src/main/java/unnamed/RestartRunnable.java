/*
 * Runnable, scheduled after a color scheme change, that calls
 * AppController.restartApplication(true).
 */
package unnamed;

final class RestartRunnable implements Runnable {

  private ColorSchemeEditor colorEditor;

  RestartRunnable(ColorSchemeEditor editor) {
    this.colorEditor = editor;
  }

  public final void run() {
    AppController.restartApplication(true);
  }
  
}
