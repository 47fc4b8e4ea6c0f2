package com.selrimex.mt.jni;

/**
 * Codes match ordinals, which getType relies on when it indexes values() by code.
 */
public enum MTAAppActivationJNI$Type
{
  activate(0),  deactivate(1);
  
  public final int code;
  public static final int count;
  
  static
  {
    count = values().length;
  }
  
  private MTAAppActivationJNI$Type(int code)
  {
    this.code = code;
  }
}
