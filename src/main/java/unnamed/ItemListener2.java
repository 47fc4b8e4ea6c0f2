package unnamed;

/** Callback for item enable, change and removal events. */
public interface ItemListener2
{
  /** Sets the enabled state of an item. */
  void setEnabledAt(int main, int arrayIndex, boolean enabled);

  /** Called when an item has changed. */
  void onItemChanged(int valueID, int value, PenType penType);

  /** Called when an item was removed. */
  void onRemove(int i);
}
