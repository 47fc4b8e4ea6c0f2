/*
 * Action bound to the space key in the preset table; it toggles the active state of the first
 * selected preset row.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ToggleActiveAction2 extends AbstractAction {
    private PresetTable owner;

    ToggleActiveAction2(PresetTable presetTable) {
        super();
        this.owner = presetTable;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        owner.activateRow(-1);
    }
}
