/*
 * Menu action "Pick Color" that calls the editor's pickColorFromSelection; it is enabled only
 * while the editor is editable and exactly one control is selected, so the color source is one
 * control.
 */
package unnamed;

/**
 * Command for picking a color.
 * 
 */
final class PickColorAction extends javax.swing.AbstractAction
{
    private ScreenEditor editor;

    public PickColorAction(ScreenEditor editor)
    {
        super("Pick Color");
        this.editor = editor;
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        this.editor.pickColorFromSelection();
    }
    
    public final boolean isEnabled()
    {
        if (this.editor.isEditable() && this.editor.applySelection().getSelectionCount() == 1)
            return true;
        else
            return false;
    }
}
