/*
 * Hands the print system a one-page document that draws the print setup's screen component. The
 * component is sized and positioned by the print item selected in the print setup panel, and the
 * page format comes from that same panel.
 */
package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

/**
 * Prints the selected screen of the visualizer as a single page.
 */
public final class ScreenPageable implements Pageable, Printable {
    private PrintSetup owner;

    public ScreenPageable(PrintSetup setup) {
        this.owner = setup;
    }

    @Override
    public final int print(Graphics graphics, PageFormat pf, int pageIndex) {
        // Only page index 0 exists.
        if (pageIndex > 0)
            return NO_SUCH_PAGE;

        Graphics2D g2 = ((Graphics2D) graphics);
        Component screen = owner.screenPrinter;
        PrintItem screenSize = owner.printSession.getSelectedScreen();
        // Layout runs again against the page format given for this page, with the panel as placer,
        // so the centering offsets match that page.
        screenSize.layout(screen, pf, owner.printSession);

        // The graphics already match the page orientation, also for reverse landscape.
        g2.translate(
                pf.getImageableX() + screenSize.offsetX * 72,
                pf.getImageableY() + screenSize.offsetY * 72);

        // The component is resized to 800 pixels wide with the item's aspect ratio and told it was
        // resized so it can lay itself out. A 6.5 x 4 inch item gives 800 x 492.
        double baseWidth = 800;
        screen.setSize((int)baseWidth,
                (int)(baseWidth * screenSize.getScaledHeight() / screenSize.getScaledWidth()));

        if (screen instanceof ComponentListener)
            ((ComponentListener) screen).componentResized(null);

        // The scale maps pixels to points, so 6.5 inches at 72 points over 800 pixels gives 0.585.
        double pointsPerPixelX = screenSize.getScaledWidth() * 72 / screen.getWidth();
        double pointsPerPixelY = screenSize.getScaledHeight() * 72 / screen.getHeight();

        g2.scale(pointsPerPixelX, pointsPerPixelY);
        screen.print(graphics);

        return PAGE_EXISTS;
    }

    @Override
    public final int getNumberOfPages() {
        return 1;
    }

    @Override
    public final PageFormat getPageFormat(int pageIndex) {
        // Every page index gets the panel's current page format.
        return owner.printSession.pageFormat;
    }

    @Override
    public final Printable getPrintable(int pageIndex) {
        return this;
    }
}
