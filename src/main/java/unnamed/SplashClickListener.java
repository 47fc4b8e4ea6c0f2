/*
 * Closes the splash on any mouse press, skipping the delayed close path, and consumes the event.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SplashClickListener extends MouseAdapter
{
    private SplashWindow splash;

    SplashClickListener(SplashWindow splash)
    {
        super();
        this.splash = splash;
    }

    public final void mousePressed(MouseEvent ev)
    {
        splash.close();
        ev.consume();
    }

}
