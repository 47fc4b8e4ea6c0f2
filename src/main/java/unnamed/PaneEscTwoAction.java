/*
 * Key action that stores Integer 2, JOptionPane's CANCEL_OPTION, as the pane's value; registerKeys
 * binds it to thirdKey for error dialogs.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class PaneEscTwoAction implements ActionListener {

    private JOptionPane pane;

    PaneEscTwoAction(DialogHelper helper, JOptionPane pan) {
        this.pane = pan;
    }

    @Override
	public void actionPerformed(ActionEvent arg0) {
        pane.setValue(new Integer(2));
    }
}
