/*
 * A 7 by 7 pixel component holding one ResizeDirection and showing that direction's cursor. It
 * paints a filled square while its parent holds focus and only an outline, using the overlay's
 * shared stroke, otherwise.
 */
package unnamed;

/**
 * The visual indicator used to show draggable objects.
 * 
 */
final class ResizeHandle extends javax.swing.JComponent
{
    ResizeDirection direction;
    public ResizeHandle(ResizeDirection iOrientation)
    {
        direction = iOrientation;
        this.setOpaque(true);
        this.setSize(7,7);
        this.setCursor(iOrientation.cursor);
        this.setForeground(java.awt.Color.black);
    }

    
    public final void paint(java.awt.Graphics g)
    {
        if (this.getParent() != null && this.getParent().isFocusOwner())
        {
            g.setColor(this.getForeground());
            g.fillRect(0,0, this.getWidth(), this.getHeight());
        }
        else
        {
            g.setColor(this.getForeground());
            ((java.awt.Graphics2D)g).setStroke(ResizeOverlay.outlineStroke);
        
            // The full stroke width serves as the inset; with a stroke width of 1 the call becomes
            // drawRect(0, 0, 6, 6), which covers the whole 7 by 7 area.
            int halfWidth = (int)(ResizeOverlay.outlineStroke.getLineWidth());
            int halfHeight = (int)(ResizeOverlay.outlineStroke.getLineWidth());
            g.drawRect(halfWidth-1, halfHeight-1, this.getWidth()-halfWidth, this.getHeight()-halfHeight);
        }
    }
}
