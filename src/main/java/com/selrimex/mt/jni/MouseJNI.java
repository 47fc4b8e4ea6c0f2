/*
 * Converts screen coordinates between the whole desktop and single displays, and declares native
 * calls for mouse capture and target-window lookup. Text coordinates are parsed to ints and
 * converted in native code, and the packed long result is split into a Point. The convert method
 * chains both directions through global coordinates.
 */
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
	 * A non-GLOBAL source is first made global, then a non-GLOBAL target is made relative; with
	 * both ends GLOBAL the strings come back unchanged.
	 */
	public StringPoint convert(PointOfReference fromPoint, PointOfReference toPoint, String x, String y) {
		
		StringPoint point;
		if (fromPoint != PointOfReference.GLOBAL) {
			point = convertRelativePosToGlobal(fromPoint, x, y);
			x = point.x;
			y = point.y;
		}

		if (toPoint != PointOfReference.GLOBAL) {
			point = convertGlobalPosToRelative(toPoint, x, y);
			x = point.x;
			y = point.y;
		}
		
		return new StringPoint(x, y);
	}
	
	public StringPoint convertGlobalPosToRelative(PointOfReference toPoint, String x, String y) {
		boolean validX = true;
		int valX = 0;
		// Null becomes empty text, which Integer.decode rejects, so a null coordinate counts as
		// invalid and comes back as empty text.
		if (x == null) x = "";
		try {
		      // Integer.decode accepts a sign and hex or octal prefixes, so "0x10" reads as 16 and
		      // is returned in decimal.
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
		// An invalid coordinate keeps its text and is sent as 0. With x="0x10" and y="abc", native
		// code gets (16, 0) and only x is replaced; with both invalid no native call is made.
		if (validX || validY) {
			Point point = convertGlobalPosToRelative(toPoint, valX, valY);
			if (validX) x = String.valueOf(point.x);
			if (validY) y = String.valueOf(point.y);
		}
		return new StringPoint(x, y);
	}	
	public Point convertGlobalPosToRelative(PointOfReference toPoint, int x, int y) {
		// x is packed in the upper 32 bits, y in the lower 32 bits
		long r = nConvertGlobalPosToRelative(toPoint.value, x, y);
		// For r=0x0000000AFFFFFFFB the shift gives x=10, and the cast keeps the low half, giving
		// y=-5.
		return new Point((int)(r >> 32), (int)(r));
	}
	private static native long nConvertGlobalPosToRelative(int toPoint, int x, int y);
	
	public StringPoint convertRelativePosToGlobal(PointOfReference fromPoint, String x, String y) {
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
		return new StringPoint(x, y);
	}	
	public Point convertRelativePosToGlobal(PointOfReference fromPoint, int x, int y) {
		long r = nConvertRelativePosToGlobal(fromPoint.value, x, y);
		// Same unpacking as convertGlobalPosToRelative: x comes from the upper 32 bits, y from the
		// lower.
		return new Point((int)(r >> 32), (int)r);
	} 
	private static native long nConvertRelativePosToGlobal(int fromPoint, int x, int y);	

	/**
	 * value is what native code receives: -1 for the whole desktop, 0 to 7 for displays.
	 */
	public enum PointOfReference 
	{
		GLOBAL 	(-1, "On Global Desktop"),
		PRIMARY	( 0, "Relative to Primary Display"),
		MONITOR2( 1, "Relative to Display 2"),
		MONITOR3( 2, "Relative to Display 3"),
		MONITOR4( 3, "Relative to Display 4"),
		MONITOR5( 4, "Relative to Display 5"),
		MONITOR6( 5, "Relative to Display 6"),
		MONITOR7( 6, "Relative to Display 7"),
		MONITOR8( 7, "Relative to Display 8");

		public final int value;
		private String label;

		private PointOfReference(int value, String label) {
			this.value = value;
			this.label = label;
		}

		/**
		 * Any unmatched number, such as 8, yields defVal.
		 */
		public static PointOfReference byValue(int value, PointOfReference defVal) {
			for (PointOfReference v : values()) {
				if (v.value == value)
					return v;
			}
			return defVal;
		}

		@Override
		public final String toString() {
			return label;
		}
	}

	public static class StringPoint 
	{
		public String x;
		public String y;		
		public StringPoint(String x, String y) { this.x = x; this.y = y; }
	}
}
