/*
 * Moves the rule on the caret's line one place up; moveRule rejects it on the first line or while
 * a selection exists.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Moves a rule up.
 */
final class MoveUpActionListener implements ActionListener {
    private RuleEditorPanel editor;

    MoveUpActionListener(RuleEditorPanel l)
	{
	    super();
		editor = l;
	}

	public final void actionPerformed(ActionEvent event)
	{
		RuleEditorPanel editor;
		editor = this.editor;
		editor.moveRule(editor.getCurrentLine(), -1);
	}
}
