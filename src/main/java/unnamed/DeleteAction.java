/*
 * Swing key action that asks the routing panel to delete its currently selected route.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteAction extends AbstractAction
{
    private RouterPanel panel;

    DeleteAction( RouterPanel panel, String name )
    {
        super(name);
        this.panel = panel;
    }

    public final void actionPerformed( ActionEvent event )
    {
        panel.deleteSelectedRoute();
    }
}
