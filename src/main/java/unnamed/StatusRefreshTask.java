/*
 * Runnable that makes the panel recompute its status header on the Swing event thread.
 */
package unnamed;

final class StatusRefreshTask implements Runnable {
  private SerialPortActionPanel panel;
  
  StatusRefreshTask(SerialPortActionPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void run() {
    panel.updateStatus("");
  }
}
