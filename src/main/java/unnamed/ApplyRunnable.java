/*
 * Runnable that calls restore(true) on the given MainWindow.
 */
package unnamed;

final class ApplyRunnable implements Runnable {
	
	private MainWindow target;

	ApplyRunnable(MainWindow exporter) {
		target = exporter;
	}

	@Override
	public final void run() {
		target.restore(true);
	}

}
