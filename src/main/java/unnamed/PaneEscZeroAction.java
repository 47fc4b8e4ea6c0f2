/*
 * Key action that stores Integer 0, JOptionPane's OK_OPTION, as the pane's value; registerKeys
 * binds it to okKey for error dialogs.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class PaneEscZeroAction implements ActionListener {

    private JOptionPane pane;

    PaneEscZeroAction(DialogHelper helper, JOptionPane pan) {
        this.pane = pan;
    }

    @Override
	public void actionPerformed(ActionEvent arg0) {
        pane.setValue(new Integer(0));
    }
}
