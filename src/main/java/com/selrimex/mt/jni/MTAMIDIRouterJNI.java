/*
 * Wraps a native MIDI routing action whose outgoing kinds add, remove, enable or disable a route
 * between a source and a destination port. init stores the handle that the instance getters pass
 * to native code to read the kind and both ports. The static setOutgoingAction writes them by
 * plugin, action and trigger IDs.
 */
package com.selrimex.mt.jni;

public class MTAMIDIRouterJNI extends TTransAction
{
  @Override
  public void init(int pluginID, int pluginAction, boolean isEnabled)
  {
    this.handle = nInit(pluginID, pluginAction, isEnabled);
  }
  
  private static native long nInit(int paramInt1, int paramInt2, boolean paramBoolean);
  
  public TypeOut getTypeOut()
  {
    int type = nGetTypeOut(this.handle);
    // Invalid codes default to outAdd; values() is indexed by code, which matches the ordinal for
    // all four constants.
    if ((type < 0) || (type >= TypeOut.count)) {
      type = TypeOut.outAdd.code;
    }
    return TypeOut.values()[type];
  }
  
  private native int nGetTypeOut(long paramLong);
  
  public MIDI.Alias getSource()
  {
    int aliasIndex = nGetSourceIndex(this.handle);
    return MIDI.getAliasByIndex(aliasIndex);
  }
  
  private native int nGetSourceIndex(long paramLong);
  
  public MIDI.Alias getDestination()
  {
    int aliasIndex = nGetDestinationIndex(this.handle);
    return MIDI.getAliasByIndex(aliasIndex);
  }
  
  private native int nGetDestinationIndex(long paramLong);
  
  public static void setOutgoingAction(int pluginID, int pluginAction, int triggerID, TypeOut type, MIDI.Alias source, MIDI.Alias destination)
  {
    if (type != null)
    {
      // Each missing port is sent as -1 on its own, so a route with only a destination passes
      // source -1 and the destination's index.
      int sourceIndex = source == null ? -1 : source.getIndex();
      
      int destinationIndex = destination == null ? -1 : destination.getIndex();
      
      nSetOutgoingAction(pluginID, pluginAction, triggerID, type.code, sourceIndex, destinationIndex);
    }
  }
  
  private static native void nSetOutgoingAction(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6);

    public enum TypeOut
    {
      outAdd(0, "Add Route", "Add a MIDI route with the given source and destination MIDI ports. If such a route already exists, this outgoing action does nothing."),
      outRemove(1, "Remove Route", "Remove the MIDI route identified by the given source and destination MIDI ports. If such a MIDI route does not exist, this outgoing action does nothing."),
      outEnable(2, "Enable Route", "Enable the MIDI route identified by the given source and destination MIDI ports. If such a MIDI route does not exist, this outgoing action does nothing."),

      outDisable(3, "Disable Route", "Disable the MIDI route identified by the given source and destination MIDI ports. If such a MIDI route does not exist, this outgoing action does nothing.");

      public final int code;

      /**
       * Runs after all constants are constructed, so values() already holds all four entries;
       * assigning count here before its declaration is a legal forward assignment in Java.
       */
      static
      {
        count = values().length;
      }

      private TypeOut(int code, String label, String description)
      {
        this.code = code;this.label = label;this.description = description;
      }

      /**
       * Display text returned by toString, so lists show "Add Route" rather than outAdd;
       * description keeps the longer explanation.
       */
      private String label;
      public final String description;
      public static final int count;

      @Override
      public final String toString()
      {
        return this.label;
      }
    }
}
