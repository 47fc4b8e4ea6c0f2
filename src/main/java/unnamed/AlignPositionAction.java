package unnamed;

/**
 * Command for taking the existing controls on the screen and realigning 
 * them as per the current grid info.
 * 
 */
final class AlignPositionAction extends javax.swing.AbstractAction
{
    private ScreenEditor editor;

    public AlignPositionAction(ScreenEditor editor)
    {
        // Always enabled; snapToGrid is called even when nothing is selected.
        super("Align Position to Grid");
        this.editor = editor;
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        this.editor.snapToGrid();
    }
    
    public final boolean isEnabled()
    {
        return true;
    }
}
