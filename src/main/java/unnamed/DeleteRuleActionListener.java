/*
 * Deletes the rule on the caret's line when its button fires; getCurrentLine yields -1 during a
 * selection, and deleteRule then does nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Deletes a rule
 */
final class DeleteRuleActionListener implements ActionListener {
    private RuleEditorPanel editor;

    DeleteRuleActionListener(RuleEditorPanel l)
	{
	    super();
		editor = l;
	}

	public final void actionPerformed(ActionEvent event)
	{
		RuleEditorPanel editor;
		editor = this.editor;
		editor.deleteRule(editor.getCurrentLine());
	}
}
