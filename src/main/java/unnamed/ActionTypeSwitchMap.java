/*
 * Turns each key action type into a fixed case number from 1 to 5, so switch code can branch on
 * these types without relying on their order in the enum. The static block fills one slot per
 * constant. Any slot it leaves unset stays 0.
 */
package unnamed;

import com.selrimex.mt.jni.TTransKeyAction;

public final class ActionTypeSwitchMap
{
	// Maps each key action type's ordinal to its switch case number
	public static final int[] $SwitchMap$com$bome$mt$jni$TTransKeyAction$TTransKeyActionType = new int[TTransKeyAction.TTransKeyActionType.values().length];

	static
	{
		// Each assignment has its own try, so a constant missing at runtime (NoSuchFieldError)
		// leaves only its own slot at 0 and the other slots are still filled.
		try
		{
			$SwitchMap$com$bome$mt$jni$TTransKeyAction$TTransKeyActionType[TTransKeyAction.TTransKeyActionType.tkaText.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$bome$mt$jni$TTransKeyAction$TTransKeyActionType[TTransKeyAction.TTransKeyActionType.tkaPhysical.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$bome$mt$jni$TTransKeyAction$TTransKeyActionType[TTransKeyAction.TTransKeyActionType.tkaShortcut.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$bome$mt$jni$TTransKeyAction$TTransKeyActionType[TTransKeyAction.TTransKeyActionType.tkaDown.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try
		{
			$SwitchMap$com$bome$mt$jni$TTransKeyAction$TTransKeyActionType[TTransKeyAction.TTransKeyActionType.tkaUp.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
	}
}
