/*
 * Popup or keystroke action that asks the panel to delete the alias at the popup's context row or
 * at the selected row.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteAction3 extends AbstractAction {

    private MidiPortPanel owner;
    
    DeleteAction3(MidiPortPanel owner, String caption) {
        super(caption);
        this.owner = owner;
    }
	public final void actionPerformed(ActionEvent event) {
		owner.deleteAlias(owner.rowFromEvent(event));
	}
}
