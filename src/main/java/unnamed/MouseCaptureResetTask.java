/*
 * Runnable that calls the owner's endMouseCapture with false.
 */
package unnamed;

final class MouseCaptureResetTask implements Runnable
{
	private boolean enabled;
	private MouseActionPanel owner;
	
	MouseCaptureResetTask(MouseActionPanel owner, boolean enabled)
	{
		this.owner = owner;
		this.enabled = false;
	}

	@Override
	public final void run()
	{
		owner.endMouseCapture(false);
	}
}
