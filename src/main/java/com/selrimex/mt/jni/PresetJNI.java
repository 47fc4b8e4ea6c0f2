/*
 * Static native calls over the list of presets, each addressed by its index; getPresetIndex maps a
 * name to that index. Besides reading and changing a preset's name, active flags and comments,
 * these calls add, delete, rename and reorder presets. They also exchange preset content as string
 * arrays for the clipboard and for export, or write it to a text file.
 */
package com.selrimex.mt.jni;

public class PresetJNI 
{
	public static native int getPresetCount();
	public static native String getPresetName(int presetIndex);
	public static native boolean isPresetActive(int presetIndex);
	public static native void setPresetActive(int presetIndex, boolean active);
	public static native boolean isAlwaysActive(int presetIndex);
	public static native void setAlwaysActive(int presetIndex, boolean alwaysActive);
    public static native int getTranslatorCount(int presetIndex);
    public static native String getComments(int presetIndex);
    public static native void setComments(int presetIndex, String comments);

	public static native int addPreset(int atPresetIndex, String presetName);
	public static native int getPresetIndex(String presetName);
	public static native boolean deletePreset(int presetIndex);
	public static native boolean renamePreset(int presetIndex, String presetName);
	public static native boolean movePreset(int fromPresetIndex, int toPresetIndex);

	public static native String[] getClipboardData(int presetIndex);
	public static native boolean addFromClipboardData(String[] data, int presetIndex);
	public static native String[] exportAsText(int presetIndex);

	public static native void savePresetAsTextFile(String filePath, int presetIndex);
}
