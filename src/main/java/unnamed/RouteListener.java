/*
 * Callbacks the routing panel fires when a route is selected, created, deleted or toggled.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI;

public interface RouteListener
{
    void onRouteSelected( MIDI.Route route );
    void onRouteCreated( MIDI.Route route );
    void onRouteDeleted( MIDI.Route route );
    void onRouteDisabledChanged( MIDI.Route route );
}
