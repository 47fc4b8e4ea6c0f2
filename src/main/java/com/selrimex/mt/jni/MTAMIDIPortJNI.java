/*
 * Wraps a native MIDI port action that has separate incoming and outgoing kinds. init stores the
 * handle that every instance getter passes to native code, and the getters turn the returned codes
 * into TypeIn, TypeOut or a MIDI.Alias. The static setters write settings by plugin, action and
 * trigger IDs and send a null alias as index -1.
 */
package com.selrimex.mt.jni;

public class MTAMIDIPortJNI extends TTransAction
{
  @Override
  public void init(int pluginID, int pluginAction, boolean isEnabled)
  {
    this.handle = nInit(pluginID, pluginAction, isEnabled);
  }
  
  private static native long nInit(int paramInt1, int paramInt2, boolean paramBoolean);
  
  public TypeIn getTypeIn()
  {
    int type = nGetTypeIn(this.handle);
    // Out-of-range codes fall back to inPlugIn; the lookup relies on each code equalling its
    // constant's ordinal.
    if ((type < 0) || (type >= TypeIn.count)) {
      type = TypeIn.inPlugIn.code;
    }
    return TypeIn.values()[type];
  }
  
  private native int nGetTypeIn(long paramLong);
  
  public TypeOut getTypeOut()
  {
    int type = nGetTypeOut(this.handle);
    if ((type < 0) || (type >= TypeOut.count)) {
      type = TypeOut.outAssign.code;
    }
    return TypeOut.values()[type];
  }
  
  private native int nGetTypeOut(long paramLong);
  
  public MIDI.Alias getPortAlias()
  {
    int aliasIndex = nGetPortAliasIndex(this.handle);
    // No range check is done here; turning the native index into an alias is left entirely to
    // MIDI.getAliasByIndex.
    return MIDI.getAliasByIndex(aliasIndex);
  }
  
  private native int nGetPortAliasIndex(long paramLong);
  
  public String getAssignTo()
  {
    return nGetAssignTo(this.handle);
  }
  
  private native String nGetAssignTo(long paramLong);
  
  public static void setIncomingAction(int pluginID, int pluginAction, int triggerID, TypeIn type, MIDI.Alias alias)
  {
    // A null type makes the whole call a no-op, so nothing reaches native code.
    if (type != null)
    {
      int aliasIndex = alias == null ? -1 : alias.getIndex();
      
      nSetIncomingAction(pluginID, pluginAction, triggerID, type.code, aliasIndex);
    }
  }
  
  private static native void nSetIncomingAction(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5);
  
  public static void setOutgoingAction(int pluginID, int pluginAction, int triggerID, TypeOut type, MIDI.Alias alias)
  {
    // Overload for actions without an assign-to target; it sends an empty string in its place.
    setOutgoingAction(pluginID, pluginAction, triggerID, type, alias, "");
  }
  
  public static void setOutgoingAction(int pluginID, int pluginAction, int triggerID, TypeOut type, MIDI.Alias alias, String assignTo)
  {
    if (type != null)
    {
      // Same null handling as the incoming setter: a null type skips the call and a null alias is
      // sent as -1.
      int aliasIndex = alias == null ? -1 : alias.getIndex();
      
      nSetOutgoingAction(pluginID, pluginAction, triggerID, type.code, aliasIndex, assignTo);
    }
  }
  
  private static native void nSetOutgoingAction(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, String paramString);

    public enum TypeIn
    {
      inPlugIn(0),  inUnplug(1),  inOpen(2),  inClose(3),  inOpenError(4);

      public final int code;
      public static final int count;

      static
      {
        count = values().length;
      }

      private TypeIn(int code)
      {
        this.code = code;
      }
    }

    public enum TypeOut
    {
      outAssign(0),  outUnassign(1),  outRestart(2);

      public final int code;
      public static final int count;

      static
      {
        count = values().length;
      }

      private TypeOut(int code)
      {
        this.code = code;
      }
    }
}
