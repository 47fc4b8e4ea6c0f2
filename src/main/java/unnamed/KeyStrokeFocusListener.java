/*
 * Links key capture in a KeyStrokeAction to the focus of a text field. Gaining focus starts
 * capture and moves the caret to the end of the text. Losing focus stops capture and moves the
 * caret back to the start. Every event source is cast to JTextField, so this listener belongs only
 * on text fields.
 */
package unnamed;

import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.optionsPanel.actions.KeyStrokeAction;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

public final class KeyStrokeFocusListener implements FocusListener
{
	private KeyStrokeAction action;
	
	public KeyStrokeFocusListener(KeyStrokeAction action)
	{
		this.action = action;
	}

	@Override
	public final void focusGained(FocusEvent e)
	{
		JTextField keyField = (JTextField)e.getSource();
		keyField.repaint();
		Constants.logDebug(this.getClass(), "Focus gained: startCapture");
		action.startCapture();
		keyField.setCaretPosition(keyField.getText().length());
	}

	@Override
	public final void focusLost(FocusEvent e)
	{
		JTextField keyField = (JTextField)e.getSource();
		keyField.repaint();
		Constants.logDebug(this.getClass(), "Focus lost: stopCapture");
		action.stopCapture();
		keyField.setCaretPosition(0);
	}
}
