/*
 * Runnable that calls the owner's endMouseCapture with true.
 */
package unnamed;

final class MouseCaptureStartTask implements Runnable
{
	private MouseActionPanel owner;
	
	MouseCaptureStartTask(MouseActionPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.endMouseCapture(true);
	}
}
