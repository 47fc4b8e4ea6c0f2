/*
 * Menu action that sets the editor's grid spacing to the X and Y values it was built with and
 * marks itself selected.
 */
package unnamed;

import javax.swing.AbstractAction;

/**
 * The Action object for choosing a grid size.
 * 
 */
final class ZoomAction extends javax.swing.AbstractAction
{
    private ScreenEditor editor;
    private double scaleX;
    private double scaleY;
    
    public ZoomAction(ScreenEditor editor, double scaleX, double scaleY, String title)
    {
        super(title);
        this.editor = editor;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        
        GridScreenPanel panel = editor.applySelection();
        // Starts selected when the panel's current horizontal spacing equals this action's X
        // value; the Y value is not compared.
        this.putValue(AbstractAction.SELECTED_KEY, panel.gridSpacingX == scaleX);
        
    }

    public void actionPerformed(java.awt.event.ActionEvent e)
    {
        this.editor.setGridSize(scaleX, scaleY);
        // Marks this action selected after the grid size is applied.
        this.putValue(AbstractAction.SELECTED_KEY, true);
    }
    
    public final boolean isEnabled()
    {
        return true;
    }
}
