/*
 * Key action bound to C that calls the owning AliasPanel2's configureDevice, which runs its own
 * checks.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ConfigureAction extends AbstractAction {
    private AliasPanel2 panel;

    ConfigureAction(AliasPanel2 panel) {
        super();
        this.panel = panel;
    }

    public final void actionPerformed(ActionEvent e) {
        panel.configureDevice();
    }

}
