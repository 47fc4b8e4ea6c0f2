/*
 * Wraps one native app-activation action. init stores the native handle, and the getters read the
 * action's type and app name through that handle. The static setAction writes an action's settings
 * by plugin, action and trigger IDs and needs no handle.
 */
package com.selrimex.mt.jni;

public class MTAAppActivationJNI extends TTransAction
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
    // Any code outside 0..count-1 falls back to activate, so a native 5 yields activate instead of
    // an index error. Indexing values() by code works because each code equals its constant's
    // ordinal.
    if ((type < 0) || (type >= Type.count)) {
      type = Type.activate.code;
    }
    return Type.values()[type];
  }
  
  private native int nGetType(long paramLong);
  
  public String getAppName()
  {
    return nGetAppName(this.handle);
  }
  
  private native String nGetAppName(long paramLong);
  
  public static void setAction(int pluginID, int pluginAction, int triggerID, boolean isEnabled, Type type, String appName)
  {
    nSetAction(pluginID, pluginAction, triggerID, isEnabled, type.code, appName);
  }
  
  private static native void nSetAction(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean, int paramInt4, String paramString);
  
  public static native String[] getApplicationList();

    public enum Type
    {
      activate(0),  deactivate(1);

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
