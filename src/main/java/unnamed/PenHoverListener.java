package unnamed;

import java.awt.event.MouseEvent;

/**
 * Refresh listeners of the preview panel that implement this interface are told when the mouse
 * enters a control view.
 */
public interface PenHoverListener extends ScreenRefreshListener {
    
    /**
     * Called when the mouse enters one of the control views of the
     * pen preview panel.
     */
    void onHover( MouseEvent e );
}
