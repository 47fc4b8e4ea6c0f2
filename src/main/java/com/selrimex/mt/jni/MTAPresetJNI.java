/*
 * Wraps a native preset-change action. init stores the handle that the getters pass to static
 * natives to read the kind, the name and a numbered-preset string. setPresetAction writes a new
 * action by plugin, action and trigger IDs, with a name and a number that may be a variable
 * reference.
 */
package com.selrimex.mt.jni;

public class MTAPresetJNI extends TTransAction
{
  @Override
  public void init(int pluginID, int pluginAction, boolean isEnabled)
  {
    this.handle = nInit(pluginID, pluginAction, isEnabled);
  }
  
  private static native long nInit(int paramInt1, int paramInt2, boolean paramBoolean);
  
  public Type getType()
  {
    int type = nGetType(this.handle);
    if ((type < 0) || (type >= Type.count)) {
      // Codes outside 0..9 fall back to pcNext; for example, a native -1 yields pcNext.
      type = Type.pcNext.code;
    }
    return Type.values()[type];
  }
  
  private static native int nGetType(long paramLong);
  
  public String getPresetName()
  {
    return nGetPresetName(this.handle);
  }
  
  private static native String nGetPresetName(long paramLong);
  
  public String getNumberedPresetString()
  {
    return nGetNumberedPresetString(this.handle);
  }
  
  private static native String nGetNumberedPresetString(long paramLong);
  
  public static void setPresetAction(boolean presetFormSupport, int pluginID, int pluginAction, int triggerID, Type type, String name, VarOrNumber number)
  {
    // A null type skips the native call entirely.
    if (type != null)
    {
      // These defaults are sent when no number is given: not a variable, value -1. Otherwise the
      // VarOrNumber supplies both its variable flag and its number or index.
      boolean isVar = false;
      int value = -1;
      if (number != null)
      {
        isVar = number.isVar();
        value = number.getNumberOrIndex();
      }
      nSetPresetAction(presetFormSupport, pluginID, pluginAction, triggerID, type.code, name, isVar, value);
    }
  }
  
  private static native void nSetPresetAction(boolean paramBoolean1, int paramInt1, int paramInt2, int paramInt3, int paramInt4, String paramString, boolean paramBoolean2, int paramInt5);

  public static enum Type
  {
    pcNext(0),  pcPrevious(1),  pcNamed(2),  pcNumbered(3),  
    pcEnableNamed(4),  pcEnableNumbered(5),  pcDisableNamed(6),  pcDisableNumbered(7),  
    pcEnableCurrent(8),  pcDisableCurrent(9);
  
    public final int code;
    public static final int count;
  
    static
    {
      count = values().length;
    }
  
    private Type(int code)
    {
      this.code = code;
    }
  }
}
