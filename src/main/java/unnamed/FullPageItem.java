/*
 * A print size that fills the page's imageable area at scale 1, with sizes in inches.
 */
package unnamed;

import java.awt.Component;
import java.awt.print.PageFormat;

public final class FullPageItem extends PrintItem {
    public FullPageItem() {
        super("Full Page");
    }

    @Override
    protected final void layout(Component renderer, PageFormat pf, PagePlacer placer) {
        offsetX = 0;
        offsetY = 0;
        // Points become inches by dividing by 72, so 468 points give 6.5. No placer is called, so
        // the offsets stay zero.
        width = pf.getImageableWidth() / 72.0;
        height = pf.getImageableHeight() / 72.0;
        scale = 1;
    }
}
