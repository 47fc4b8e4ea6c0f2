/*
 * Flips whether the alias at the context or selected row allows MIDI timing messages. The panel
 * adds this action to its popup menu only for input ports.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI.Alias;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ToggleTimingAction extends AbstractAction {

    private MidiPortPanel owner;
    
    ToggleTimingAction(MidiPortPanel owner, String caption) {
        super(caption);
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent event) {
        MidiPortPanel ports = owner;
        int row = owner.rowFromEvent(event);
        AliasTable table = ports.table;
        
        // Does nothing when no alias exists at the row.
        Alias alias = table.getAliasAt(row);
        if (alias != null) {
            alias.setTimingMessageAllowed(!alias.isTimingMessageAllowed());
        }
    }
}
