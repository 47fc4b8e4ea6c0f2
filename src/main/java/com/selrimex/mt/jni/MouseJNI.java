package com.selrimex.mt.jni;

import java.awt.Point;

public class MouseJNI
{
	public static native boolean startCaptureTargetWindow(int mtWindowX, int mtWindowY, int mtWindowSizeY);
	public static native boolean startCaptureMouse(int mtWindowX, int mtWindowY, int mtWindowSizeY, int mtWindowSizeX);
	public static native boolean stopCaptureMouse();
	public static native int identifyTargetWindow(String targetWindowTitle);
	public static native void captureMouseSetPointOfReference(int r);
	public static native boolean isAssistiveDeviceAccessEnabled();

	/**
	 * Converts a coordinate pair between two reference frames by going through global desktop
	 * coordinates, so any frame pair works with two native conversions at most. GLOBAL on either
	 * side skips that leg; GLOBAL to GLOBAL returns the input unchanged.
	 */
	public MouseJNI$StringPoint convert(MouseJNI$PointOfReference fromPoint, MouseJNI$PointOfReference toPoint, String x, String y) {
		
		MouseJNI$StringPoint point;
		if (fromPoint != MouseJNI$PointOfReference.GLOBAL) {
			point = convertRelativePosToGlobal(fromPoint, x, y);
			x = point.x;
			y = point.y;
		}

		if (toPoint != MouseJNI$PointOfReference.GLOBAL) {
			point = convertGlobalPosToRelative(toPoint, x, y);
			x = point.x;
			y = point.y;
		}
		
		return new MouseJNI$StringPoint(x, y);
	}
	
	/**
	 * Converts only the parts that parse as integers; a part that does not parse, such as a
	 * variable name, is returned as given. Null becomes an empty string, which does not parse and
	 * so is returned empty.
	 */
	public MouseJNI$StringPoint convertGlobalPosToRelative(MouseJNI$PointOfReference toPoint, String x, String y) {
		boolean validX = true;
		int valX = 0;
		if (x == null) x = "";
		try {
		      // Integer.decode also accepts hex ("0x10" gives 16) and leading signs, so both "16"
		      // and "0x10" yield 16.
		      valX = Integer.decode(x.trim());
		   } catch(NumberFormatException e) {
			   validX = false;
		  }
		boolean validY = true;
		int valY = 0;
		if (y == null) y = "";
		try {
		      valY = Integer.decode(y.trim());
		   } catch(NumberFormatException e) {
			   validY = false;
		  }		
		// A point is converted when at least one part is numeric; an invalid part goes in as 0 and
		// its converted value is dropped.
		if (validX || validY) {
			Point point = convertGlobalPosToRelative(toPoint, valX, valY);
			if (validX) x = String.valueOf(point.x);
			if (validY) y = String.valueOf(point.y);
		}
		return new MouseJNI$StringPoint(x, y);
	}	
	public Point convertGlobalPosToRelative(MouseJNI$PointOfReference toPoint, int x, int y) {
		// x is packed in the upper 32 bits, y in the lower 32 bits
		long r = nConvertGlobalPosToRelative(toPoint.value, x, y);
		// The native result packs x into the high 32 bits and y into the low 32 bits; the casts
		// recover each half with its sign, so -1 in either half comes back as -1.
		return new Point((int)(r >> 32), (int)(r));
	}
	private static native long nConvertGlobalPosToRelative(int toPoint, int x, int y);
	
	/**
	 * Mirror of convertGlobalPosToRelative: numeric parts are converted, non-numeric parts pass
	 * through, and null becomes an empty string.
	 */
	public MouseJNI$StringPoint convertRelativePosToGlobal(MouseJNI$PointOfReference fromPoint, String x, String y) {
		boolean validX = true;
		int valX = 0;
		if (x == null) x = "";
		try {
		      valX = Integer.decode(x.trim());
		   } catch(NumberFormatException e) {
			   validX = false;
		  }
		boolean validY = true;
		int valY = 0;
		if (y == null) y = "";
		try {
		      valY = Integer.decode(y.trim());
		   } catch(NumberFormatException e) {
			   validY = false;
		  }		
		if (validX || validY) {
			Point point = convertRelativePosToGlobal(fromPoint, valX, valY);
			if (validX) x = String.valueOf(point.x);
			if (validY) y = String.valueOf(point.y);
		}
		return new MouseJNI$StringPoint(x, y);
	}	
	public Point convertRelativePosToGlobal(MouseJNI$PointOfReference fromPoint, int x, int y) {
		long r = nConvertRelativePosToGlobal(fromPoint.value, x, y);
		// Same unpacking as the other direction: high half is x, low half is y.
		return new Point((int)(r >> 32), (int)r);
	} 
	private static native long nConvertRelativePosToGlobal(int fromPoint, int x, int y);	
}
