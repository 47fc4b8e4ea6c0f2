package com.selrimex.mt.jni;

/**
 * Codes equal ordinals so values()[code] yields the matching constant.
 */
public enum MTAProjectJNI$Type
{
  tetDisable(0),  tetEnable(1),  tetOpenProject(2),  tetCloseProject(3);
  
  public final int code;
  public static final int count;
  
  static
  {
    count = values().length;
  }
  
  private MTAProjectJNI$Type(int code)
  {
    this.code = code;
  }
}
