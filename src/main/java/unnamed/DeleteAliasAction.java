/*
 * Key action for Delete and Backspace. It calls the panel's deleteAlias, which asks for
 * confirmation first.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteAliasAction extends AbstractAction {
    private AliasPanel2 panel;

    DeleteAliasAction(AliasPanel2 panel) {
        super();
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        panel.deleteAlias();
    }

}
