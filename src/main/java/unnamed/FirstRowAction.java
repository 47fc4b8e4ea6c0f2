/*
 * On macOS, Home selects only row 0 and scrolls it into view.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class FirstRowAction extends AbstractAction {
    private NavigationTable table;

    FirstRowAction(NavigationTable table) {
        super();
        this.table = table;
    }

    public final void actionPerformed(ActionEvent e) {
        table.selectFirstRow(false);
    }

}
