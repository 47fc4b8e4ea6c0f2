/*
 * Moves the panel's selection to the following route, wrapping from the last route to the first.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class NextAction extends AbstractAction
{
    private RouterPanel panel;

    NextAction( RouterPanel panel, String name )
    {
        super(name);
        this.panel = panel;
    }

    public final void actionPerformed( ActionEvent event )
    {
        if (panel.routes.size()>0) {
            // With no selection, indexOf gives -1, so index becomes 0 and the first route is
            // chosen. From index 2 of 3, it wraps to 0.
            int index = panel.routes.indexOf(panel.selectedRoute) + 1;
            if (index >= panel.routes.size()) {
                index = 0;
            }
            panel.selectRoute((MIDI.Route)panel.routes.get(index));
        }
    }
}
