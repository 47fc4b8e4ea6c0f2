/*
 * Menu action "Select All" that selects every control through the editor's selection panel,
 * enabled only when a screen is selected and it holds at least one control.
 */
package unnamed;

/**
 * Command for selecting all controls on screen.
 * 
 */
final class SelectAllAction extends javax.swing.AbstractAction
{
    private ScreenEditor editor;

    public SelectAllAction(ScreenEditor editor)
    {
        super("Select All");
        this.editor = editor;
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        this.editor.applySelection().setAllSelected(true, true);
    }
    
    public final boolean isEnabled()
    {
        if (this.editor.getSelectedScreen() != null &&
            this.editor.getSelectedScreen().getControlCount() > 0)
            return true;
        else
            return false;
    }
}
