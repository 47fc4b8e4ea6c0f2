/*
 * Static native calls for the loaded project as a whole: opening it, starting or restarting it,
 * saving it to a file, to a temporary copy or as text, and closing it. Project properties are
 * string key-value pairs, read one at a time or as separate key and value arrays. Other calls
 * report the loaded and supported file versions, pending virtual ports and whether MIDI action
 * ports are set.
 */
package com.selrimex.mt.jni;

public class ProjectJNI 
{
	public static native void openProject(String fileName, String projectFileLocation);
	public static native String getLoadedFilename();
	public static native String[] getPresets();
	public static native String[] getPresetNames();
	public static native boolean hasProjectUnassignedAliasesToBeQueried();
	public static native boolean startProject();
	public static native void restartProject();
	public static native boolean isProjectStarted();
	
	public static native boolean saveProject(String filePath);
	public static native boolean saveProjectCopyToTempFile(String filePath);
	public static native void saveProjectAsTextFile(String filePath);
	public static native void closeProject();
	
	public static native boolean hasProjectMIDIActionsPortsSet();
	public static native boolean hasProjectProperty(String key);
	public static native String getProjectProperty(String key);
	public static native String[] getProjectPropertyKeys();
	public static native String[] getProjectPropertyValues();
	public static native boolean setProjectProperty(String key, String value);	
	public static native boolean deleteProjectProperty(String key);

	public static native int getLoadedProjectFileVersion();
	public static native int getSupportedProjectFileVersion();

	public static native boolean hasPendingVirtualPorts();
	public static native boolean addPendingVirtualPorts();

	public static native int convertProjectToSimpleMIDI();
}
