/*
 * Popup or keystroke action that opens alias creation, seeded from the popup's context row or from
 * the table's selected row.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CreateAction extends AbstractAction {

    private MidiPortPanel owner;

    CreateAction(MidiPortPanel owner, String caption) {
        super(caption);
        this.owner = owner;
    }
	public final void actionPerformed(ActionEvent event) {
		owner.createAlias(owner.rowFromEvent(event));
	}
}
