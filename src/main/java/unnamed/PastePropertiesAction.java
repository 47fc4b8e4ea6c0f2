/*
 * Menu action "Paste Properties" that calls the editor's checkClipboard, enabled only when the
 * editor is editable, exactly one control is selected and the clipboard holds controls.
 */
package unnamed;

import com.selrimex.mt.swing.screens.editor.ClipboardTransferScreenControl;

/**
 * Command for pasting control properties
 * 
 */
final class PastePropertiesAction extends javax.swing.AbstractAction
{
    private ScreenEditor editor;

    public PastePropertiesAction(ScreenEditor editor)
    {
        super("Paste Properties");
        this.editor = editor;
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        this.editor.checkClipboard();
    }
    
    public final boolean isEnabled()
    {
        if (this.editor.isEditable() && this.editor.applySelection().getSelectionCount() == 1)
        {
        	// A clipboard probe that throws counts as an empty clipboard and disables the item.
        	try
	    	{
		        return ClipboardTransferScreenControl.hasControlsOnClipboard();
	    	}
	    	catch (Exception ex)
	    	{
	    		return false;
	    	}
        }
    	else
            return false;
    }
}
