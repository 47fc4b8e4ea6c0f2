/*
 * Packs the dialog again when its window first opens, after ComponentUtils.packOnOpen has already
 * packed it.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

final class PackOnOpenListener extends WindowAdapter {

	PackOnOpenListener( JDialog dialog ) {
		this.dialog = dialog;
	}

	public final void windowOpened( WindowEvent e ) {
		dialog.pack();
	}

	private JDialog dialog;

}
