package com.selrimex.mt.jni;

/**
 * Codes 0 to 9 equal the ordinals; getType indexes values() by code, so any new constant must keep
 * that order.
 */
public enum MTAPresetJNI$Type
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
  
  private MTAPresetJNI$Type(int code)
  {
    this.code = code;
  }
}
