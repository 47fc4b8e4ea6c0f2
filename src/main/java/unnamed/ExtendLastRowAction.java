/*
 * On macOS, Shift+End adds rows from the lead row through the last row, with the lead moving to
 * the last row.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExtendLastRowAction extends AbstractAction {
    private NavigationTable table;

    ExtendLastRowAction(NavigationTable table) {
        super();
        this.table = table;
    }

    public final void actionPerformed(ActionEvent e) {
        table.selectLastRow(true);
    }

}
