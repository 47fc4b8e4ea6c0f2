/*
 * Menu action "Bring one up" that hands the current selection to the editor's bringForward; it
 * reports itself enabled at all times.
 */
package unnamed;

/**
 * Command for bringing the selection one level up.
 * 
 */
final class BringOneUpAction extends javax.swing.AbstractAction
{
    private ScreenEditor editor;

    public BringOneUpAction(ScreenEditor editor)
    {
        super("Bring one up");
        this.editor = editor;
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        this.editor.bringForward();
    }
    
    /**
     * Enabled even with nothing selected, so the editor is called whatever the selection holds.
     */
    public final boolean isEnabled()
    {
        return true;
    }
}
