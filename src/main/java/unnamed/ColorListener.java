package unnamed;

/** Receives colour change notifications. */
public interface ColorListener
{
  /** Sets the entry at the given index to the specified RGB colour. */
  void setColorAt(int index, double r, double g, double b);
}
