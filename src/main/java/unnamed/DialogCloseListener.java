/*
 * Handles the window's close box by closing the dialog; okPressed keeps the false it was reset to
 * before showing, so this counts as Cancel.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogCloseListener extends WindowAdapter
{
    private MidiAliasDialog dialog;

    DialogCloseListener(MidiAliasDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void windowClosing(WindowEvent event)
    {
        dialog.close();
    }
}
