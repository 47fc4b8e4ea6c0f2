/*
 * Saves the description field's text when the field fires an action, which normally means Enter
 * was pressed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Stores the edited rule description.
 */
final class DescriptionActionListener implements ActionListener {
	private RuleEditorPanel editor;

	DescriptionActionListener(RuleEditorPanel l)
	{
	    super();
		editor = l;
	}

	public final void actionPerformed(ActionEvent event)
	{
		editor.saveDescription();
	}
}
