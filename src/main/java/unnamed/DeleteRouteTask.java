/*
 * Runs on the event dispatch thread once the panel queues it. After the user confirms, it deletes
 * the selected route, removes it from the panel's list and tells every listener. It then selects a
 * neighbouring route.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI;

final class DeleteRouteTask implements Runnable
{
    private RouterPanel panel;

    DeleteRouteTask(RouterPanel panel)
    {
        this.panel = panel;
    }

    public final void run()
    {
        if ( DialogHelper.askConfirm("Do you really want to delete this MIDI route?") ) {
            if (panel.selectedRoute != null && panel.selectedRoute.delete()) {
                // The index is read before removal, so the route that moves into that slot (the
                // former next one) becomes the new selection. If the last route was deleted, the
                // index is clamped to the new last entry.
                int index = panel.routes.indexOf(panel.selectedRoute);
                panel.routes.remove(panel.selectedRoute);
                for (java.util.Iterator i = panel.routeListeners.iterator(); i.hasNext();) {
                    RouteListener l = (RouteListener) i.next();
                    l.onRouteDeleted(panel.selectedRoute);
                }
                MIDI.Route selectedRoute = null;
                if (panel.routes.size()>0) {
                    if (index >= panel.routes.size()) {
                        index = panel.routes.size()-1;
                    } else if (index < 0) {
                        index = 0;
                    }
                    selectedRoute = (MIDI.Route) panel.routes.get(index);
                }
                panel.selectRoute(selectedRoute);
            }
        }
    }
}
