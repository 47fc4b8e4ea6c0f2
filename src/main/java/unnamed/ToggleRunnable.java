package unnamed;

/**
 * Calls restoreWindow(true, true) on the given window.
 */
final class ToggleRunnable implements Runnable 
{
	/**
	 * Window restored with both arguments true when this runs.
	 */
	private MainWindow containingWindow;
	
	ToggleRunnable(MainWindow containingWindow) {
		super();
		this.containingWindow = containingWindow;
	}

	@Override
	public final void run()
	{
		containingWindow.restoreWindow(true, true);
	}
}
