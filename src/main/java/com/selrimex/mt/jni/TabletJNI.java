/*
 * Static bridge to native tablet support. It reads tablets, their pens and their names, sets and
 * reads the mappings from tablets and pens to mapped indices, and creates translations that react
 * to tablet input inside a given preset, translator and action slot. The pen data, proximity and
 * button builders take an optional ScreenControl and turn it into a screen index and a control
 * index before calling native code. All other builders are native declarations called directly.
 */
package com.selrimex.mt.jni;

import com.selrimex.mt.jni.screens.ScreenControl;

public class TabletJNI {

	public static native boolean hasTablet();
	
	public static native int getTabletCount();
	
	public static native String getTabletName(int index);
	
	public static native String getMappedTabletName(int index);
	
	public static native String getMappedPenName(int tabletIndex, int penIndex);

	public static native boolean setMappedActiveArea(int index, double x1, double y1, double x2, double y2);

	public static native void setMappedTabletEnabled(int index, boolean aEnabled);

	public static native boolean isMappedTabletEnabled(int index);

	public static native void setMappedAutoRelease(int index, boolean aRelease);
	
	public static native String[] getPensNameOfTablet(int tabIndex);
	
	public static native void setTabletMapping(int tabletIndex, int mappedTablet);
	
	public static native int getIndexFromMappedIndex(int mappedIndex);
	
	public static native boolean isTabletMappingEnabled();
	
	public static native void setTabletMappingEnabled(boolean enabled);
	
	public static native boolean isPenMappingEnabled();
	
	public static native void setPenMappingEnabled(boolean enabled);
	
	public static native void setPenMapping(int tabletIndex, int penIndex, int mappedPen);
	
	public static native int getTabletPenCount(int tabIndex);
	
	public static native int getMappedTabletPenCount(int mappedIndex);
	
	public static native int getPenIndexFromMappedIndex(int mappedTab, int mappedPenIndex);
	
	/**
	 * position must not be null because its value is read. The three int arrays are passed to
	 * native code unchanged.
	 */
	public static void createTabletPenDataTranslation(int presetIndex, int transIndex, int actionIndex, 
			int tabletIndex, int penIndex, TTransTabletAction.PenPosition position, 
			ScreenControl control, int[] 
			tabletProps, int[] tabletPropPens, int[] tabletProSubs) {
		// -1 for both screen and control indices is what native code receives when no
		// ScreenControl is given.
		int screenIndex = -1;
		int controlIndex = -1;
		if (control != null) {
			// Both indices come from the same control, so a given control always yields a
			// consistent screen and control pair.
			screenIndex = control.getScreenIndex();
			controlIndex = control.getIndex();
		}
		nCreateTabletPenDataTranslation(presetIndex, transIndex, actionIndex, tabletIndex, 
				penIndex, position.value, screenIndex, controlIndex, 
				tabletProps, tabletPropPens, tabletProSubs);
	}
	
	
	/**
	 * Receives the pen position as its int value rather than the enum, plus the screen and control
	 * indices resolved by the public wrapper.
	 */
	private static native void nCreateTabletPenDataTranslation(int presetIndex, int translatorIndex, 
			int actionIndex, int tabletIndex, int penIndex, 
			int positionIndex, int screenIndex, int controlIndex, 
			int[] tabletProps, int[] tabletPropPens, int[] tabletProSubs);
	
	/**
	 * Same null handling as the pen data builder: without a screenControl, the screen and control
	 * indices are both -1; within is passed through unchanged.
	 */
	public static void createTabletPenProximityTranslation(int presetIndex, int translatorIndex, int actionIndex, int tabletIndex, int penIndex, ScreenControl screenControl, boolean within) {
		int screenIndex = -1;
		int controlIndex = -1;
		if (screenControl != null) {
			screenIndex = screenControl.getScreenIndex();
			controlIndex = screenControl.getIndex();
		}
		nCreateTabletPenProximityTranslation(presetIndex, translatorIndex, actionIndex, tabletIndex, penIndex, screenIndex, controlIndex, within);
	}

	private static native void nCreateTabletPenProximityTranslation(int presetIndex, int translatorIndex,
			int actionIndex, int tabletIndex, int penIndex, int screenIndex, int controlIndex, boolean within);
	
	/**
	 * Unlike the other two wrappers this takes no pen index; buttonMask and exactly go to native
	 * code unchanged, and a null screenControl again gives -1 for both indices.
	 */
	public static void createTabletPenButtonsTranslation(int presetIndex, int translatorIndex, int actionIndex,
			int tabletIndex, ScreenControl screenControl, int buttonMask, boolean exactly) {
		int screenIndex = -1;
		int controlIndex = -1;
		if (screenControl != null) {
			screenIndex = screenControl.getScreenIndex();
			controlIndex = screenControl.getIndex();
		}
		nCreateTabletPenButtonsTranslation(presetIndex, translatorIndex, actionIndex, tabletIndex, screenIndex, controlIndex, buttonMask, exactly);
	}

	private static native void nCreateTabletPenButtonsTranslation(int presetIndex, int translatorIndex,
			int actionIndex, int tabletIndex, int screenIndex, int controlIndex, int buttonMask, boolean exactly);

	/**
	 * These remaining translation builders need no screen control, so they are native declarations
	 * called directly with the preset, translator and action slot.
	 */
	public static native void createTabletExpressKeyTranslation(int presetIndex, int translatorIndex,
			int actionIndex, int tabletIndex, boolean depressed);
	
	public static native void createTabletTouchRingTranslation(int presetIndex, int translatorIndex,
			int actionIndex, int tabletIndex, int position);
	
	public static native void createTabletTouchStripTranslation(int presetIndex, int translatorIndex,
			int actionIndex, int tabletIndex, int touch);
	
	public static native void createTabletExpressKeyTextTranslation(int presetIndex, int translatorIndex,
			int actionIndex, int tabletIndex, String text); 
	
	public static native void createTabletExpressKeyImageTranslation(int presetIndex, int translatorIndex,
			int actionIndex, int tabletIndex, String path);
	
	public static native void createTabletCaptureTabletTranslation(int presetIndex, int translatorIndex,
			int actionIndex, boolean enabled);
	
}
