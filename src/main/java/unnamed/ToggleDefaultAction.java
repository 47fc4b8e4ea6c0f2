/*
 * Flips whether the alias at the context or selected row is marked default in the table model. The
 * Space key binding and the popup's check item both use this action.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI.Alias;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

final class ToggleDefaultAction extends AbstractAction {
    
    private MidiPortPanel owner;

    ToggleDefaultAction(MidiPortPanel owner, String caption) {
        super(caption);
        this.owner = owner;
    }
	public final void actionPerformed(ActionEvent event) {
        MidiPortPanel ports = owner;
        int row = owner.rowFromEvent(event);
        AliasTable table = ports.table;
        
        AliasTableModel model = table.model;
        List aliases = model.aliases;
        // Out-of-range rows are ignored, such as the initial context row -1 or an index past a
        // list that has since shrunk.
        if (aliases != null && row < aliases.size() && row >= 0) {
            Alias alias = (Alias) aliases.get(row);
            boolean active = !model.isDefault(alias);
            model.setDefaultAt(row, active, true);
        }
    }
}
