/*
 * Runnable that asks EditState to redisplay the preset and refresh the edit panel after a middle-C
 * octave change.
 */
package unnamed;

final class OctaveRefreshRunnable implements Runnable {

  private MiddleCEditor octaveEditor;

  OctaveRefreshRunnable(MiddleCEditor editor) {
    this.octaveEditor = editor;
  }
  
  public final void run() {
    EditState.getInstance().fireEvent(UpdateEvent.REDISPLAY_PRESET);
    EditState.getInstance().refreshEditPanel();
  }
  
}
