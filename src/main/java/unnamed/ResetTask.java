/*
 * Runnable posted to the Swing event thread when a data-type radio button fires; it resets the
 * help text, status and data field for the new type.
 */
package unnamed;

final class ResetTask implements Runnable {
  private SerialPortActionPanel panel;
  
  ResetTask(SerialPortActionPanel panel) {
    this.panel = panel;
  }
  
  @Override
  public final void run() {
    panel.updateHelpText();
    panel.updateStatus("");
    ComponentUtils.validateAncestors(panel.captureCheck, 5);
    // Restarts capture so that it uses the newly selected data type.
    if(panel.captureCheck.isSelected())
      panel.startCapture();
    panel.dataField.setText("");
  }
}
