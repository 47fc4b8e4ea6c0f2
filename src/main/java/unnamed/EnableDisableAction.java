/*
 * Toggles the disabled flag of the panel's selected route and does nothing when no route is
 * selected; the panel then notifies its listeners.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EnableDisableAction extends AbstractAction
{
    private RouterPanel panel;

    EnableDisableAction( RouterPanel panel, String name )
    {
        super(name);
        this.panel = panel;
    }

    public final void actionPerformed( ActionEvent event )
    {
        if (panel.selectedRoute != null) {
            panel.setSelectedDisabled(!panel.selectedRoute.isDisabled());
        }
    }
}
