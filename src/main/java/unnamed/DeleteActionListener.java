package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adds the rule chosen in the operation chooser
 */
final class DeleteActionListener implements ActionListener {
    private RuleEditorPanel editor;

    DeleteActionListener(RuleEditorPanel l)
	{
	    super();
		editor = l;
	}

	public final void actionPerformed(ActionEvent event)
	{
		editor.addSelectedRule();
	}
}
