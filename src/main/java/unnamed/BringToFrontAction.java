/*
 * Menu action "Bring to Front" that hands the current selection to the editor's bringToFront; it
 * reports itself enabled at all times.
 */
package unnamed;

/**
 * Command for bringing the selection to the front.
 * 
 */
final class BringToFrontAction extends javax.swing.AbstractAction
{
    private ScreenEditor editor;

    public BringToFrontAction(ScreenEditor editor)
    {
        super("Bring to Front");
        this.editor = editor;
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        this.editor.bringToFront();
    }
    
    /**
     * Enabled even with nothing selected, so the editor is called whatever the selection holds.
     */
    public final boolean isEnabled()
    {
        return true;
    }
}
