/*
 * Applies an alias list parsed from the panel's text field after a short delay. It reloads the
 * table model, marks each listed alias as default, clears every other one, and then refreshes the
 * panel's controls.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI.Alias;

import java.util.Iterator;
import java.util.List;

final class AliasRefreshTask2 implements Runnable {

	private MidiPortPanel panel;
	private List aliases;
	
	AliasRefreshTask2(MidiPortPanel parent, List deviceList) {
		this.panel = parent;
		this.aliases = deviceList;
	}

    public final void run() {
        try {
            AliasTable table = panel.table;
            AliasTableModel model = table.model;
            List active = aliases;
            
            model.reload();
            if (model.aliases != null) {
                for (Iterator iter = model.aliases.iterator(); iter.hasNext();) {
                    Alias dev = (Alias) iter.next();
                    model.setDefault(dev, active.contains(dev));
                }
            }
            panel.updateEnabled();
            panel.updateButtons();
        }      
        finally {
            // Cleared even if the update throws, so the panel's alias field shows the model again.
            panel.updating = false;
        }
    }
}
