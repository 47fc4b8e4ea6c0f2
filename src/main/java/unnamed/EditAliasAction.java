/*
 * Key action bound to F2 that calls editAlias, which acts only on a selected alias.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EditAliasAction extends AbstractAction {
    private AliasPanel2 panel;

    EditAliasAction(AliasPanel2 panel) {
        super();
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        panel.editAlias();
    }

}
