/*
 * Escape-key action for the alias dialog: finish(false) records Cancel and closes it, so the
 * blocked show call returns false.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCancelListener implements ActionListener
{
    private MidiAliasDialog dialog;
    
    DialogCancelListener(MidiAliasDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public final void actionPerformed(ActionEvent event)
    {
        dialog.finish(false);
    }
}
