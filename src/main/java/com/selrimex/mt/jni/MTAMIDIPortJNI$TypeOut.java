package com.selrimex.mt.jni;

/**
 * Each code equals its ordinal; getTypeOut indexes values() by code.
 */
public enum MTAMIDIPortJNI$TypeOut
{
  outAssign(0),  outUnassign(1),  outRestart(2);
  
  public final int code;
  public static final int count;
  
  static
  {
    count = values().length;
  }
  
  private MTAMIDIPortJNI$TypeOut(int code)
  {
    this.code = code;
  }
}
