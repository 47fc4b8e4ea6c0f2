package unnamed;

/**
 * Command for taking the existing controls on the screen and realigning 
 * them as per the current grid's size info.
 * 
 */
final class AlignSizeAction extends javax.swing.AbstractAction
{
    private ScreenEditor editor;

    public AlignSizeAction(ScreenEditor editor)
    {
        // Always enabled; snapSizeToGrid is called whatever the selection is.
        super("Align Size to Grid");
        this.editor = editor;
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        this.editor.snapSizeToGrid();
    }
    
    public final boolean isEnabled()
    {
        return true;
    }
}
