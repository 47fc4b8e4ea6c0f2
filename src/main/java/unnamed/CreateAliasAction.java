/*
 * Key action bound to N that calls createAlias with null, so the dialog is seeded from the
 * selected row.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CreateAliasAction extends AbstractAction {
    private AliasPanel2 panel;

    CreateAliasAction(AliasPanel2 panel) {
        super();
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        panel.createAlias(null);
    }

}
