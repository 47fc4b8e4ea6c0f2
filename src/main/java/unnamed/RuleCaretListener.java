/*
 * Re-selects the caret's line after each caret move, which refreshes the buttons and the bottom
 * panel's rule display.
 */
package unnamed;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Updates the bottom panel when the caret position changes.
 */
final class RuleCaretListener implements CaretListener {
	private RuleEditorPanel editor;

    RuleCaretListener(RuleEditorPanel l)
	{
	    super();
		editor = l;
	}

	public final void caretUpdate(CaretEvent event)
	{
		RuleEditorPanel editor;
		// Caret moves caused by the editor's own text changes are skipped while the suppression
		// counter is raised.
		if ((editor = this.editor).suppressEvents == 0) {
			editor.selectLine(editor.getCurrentLine(), false, false, false);
		}
	}
}
