/*
 * Menu action that lets the user choose a background image file for the selected screen, opening
 * the chooser at the current image, and marks unsaved changes only when a different file is
 * chosen.
 */
package unnamed;

/**
 * Command for changing the background image of the screen.
 *
 */
final class SelectBackgroundImageAction extends javax.swing.AbstractAction
{
    private ScreenEditor editor;

    public SelectBackgroundImageAction(ScreenEditor editor)
    {
        super("Select Background Image...");
        this.editor = editor;
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
       com.selrimex.mt.jni.screens.Screen screen = this.editor.getSelectedScreen();
       if (screen == null)
        return;
       
       String currentFile = screen.getBackgroundImage();
       String newFile = FileChooserUtil.chooseFile(currentFile);
       // A null result or the same path as before leaves the screen untouched and sets no unsaved
       // flag.
       if (newFile != null && !newFile.equals(screen.getBackgroundImage()))
       {
           screen.setBackgroundImage(newFile, true);
           EditState.getInstance().setUnsavedChanges(true);
       }
    }
    
    public final boolean isEnabled()
    {
        // Needs only a selected screen; having no current image is allowed.
        if (this.editor.getSelectedScreen() != null)
            return true;
        else
            return false;
    }
}
