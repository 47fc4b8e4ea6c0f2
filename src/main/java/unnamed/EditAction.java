/*
 * Popup or keystroke action that asks the panel to edit the alias at the popup's context row or at
 * the selected row.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EditAction extends AbstractAction {

    private MidiPortPanel owner;

    EditAction(MidiPortPanel owner, String caption) {
        super(caption);
        this.owner = owner;
    }
	public final void actionPerformed(ActionEvent event) {
		owner.editAlias(owner.rowFromEvent(event));
	}
}
