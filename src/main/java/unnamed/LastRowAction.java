/*
 * On macOS, End selects only the last row and scrolls it into view.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class LastRowAction extends AbstractAction {
    private NavigationTable table;

    LastRowAction(NavigationTable table) {
        super();
        this.table = table;
    }

    public final void actionPerformed(ActionEvent e) {
        table.selectLastRow(false);
    }

}
