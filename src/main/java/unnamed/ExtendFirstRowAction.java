/*
 * On macOS, Shift+Home adds rows 0 through the lead row to the selection, with the lead set at row
 * 0.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExtendFirstRowAction extends AbstractAction {
    private NavigationTable table;

    ExtendFirstRowAction(NavigationTable table) {
        super();
        this.table = table;
    }

    public final void actionPerformed(ActionEvent e) {
        table.selectFirstRow(true);
    }

}
