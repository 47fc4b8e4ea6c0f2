package com.selrimex.mt.jni;

/**
 * Codes equal ordinals. Each constant carries a display label and a user-facing description of
 * what happens when the route is missing or already exists.
 */
public enum MTAMIDIRouterJNI$TypeOut
{
  outAdd(0, "Add Route", "Add a MIDI route with the given source and destination MIDI ports. If such a route already exists, this outgoing action does nothing."),
  outRemove(1, "Remove Route", "Remove the MIDI route identified by the given source and destination MIDI ports. If such a MIDI route does not exist, this outgoing action does nothing."),
  outEnable(2, "Enable Route", "Enable the MIDI route identified by the given source and destination MIDI ports. If such a MIDI route does not exist, this outgoing action does nothing."),
  
  outDisable(3, "Disable Route", "Disable the MIDI route identified by the given source and destination MIDI ports. If such a MIDI route does not exist, this outgoing action does nothing.");
  
  public final int code;
  
  /**
   * count is declared further down, but the static initializer still assigns it because it is a
   * static final field of this enum.
   */
  static
  {
    count = values().length;
  }
  
  private MTAMIDIRouterJNI$TypeOut(int code, String label, String description)
  {
    this.code = code;this.label = label;this.description = description;
  }
  
  private String label;
  public final String description;
  public static final int count;
  
  @Override
  public final String toString()
  {
    return this.label;
  }
}
