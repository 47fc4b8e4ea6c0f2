/*
 * Lists the tablet menu commands; each index equals its ordinal, used for array lookup.
 */
package unnamed;

public enum TabletAction {
    captureAllTablets, releaseAllTablets, viewVisualizer, tabletMapping, ignore;

    public static final int count = values().length;
    public final int index;

    private TabletAction() {
        this.index = this.ordinal();
    }
}
