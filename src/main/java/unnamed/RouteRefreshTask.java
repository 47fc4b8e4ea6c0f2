/*
 * Runnable that re-fetches the MIDI route list, gives it to the panel's route table and resyncs
 * the route controls; MidiThruPanel.onRefresh queues it with invokeLater.
 */
package unnamed;

import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MIDI.Route;
import com.selrimex.mt.swing.Constants;

import java.util.List;

final class RouteRefreshTask implements Runnable {

	private MidiThruPanel panel; 

	
	RouteRefreshTask(MidiThruPanel midiThruPanel) {
		this.panel = midiThruPanel;
	}
	
	
	@Override
	public final void run() {
		Constants.logDebug(panel.getClass(), "refreshRoutes");
		
		List<Route> routeList = MIDI.getRouteList();
		panel.getRouteTable().setRoutes(routeList);
		panel.updateRouteView();
	}

	
}
