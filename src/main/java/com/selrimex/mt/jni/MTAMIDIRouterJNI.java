package com.selrimex.mt.jni;

/**
 * Java side of the MIDI router outgoing action, which adds, removes, enables or disables a route
 * between a source and a destination alias.
 */
public class MTAMIDIRouterJNI extends TTransAction
{
  @Override
  public void init(int pluginID, int pluginAction, boolean isEnabled)
  {
    this.handle = nInit(pluginID, pluginAction, isEnabled);
  }
  
  private static native long nInit(int paramInt1, int paramInt2, boolean paramBoolean);
  
  public MTAMIDIRouterJNI$TypeOut getTypeOut()
  {
    int type = nGetTypeOut(this.handle);
    // An out-of-range code falls back to outAdd so the values() lookup cannot throw.
    if ((type < 0) || (type >= MTAMIDIRouterJNI$TypeOut.count)) {
      type = MTAMIDIRouterJNI$TypeOut.outAdd.code;
    }
    return MTAMIDIRouterJNI$TypeOut.values()[type];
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
  
  public static void setOutgoingAction(int pluginID, int pluginAction, int triggerID, MTAMIDIRouterJNI$TypeOut type, MIDI.Alias source, MIDI.Alias destination)
  {
    // A null type skips the native call entirely.
    if (type != null)
    {
      // Source and destination are encoded independently, so either one may be -1 when its alias
      // is null.
      int sourceIndex = source == null ? -1 : source.getIndex();
      
      int destinationIndex = destination == null ? -1 : destination.getIndex();
      
      nSetOutgoingAction(pluginID, pluginAction, triggerID, type.code, sourceIndex, destinationIndex);
    }
  }
  
  private static native void nSetOutgoingAction(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6);
}
