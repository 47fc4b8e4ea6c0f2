/*
 * Menu action that clears the selected screen's background image by setting it to an empty string,
 * then flags the shared edit state as having unsaved changes.
 */
package unnamed;

/**
 * Command for removing the background image from the screen.
 *
 */
final class RemoveBackgroundImageAction extends javax.swing.AbstractAction
{
    private ScreenEditor editor;

    public RemoveBackgroundImageAction(ScreenEditor editor)
    {
        super("Remove Background Image");
        this.editor = editor;
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
       com.selrimex.mt.jni.screens.Screen screen = this.editor.getSelectedScreen();
       String image;
       
       // The assignment inside the condition reads the image once; nothing changes and nothing is
       // marked unsaved when no screen is selected or the image is already null or empty.
       if (screen != null && (image = screen.getBackgroundImage()) != null && image.length() > 0)
       {
         screen.setBackgroundImage("", true);
         EditState.getInstance().setUnsavedChanges(true);
       }
    }
    
    public final boolean isEnabled()
    {
        // Same three conditions as the action itself, so the item is disabled exactly when the
        // action would do nothing.
        if (this.editor.getSelectedScreen() != null && this.editor.getSelectedScreen().getBackgroundImage() != null
            && this.editor.getSelectedScreen().getBackgroundImage().length() > 0)
            return true;
        else
            return false;
    }
}
