package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Passes a key event to a target object.
 */
final class KeyForwarder implements KeyListener {
    /** The target object. */
    private SelectionPanel target;

    /**
     * Constructor.
     * 
     * @param t
     *            The target object.
     */
    KeyForwarder(SelectionPanel t) {
        target = t;
    }

    /**
     * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
     */
    public final void keyPressed(KeyEvent e) {
        // Key events on any control view are handed to the panel, so keyboard handling works
        // whichever view has focus.
        target.processKeyEvent(e);
    }

    /**
     * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
     */
    public final void keyReleased(KeyEvent e) {
        target.processKeyEvent(e);
    }

    /**
     * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
     */
    public final void keyTyped(KeyEvent e) {
        target.processKeyEvent(e);
    }
}
