package unnamed;

/** Callback for selection state changes. */
public interface SelectionListener
{
  /** Called when a flag state changes for an item. */
  void setFlag(int index, boolean enabled);

  /** Resets the selection. */
  void reset();

  /**
   * Called when an item is selected.
   * @param id the selected item
   */
  void select(int id);
}
