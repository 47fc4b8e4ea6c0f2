/*
 * Runnable that refreshes the given panel's aliases; MidiThruPanel queues it through
 * SwingUtilities.invokeLater.
 */
package unnamed;

final class AliasRefreshTask implements Runnable {

	private MidiThruPanel panel; 

	
	AliasRefreshTask(MidiThruPanel midiThruPanel) {
		this.panel = midiThruPanel;
	}
	
	
	@Override
	public final void run() {
		panel.refreshAliases();
	}

	
}
