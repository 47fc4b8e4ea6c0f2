/*
 * A Swing action carrying a command index and a handler; firing it passes the action to the
 * handler, which reads actionIndex to choose what to do.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class TranslatorAction extends AbstractAction {
    private MenuActionHandler handler;
    int actionIndex;

    public TranslatorAction(final MenuActionHandler handler, final int actionIndex, final String name, final Icon icon, final String desc, final KeyStroke shortcut) {
        super(name, icon);
        this.handler = handler;
        this.actionIndex = actionIndex;
        // These keys are Swing's tooltip and accelerator keys.
        this.putValue("ShortDescription", desc);
        this.putValue("AcceleratorKey", shortcut);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (this.handler != null) {
            this.handler.performAction(this, e);
        }
    }

    public JMenuItem createMenuItem() {
        final JMenuItem menuItem = new JMenuItem(this);
        // Cleared so menu items show text only, even for actions that have an icon.
        menuItem.setIcon(null);
        return menuItem;
    }
}
