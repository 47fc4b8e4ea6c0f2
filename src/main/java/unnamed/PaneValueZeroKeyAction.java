/*
 * Key action that stores Integer 0, JOptionPane's YES_OPTION, as the pane's value; registerKeys
 * binds it to firstKey for yes/no/cancel dialogs.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class PaneValueZeroKeyAction implements ActionListener {

    private JOptionPane pane;

    PaneValueZeroKeyAction(DialogHelper helper, JOptionPane pan) {
        this.pane = pan;
    }

    @Override
	public void actionPerformed(ActionEvent arg0) {
        pane.setValue(new Integer(0));
    }
}
