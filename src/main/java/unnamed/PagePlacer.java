/*
 * Callback that a print item's layout uses to position the item on a page.
 */
package unnamed;

import java.awt.Component;
import java.awt.print.PageFormat;

public interface PagePlacer {
    public void place(PrintItem item, Component renderer, PageFormat page);
}
