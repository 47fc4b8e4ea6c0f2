/*
 * Single callback that EventDispatcher calls for refresh events with subcode 0.
 */
package unnamed;

public interface RefreshListener {
    public void onRefresh();
}
