/*
 * Menu action "Send one down" that hands the current selection to the editor's sendBackward; it
 * reports itself enabled at all times.
 */
package unnamed;

/**
 * Command for sending the selection one level down.
 * 
 */
final class SendOneDownAction extends javax.swing.AbstractAction
{
    private ScreenEditor editor;

    public SendOneDownAction(ScreenEditor editor)
    {
        super("Send one down");
        this.editor = editor;
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        this.editor.sendBackward();
    }
    
    /**
     * Enabled even with nothing selected, so the editor is called whatever the selection holds.
     */
    public final boolean isEnabled()
    {
        return true;
    }
}
