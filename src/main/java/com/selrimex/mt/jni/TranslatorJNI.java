/*
 * Static bridge to the translators of a preset, each addressed by preset index and translator
 * index. Count, add, delete, move, rename, enable, clipboard and text-export calls go straight to
 * native code. The Java logic here resolves a translator's action. getActionType turns the native
 * type code into a TTransType. getActionInstance then builds the matching TTransAction subclass
 * and calls its init, which is where subclasses such as the timer and unknown actions fetch the
 * native handle their getters use.
 */
package com.selrimex.mt.jni;

import com.selrimex.mt.swing.TranslatorSelection;

import java.lang.reflect.InvocationTargetException;

public class TranslatorJNI {
	
	public static native int getTranslatorCount(int presetIndex);
	
	public static native int addTranslator(int presetIndex, int next, String name);
	
	public static native void deleteTranslator(int presetIndex, int index);
	
	public static native void moveTranslator(int presetIndex, int index, int next);

	public static native String[] getTranslators(int presetIndex);

	public static native String[] getTranslator(int presetIndex, int translatorIndex);
	
	public static native void setTranslatorEnabled(int presetIndex, int translatorIndex, boolean enabled);
	
	public static native boolean isTranslatorEnabled(int presetIndex, int translatorIndex);
	
	public static native String getTranslatorName(int presetIndex, int translatorIndex);
	
	public static native void renameTranslator(int presetIndex, int translatorIndex, String newName);
	
	public static native void setStopProcessing(int presetIndex, int translatorIndex, boolean stop);

	public static native boolean getStopProcessing(int presetIndex, int translatorIndex);

	public static native void setTranslatorSwallow(int presentIndex, int translatorIndex, boolean swallowed);
	
	public static native boolean getSwallow(int presetIndex, int translatorIndex);
	
	public static native void removeAction(int presetIndex, int translatorIndex, boolean deleteTrans);
	
	/**
	 * Instantiates the correct subclass of TTransAction that holds details about the TTransAction in the Translator
	 * 
	 * @param presetIndex
	 * @param translatorIndex
	 * 
	 * @return or null if there is no corresponding TTransAction
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws NoSuchMethodException
	 * @throws InvocationTargetException
	 */
	public static TTransAction getActionInstance(int presetIndex, int translatorIndex, boolean dryRun) throws IllegalAccessException,
			InstantiationException, NoSuchMethodException, InvocationTargetException {
		// A null type means native code reported no action for this translator, so null is
		// returned without instantiating anything.
		final TTransType ty = getActionType(presetIndex, translatorIndex, dryRun);
		if (ty == null) {
			return null;
		}
		// Reflection exceptions from TTransType.getActionInstance propagate unchanged, including
		// for a type whose action class cannot be instantiated.
		final TTransAction action = ty.getActionInstance();
		action.init(presetIndex, translatorIndex, dryRun); // Set this after the subclass has been instantiated
		return action;
	}

	/**
	 * Convenience overload that reads the preset and translator indices from the selection;
	 * selection must not be null.
	 */
	public static TTransAction getActionInstance(TranslatorSelection selection, boolean dryRun) throws IllegalAccessException,
	InstantiationException, NoSuchMethodException, InvocationTargetException{
		return getActionInstance(selection.presetIndex, selection.translatorIndex, dryRun);
	}

	/**
	 * Three outcomes: a negative native code gives null (no action); a code that TTransType does
	 * not know gives ttUnknown; any other code gives its constant. For example, -1 gives null, 25
	 * gives ttUnknown and 2 gives ttKey.
	 */
	public static TTransType getActionType(int presetIndex, int translatorIndex, boolean dryRun) {
		int i;
		if ((i = nGetActionType(presetIndex, translatorIndex, dryRun)) >= 0) {
			final TTransType type;
			// TTransType.getType returns null for codes of 20 and above, and those are reported as
			// ttUnknown rather than as having no action.
			if ((type = TTransType.getType(i)) == null) {
				return TTransType.ttUnknown;
			}
			return type;
		}
		return null;
	}

	private static native int nGetActionType(int presetIndex, int translatorIndex, boolean dryRun);
	
	public static native String[] getClipboardData(int presetIndex, int index);
	
	public static native boolean addFromClipboardData(int presetIndex, String[] description, int index);

	public static native String[] exportAsText(int presetIndex, int transIndex);
}
