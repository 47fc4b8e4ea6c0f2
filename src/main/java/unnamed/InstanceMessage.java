package unnamed;

/**
 * Messages between application instances.
 */
public enum InstanceMessage
{
  /**
   * Entries are indexed by ordinal; count gives the array size needed.
   */
  KeyCaptured,
  OtherInstanceStartedNoArgs;

  /** Number of entries. */
  static final int count = values().length;
}
