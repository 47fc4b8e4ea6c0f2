/*
 * Key action that stores Integer 0 as the pane's value, which getOptionResult returns unchanged;
 * registerKeys binds it to okKey for DEFAULT_OPTION dialogs.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class PaneValueZeroAction implements ActionListener {

    private JOptionPane pane;

    PaneValueZeroAction(DialogHelper helper, JOptionPane pan) {
        this.pane = pan;
    }

    @Override
	public void actionPerformed(ActionEvent arg0) {
        pane.setValue(new Integer(0));
    }
}
