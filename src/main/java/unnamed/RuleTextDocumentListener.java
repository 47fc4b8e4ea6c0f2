/*
 * Reparses the rule text on each user edit by calling handleRuleTextEdit. The editor's own changes
 * are excluded, whether made while its suppression counter is raised or while EditState updates
 * are disabled.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Rule text changed. Ignored while we update it ourselves.
 */
final class RuleTextDocumentListener implements DocumentListener {
	private RuleEditorPanel editor;

    RuleTextDocumentListener(RuleEditorPanel l)
	{
	    super();
		editor = l;
	}

	public final void changedUpdate(DocumentEvent event)
	{
		// Both guards must pass: suppressEvents covers the text edits made by the editor itself,
		// and the EditState flag covers the moveRule reload and showRule.
		if (editor.suppressEvents == 0) {
			if (EditState.getInstance().isUpdatesEnabled()) {
				editor.handleRuleTextEdit(event);
			}
		}
	}

	public final void insertUpdate(DocumentEvent event)
	{
		if (editor.suppressEvents == 0) {
			if (EditState.getInstance().isUpdatesEnabled()) {
				editor.handleRuleTextEdit(event);
			}
		}
	}

	public final void removeUpdate(DocumentEvent event)
	{
		if (editor.suppressEvents == 0) {
			if (EditState.getInstance().isUpdatesEnabled()) {
				editor.handleRuleTextEdit(event);
			}
		}
	}
}
