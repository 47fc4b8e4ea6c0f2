/*
 * Maps each action type that native code reports by integer index to a display name and to the
 * Java class that wraps that kind of action. TranslatorJNI turns a native index into a constant
 * with getType. It then calls getActionInstance, which builds an empty wrapper through reflection,
 * and the caller has to init that wrapper with the preset and translator indices.
 */
package com.selrimex.mt.jni;

import com.selrimex.mt.jni.screens.ScreenAction;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public enum TTransType {
	ttUnknown(0, "Unknown/Not supported", TTransUnknownAction.class),
	ttMidi(1, "MIDI Message", TTransMidiAction.class),
	ttKey(2, "Key Stroke", TTransKeyAction.class),
	ttMouse(3, "Mouse", TTransMouseAction.class),
	ttTimer(4, "Timer", TTransTimerAction.class),
	ttPresetChange(5, "Preset", MTAPresetJNI.class),
	ttProjectAction(6, "Project", MTAProjectJNI.class),
	ttNone(7, "None", TTransNoneAction.class),
	ttMessage(8, "WM Message", TTransWindowMsgAction.class),
	ttImage(9, "Show Image", TTransImageAction.class),
	ttExecuteFile(10, "Execute File", TTransExecuteFileAction.class),
	/**
	 * ttLegacy carries no action class, so getActionClass returns null for it.
	 */
	ttLegacy(11, "Legacy", null),
	ttTablet(12, "Tablet", TTransTabletAction.class),
	ttScreen(13, "Screen", ScreenAction.class),
	ttSerialPort(14, "Serial Port", SerialPortAction.class),
	ttAppleScript(15, "AppleScript", AppleScriptAction.class),
	ttOSC(16, "OSC", OSCAction.class),
	ttMIDIPort(17, "MIDI Port", MTAMIDIPortJNI.class),
	ttMIDIRouter(18, "MIDI Router", MTAMIDIRouterJNI.class),
	ttActiveApp(19, "Application Focus", MTAAppActivationJNI.class);
	
	private final int nativeIndex;
	private final String displayName;
	private final Class actionClass;
	/**
	 * Static fields of an enum are initialised after all constants exist, so values() is complete
	 * here; the array is cached so getType avoids copying it on each call.
	 */
	private static int typeCount = values().length;
	private static TTransType[] typeTable = values();
	
	private TTransType(int nativeIndex, String displayName, Class actionClass)	{
		this.nativeIndex = nativeIndex;
		this.displayName = displayName;
		this.actionClass = actionClass;
	}
	
	public final int getNativeIndex()	{
		return nativeIndex;
	}
	
	public final Class getActionClass()	{
		return actionClass;
	}
	
	/**
	 * Looks up by array position, so it works only because each constant's nativeIndex equals its
	 * position in the declaration (0 through 19); 4 gives ttTimer, and -1 or 20 give null.
	 */
	public static TTransType getType(int nativeIndex)	{
		if (nativeIndex < 0 || nativeIndex >= typeCount)
			return null;
		return typeTable[nativeIndex];		
	}
	
	/**
	 * Gets a new instance of a subclass of TTransAction that performs the associated TTransType
	 */
	public final TTransAction getActionInstance() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		// The action class must have a public no-argument constructor; reflection failures are
		// thrown to the caller as the declared exceptions.
		Constructor ctor = actionClass.getConstructor();
		return (TTransAction) ctor.newInstance();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public final String toString() {
		// Returns the display name, such as "Key Stroke" for ttKey, so lists and combo boxes show
		// it; name() still gives the constant name.
		return displayName;
	}

}
