/*
 * Saves the rule description after every insertion, removal or attribute change in the description
 * field's document, so the native description follows each keystroke.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Stores the rule description whenever it is edited.
 */
final class DescriptionDocumentListener implements DocumentListener {
    private RuleEditorPanel editor;

    DescriptionDocumentListener(RuleEditorPanel l)
	{
	    super();
		editor = l;
	}

	public final void changedUpdate(DocumentEvent event)
	{
		editor.saveDescription();
	}

	public final void insertUpdate(DocumentEvent event)
	{
		editor.saveDescription();
	}

	public final void removeUpdate(DocumentEvent event)
	{
		editor.saveDescription();
	}
}
