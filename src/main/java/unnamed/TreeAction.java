/*
 * Sixteen action constants; each stores its ordinal in index, and valueCount holds their count, so
 * index runs 0 to 15.
 */
package unnamed;

public enum TreeAction
{
	newPreset, newTranslator
	, cut, copy, paste
	, delete, duplicate, rename
	, activate, deactivate
	, mUp, mDown, mTop, mBottom
	, saveAsText , properties;
	public final int index;
	public static final int valueCount;
	private TreeAction()
	{
		this.index = ordinal();
	}
	static
	{
		valueCount = TreeAction.values().length;
	}
}
