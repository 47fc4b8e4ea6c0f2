/*
 * Runnable that moves keyboard focus from the given TabFocusTextField to the next component.
 */
package unnamed;

public final class FocusTransferTask implements Runnable
{
	private TabFocusTextField textField;
	
	FocusTransferTask(TabFocusTextField textField)
	{
		this.textField = textField;
	}

	@Override
	public final void run()
	{
		textField.transferFocus();
	}
}
