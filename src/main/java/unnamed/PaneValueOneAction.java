/*
 * Key action that stores Integer 1, JOptionPane's NO_OPTION, as the pane's value; registerKeys
 * binds it to secondKey for yes/no/cancel dialogs.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class PaneValueOneAction implements ActionListener {

    private JOptionPane pane;

    PaneValueOneAction(DialogHelper helper, JOptionPane pan) {
        this.pane = pan;
    }

    @Override
	public void actionPerformed(ActionEvent arg0) {
        pane.setValue(new Integer(1));
    }
}
