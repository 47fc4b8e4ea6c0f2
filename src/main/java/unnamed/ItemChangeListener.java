/*
 * Callbacks for an InputModel item being added, removed or changed.
 */
package unnamed;

public interface ItemChangeListener {
    void onItemAdded(final InputModel item);
    void onItemRemoved(final InputModel item);
    void onItemChanged(final InputModel item);
}
