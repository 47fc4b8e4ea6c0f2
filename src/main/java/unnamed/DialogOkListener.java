/*
 * Enter-key action for the alias dialog: finish(true) records OK and closes it, so the blocked
 * show call returns true.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogOkListener implements ActionListener
{
    private MidiAliasDialog dialog;
    
    DialogOkListener(MidiAliasDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        dialog.finish(true);
    }
}
