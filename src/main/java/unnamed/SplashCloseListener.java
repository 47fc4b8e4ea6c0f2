package unnamed;

/**
 * Notified by SplashWindow.close after the window is hidden and disposed.
 */
public interface SplashCloseListener
{

	/** Notifies the splash has closed. */
	public void onClosed();
	
}
