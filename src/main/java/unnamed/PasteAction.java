/*
 * Menu action "Paste" that asks the editor to paste controls; it is enabled whenever the clipboard
 * holds screen controls, whatever is selected.
 */
package unnamed;

import com.selrimex.mt.swing.screens.editor.ClipboardTransferScreenControl;

/**
 * Command for pasting controls in to the screen.
 * 
 */
final class PasteAction extends javax.swing.AbstractAction
{
    private ScreenEditor editor;

    public PasteAction(ScreenEditor editor)
    {
        super("Paste");
        this.editor = editor;
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        this.editor.pasteControls();
    }
    
    public final boolean isEnabled()
    {
    	// Any exception while probing the clipboard counts as nothing to paste, so the item is
    	// disabled instead of failing.
    	try
    	{
	        return ClipboardTransferScreenControl.hasControlsOnClipboard();
    	}
    	catch (Exception ex)
    	{
    		return false;
    	}
    }
}
