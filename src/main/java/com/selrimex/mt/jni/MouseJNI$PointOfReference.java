package com.selrimex.mt.jni;

/**
 * The value is the index passed to native code: -1 means the whole desktop and 0 to 7 select a
 * display. The label is what toString shows.
 */
public enum MouseJNI$PointOfReference 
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
	
	private MouseJNI$PointOfReference(int value, String label) {
		this.value = value;
		this.label = label;
	}
	
	/**
	 * Falls back to defVal when no constant carries the given value, for example 8 or -2.
	 */
	public static MouseJNI$PointOfReference byValue(int value, MouseJNI$PointOfReference defVal) {
		for (MouseJNI$PointOfReference v : values()) {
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
