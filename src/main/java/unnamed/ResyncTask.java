/*
 * Runnable posted after a device manager change that makes the panel drop a destroyed or missing
 * device.
 */
package unnamed;

final class ResyncTask implements Runnable {
  private SerialPortActionPanel panel;
  
  ResyncTask(SerialPortActionPanel panel) {
    this.panel = panel;
  }
  
  @Override
  public final void run() {
    panel.checkDeviceDestroyed();
  }
}
