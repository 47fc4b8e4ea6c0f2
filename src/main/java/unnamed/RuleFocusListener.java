/*
 * Turns rule highlighting on when the text area gains focus, then refreshes the bottom panel and
 * the buttons. Losing focus does nothing, so highlighting stays on until the editor is cleared or
 * reloaded.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Updates the bottom panel when the editor gains focus.
 */
final class RuleFocusListener implements FocusListener {
	private RuleEditorPanel editor;

    RuleFocusListener(RuleEditorPanel l)
	{
	    super();
		editor = l;
	}

	public final void focusGained(FocusEvent event)
	{
		RuleEditorPanel editor;
		(editor = this.editor).ruleArea.setHighlightEnabled(true);
		editor.updateRuleDisplay();
		editor.updateButtons();
	}

	public final void focusLost(FocusEvent event)
    {
	}
}
