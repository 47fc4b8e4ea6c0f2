/*
 * Writes a captured control identifier into the panel's field, shows the dimension text when a
 * status label exists, then ends the capture.
 */
package unnamed;

final class TargetWindowResultTask implements Runnable {
	private String controlId;
	private String dimensionText;
	private TargetWindowPanel panel;

	TargetWindowResultTask(TargetWindowPanel aPanel, String aControlId, String aDimText) {
		panel = aPanel;
		controlId = aControlId;
		dimensionText = aDimText;
	}

	@Override
	public final void run() {
		ComponentUtils.setTextPreservingCaret(panel.targetIdText, controlId);

		if (panel.statusLabel != null) {
			panel.statusLabel.setText(dimensionText);
		}

		panel.stopCapture(true);
	}
}
