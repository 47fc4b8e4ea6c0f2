package unnamed;

import com.selrimex.mt.swing.MidiTranslator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Small helper class to set inner action listener for header panel.
 */
final class CloseSidebarListener implements ActionListener {
	/**
	 * The header panel owning the close button.
	 */
	private HeaderPanel panel;

	/**
	 * Constructs a new listener.
	 * 
	 * @param panel
	 */
	CloseSidebarListener(HeaderPanel panel) {
		this.panel = panel;
	}

	/**
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		// The panel passed in is not used; the click always hides the sidebar of the main frame.
		MidiTranslator.requireMainFrame().setSidePanelOpen(false);
	}
}
