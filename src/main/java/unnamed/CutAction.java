/*
 * Menu action "Cut" that asks the editor to cut the selection, and enables itself only while the
 * editor is editable and at least one control is selected.
 */
package unnamed;

/**
 * Command for cutting controls.
 * 
 */
final class CutAction extends javax.swing.AbstractAction
{
    private ScreenEditor editor;

    public CutAction(ScreenEditor editor)
    {
        super("Cut");
        this.editor = editor;
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        this.editor.cutSelection();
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
