/*
 * Moves the panel's selection to the preceding route, wrapping from the first route to the last.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PreviousAction extends AbstractAction
{
    private RouterPanel panel;

    PreviousAction( RouterPanel panel, String name )
    {
        super(name);
        this.panel = panel;
    }

    public final void actionPerformed( ActionEvent event )
    {
        if (panel.routes.size()>0) {
            // With no selection, indexOf gives -1, so index is -2 and jumps to the last route.
            // From index 0 of 3, it wraps to 2.
            int index = panel.routes.indexOf(panel.selectedRoute) - 1;
            if (index < 0) {
                index = panel.routes.size()-1;
            }
            panel.selectRoute((MIDI.Route)panel.routes.get(index));
        }
    }
}
