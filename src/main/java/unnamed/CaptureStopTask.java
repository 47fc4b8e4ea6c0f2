/*
 * Runnable that ends a target-window capture on the given panel when run.
 */
package unnamed;

final class CaptureStopTask implements Runnable {
	private TargetWindowPanel panel;

	CaptureStopTask(TargetWindowPanel aPanel) {
		panel = aPanel;
	}

	@Override
	public final void run() {
		panel.stopCapture(false);
	}
}
