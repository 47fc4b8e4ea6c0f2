/*
 * Re-issues each click, press, release, enter and exit from the embedded text field as a new event
 * whose source is the owning panel, then dispatches it there, so the panel's mouse handling also
 * sees them. Coordinates are copied unchanged, which matches because the panel sizes the field to
 * its own bounds at (0,0).
 */
package unnamed;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class ForwardingMouseListener implements MouseListener {

    private TextFieldPanel target;

    ForwardingMouseListener(TextFieldPanel target) {
        this.target = target;
    }

    private void forward(MouseEvent event) {
        Point point = event.getPoint();
        MouseEvent newEvent = new MouseEvent(this.target, event.getID(), event.getWhen(), event.getModifiersEx(), point.x, point.y, event.getClickCount(), event.isPopupTrigger(), event.getButton());
        this.target.dispatchEvent(newEvent);
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        this.forward(event);
    }

    @Override
    public final void mousePressed(MouseEvent event) {
        this.forward(event);
    }

    @Override
    public final void mouseReleased(MouseEvent event) {
        this.forward(event);
    }

    @Override
    public final void mouseEntered(MouseEvent event) {
        this.forward(event);
    }

    @Override
    public final void mouseExited(MouseEvent event) {
        this.forward(event);
    }
}
