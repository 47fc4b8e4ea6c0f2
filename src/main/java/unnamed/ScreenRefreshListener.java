/*
 * Callback that ScreenPanel invokes after a reset or a screen rename.
 */
package unnamed;

public interface ScreenRefreshListener {
   void refresh();
}
