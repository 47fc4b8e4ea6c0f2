/*
 * Menu action "Send to Back" that hands the current selection to the editor's sendToBack; it
 * reports itself enabled at all times.
 */
package unnamed;

/**
 * Command for sending the selection to the back.
 * 
 */
final class SendToBackAction extends javax.swing.AbstractAction
{
    private ScreenEditor editor;

    public SendToBackAction(ScreenEditor editor)
    {
        super("Send to Back");
        this.editor = editor;
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        this.editor.sendToBack();
    }
    
    /**
     * Enabled even with nothing selected, so the editor is called whatever the selection holds.
     */
    public final boolean isEnabled()
    {
        return true;
    }
}
