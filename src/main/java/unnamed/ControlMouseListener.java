package unnamed;

import java.awt.event.MouseEvent;

/**
 * An editor listener that also receives raw mouse activity from GridScreenPanel.
 */
public interface ControlMouseListener extends SelectionListener2
{
    /**
     * Mouse event on a highlighted screen control, dispatched to listeners
     * 
     * @param view a {@link ScreenControlView}
     * @param e a {@link MouseEvent}
     */
    public void onControlMouse( ScreenControlView view, MouseEvent e );
    /**
     * When panel mouse pressed, dispatch to listeners
     * 
     * @param e a {@link MouseEvent} from the panel
     */
    public void onMousePressed( MouseEvent e );
}
