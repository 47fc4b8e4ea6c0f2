/*
 * Paper size entry labeled "Custom..." that takes its width and height from the print setup panel
 * each time it is laid out. It uses a zero offset and then runs the base layout.
 */
package unnamed;

import java.awt.Component;
import java.awt.print.PageFormat;

/**
 * Custom-specified paper size
 */
public final class CustomPaperSize extends PrintItem 
{

    public CustomPaperSize()
    {
        super( "Custom..." );
    }

    /**
     * Get custom size from controller
     */
    @Override
    final protected void layout( Component render, PageFormat forFormat, PagePlacer placer )
    {
        // all in inches
        offsetX = 0;
        offsetY = 0;
        // The placer must be a PrintSetupPanel, or this cast throws ClassCastException.
        width = ( (PrintSetupPanel)placer ).getCustomWidth();
        height = ( (PrintSetupPanel)placer ).getCustomHeight();
        super.layout( render, forFormat, placer );
    }
}
