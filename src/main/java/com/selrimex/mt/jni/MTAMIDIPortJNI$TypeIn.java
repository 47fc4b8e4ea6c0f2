package com.selrimex.mt.jni;

/**
 * Each code equals its ordinal; the index lookup in getTypeIn depends on that order.
 */
public enum MTAMIDIPortJNI$TypeIn
{
  inPlugIn(0),  inUnplug(1),  inOpen(2),  inClose(3),  inOpenError(4);
  
  public final int code;
  public static final int count;
  
  static
  {
    count = values().length;
  }
  
  private MTAMIDIPortJNI$TypeIn(int code)
  {
    this.code = code;
  }
}
