/*
 * Menu action "Delete" that calls the editor's deleteSelected with true, and enables itself only
 * while the editor is editable and at least one control is selected.
 */
package unnamed;

/**
 * Command for deleting controls
 * 
 */
final class DeleteAction2 extends javax.swing.AbstractAction
{
    private ScreenEditor editor;

    public DeleteAction2(ScreenEditor editor)
    {
        super("Delete");
        this.editor = editor;
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        this.editor.deleteSelected(true);
    }
    
    public final boolean isEnabled()
    {
        // Both conditions are read on every query, so the item tracks the editor's live state.
        if (this.editor.isEditable() && this.editor.applySelection().getSelectionCount() > 0)
            return true;
        else
            return false;
    }
}
