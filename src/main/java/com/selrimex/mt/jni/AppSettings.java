package com.selrimex.mt.jni;

/**
 * The program settings store, held by the engine (see MTHighLevel.loadSettingsFile/saveSettings).
 * The getters return def when the key is missing.
 */
public class AppSettings
{
	/**
	 * Lets a caller tell a missing key from a stored value equal to def, since the getters return
	 * def in both cases.
	 */
	public static native boolean hasValue(String group, String key);

	public static native String getString(String group, String key, String def);
	public static native void setString(String group, String key, String value);

	public static native int getInteger(String group, String key, int def);
	public static native void setInteger(String group, String key, int value);

	public static native boolean getBool(String group, String key, boolean def);
	public static native void setBool(String group, String key, boolean value);

	/**
	 * null or empty when the key is missing.
	 */
	public static native String[] getStringList(String group, String key);
	/**
	 * Pairs with getStringList, which returns null or an empty array for a missing key; hasValue
	 * tells that apart from a stored empty list.
	 */
	public static native void setStringList(String group, String key, String[] values);
}
