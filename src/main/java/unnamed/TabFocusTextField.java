package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

/**
 * Text field that can be left with Tab but not typed into; a second click while focused also
 * passes the focus on.
 */
public final class TabFocusTextField extends JTextField
{
	public TabFocusTextField()
	{
	}
	
	@Override
	protected final void processKeyEvent(KeyEvent event)
	{
		// Only Tab without modifiers moves the focus on; every other key event is swallowed
		// and never reaches the key listeners.
		if(event.getModifiersEx() == 0 && event.getKeyCode() == KeyEvent.VK_TAB)
		{
			transferFocus();
		}
		else
		{
			event.consume();
		}
	}
	
	@Override
	protected final void processMouseEvent(MouseEvent event)
	{
		// a single press on the already focused field moves the focus on after a short delay
		if(event.getID() == MouseEvent.MOUSE_PRESSED 
				&& event.getClickCount() == 1
				&& isFocusOwner())
		{
			// Deferred so the press is fully processed by the superclass before the focus moves.
			FocusTransferTask transferReset = new FocusTransferTask(this);
			ComponentUtils.invokeAfterDelay(transferReset, 10);
		}
		super.processMouseEvent(event);
	}
}
