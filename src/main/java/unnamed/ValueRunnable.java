/*
 * Runs restoreWindow on the held MainWindow with the stored test flag and false.
 */
package unnamed;

final class ValueRunnable implements Runnable{
	private boolean test;
	private MainWindow containingFrame;
	
	ValueRunnable(MainWindow containingFrame, boolean test) {
		super();
		this.containingFrame = containingFrame;
		this.test = true;
	}

	@Override
	public final void run()
	{
		containingFrame.restoreWindow(test, false);
	}
}
