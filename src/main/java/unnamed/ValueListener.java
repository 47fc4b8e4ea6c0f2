package unnamed;

/**
 * Receives value events made of an id, a string and a number.
 */
public interface ValueListener
{
  /**
   * Called with a value event.
   *
   * @param valueID identifier of the value
   * @param anotherValue string part of the event
   * @param aValue numeric part of the event
   */
  void onEvent(int valueID, String anotherValue, int aValue);
}
