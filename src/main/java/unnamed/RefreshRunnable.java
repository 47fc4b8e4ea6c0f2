package unnamed;

/** Calls {@link MainWindow#doMinimizeToTray()} on the given window.
 */
final class RefreshRunnable implements Runnable{
	/**
	 * Frame whose doMinimizeToTray is called, for running the call later as a Runnable.
	 */
	private MainWindow containingFrame;
	
	RefreshRunnable(MainWindow containingFrame) {
		super();
		this.containingFrame = containingFrame;
	}
	
	@Override
	public final void run()
	{
		containingFrame.doMinimizeToTray();
	}
}
