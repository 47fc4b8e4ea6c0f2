/*
 * Menu action "Copy" that asks the editor to copy the selection, and enables itself only while the
 * editor is editable and at least one control is selected.
 */
package unnamed;

/**
 * Command for copying controls
 * 
 */
final class CopyAction extends javax.swing.AbstractAction
{
    private ScreenEditor editor;

    public CopyAction(ScreenEditor editor)
    {
        super("Copy");
        this.editor = editor;
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        this.editor.copySelection();
    }
    
    public final boolean isEnabled()
    {
        // Both the editable check and the selection count are read on every query, so the menu
        // item follows the editor's live state.
        if (this.editor.isEditable() && this.editor.applySelection().getSelectionCount() > 0)
            return true;
        else
            return false;
    }
}
