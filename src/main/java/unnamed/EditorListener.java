package unnamed;

/**
 * A listener for the editor overlays to use to notify of selections.
 */
public interface EditorListener
{
    /**
     * Notify that the item was selected.
     * @param item
     */
    public void selectItem(CopyRectangle item);
    
    
    /**
     * Send the applyTransform to anything selected.
     * @param m00
     * @param m01
     * @param m10
     * @param m11
     * @param m02
     * @param m12
     */
    public void applyTransform(double m00,
                                       double m01,
                                       double m10,
                                       double m11,
                                       double m02,
                                       double m12);
    
    
    /**
     * All transforms between beginChange and endChange should be considered
     * one change.
     */
    public void beginChange();
    /**
     * Ends the group started by beginChange; calls should come in pairs.
     */
    public void endChange();
    
    
    /**
     * Force a component to be placed specifically at a location.  
     * 
     * @param component
     * @param centerx
     * @param centery
     */
    public void placeComponent(java.awt.Component component, int centerx, int centery);
    
    /**
     * Insert a component.
     * 
     * @param component
     * @param fraction
     * @param numberDropped
     */
    public void insertComponent(java.awt.Component component, NormalizedPoint fraction, 
                                       int numberDropped);
    
    /**
     * Mark as having modifications or not.
     * @param value
     */
    public void setModified(boolean value);

}
