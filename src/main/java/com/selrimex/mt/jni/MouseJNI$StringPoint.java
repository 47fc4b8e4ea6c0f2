package com.selrimex.mt.jni;

/**
 * Coordinates kept as strings so that a non-numeric entry such as a variable name survives
 * conversion.
 */
public class MouseJNI$StringPoint 
{
	public String x;
	public String y;		
	public MouseJNI$StringPoint(String x, String y) { this.x = x; this.y = y; }
}
