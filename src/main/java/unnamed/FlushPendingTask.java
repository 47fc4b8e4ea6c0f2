/*
 * Runnable that the panel posts to the Swing event thread to append its pending captured text to
 * the data field.
 */
package unnamed;

final class FlushPendingTask implements Runnable {
  private SerialPortActionPanel panel;
  
  FlushPendingTask(SerialPortActionPanel panel) {
    this.panel = panel;
  }
  
  @Override
  public final void run() {
    panel.flushCapturedText();
  }
}
