/*
 * Moves the rule on the caret's line one place down; moveRule rejects the move when it would pass
 * the last rule.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Moves a rule down.
 */
final class MoveDownActionListener implements ActionListener {
    private RuleEditorPanel editor;

    MoveDownActionListener(RuleEditorPanel l)
	{
	    super();
		editor = l;
	}

	public final void actionPerformed(ActionEvent event)
	{
		editor.moveRule(editor.getCurrentLine(), 1);
	}
}
