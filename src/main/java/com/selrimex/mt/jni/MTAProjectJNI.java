/*
 * Wraps a native project action. init stores a handle that getType passes to native code, and
 * setProjectAction writes a new action's kind by plugin, action and trigger IDs together with the
 * presetFormSupport flag.
 */
package com.selrimex.mt.jni;

public class MTAProjectJNI extends TTransAction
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
    // Unknown codes default to tetOpenProject rather than the first constant; codes match
    // ordinals, so values()[type] picks the right one.
    if ((type < 0) || (type >= Type.count)) {
      type = Type.tetOpenProject.code;
    }
    return Type.values()[type];
  }
  
  private native int nGetType(long paramLong);
  
  public static void setProjectAction(boolean presetFormSupport, int pluginID, int pluginAction, int triggerID, Type type)
  {
    // A null type means nothing is written.
    if (type != null) {
      nSetProjectAction(presetFormSupport, pluginID, pluginAction, triggerID, type.code);
    }
  }
  
  private static native void nSetProjectAction(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public static enum Type
  {
    tetDisable(0),  tetEnable(1),  tetOpenProject(2),  tetCloseProject(3);
  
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
