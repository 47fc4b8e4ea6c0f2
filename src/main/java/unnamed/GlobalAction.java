/*
 * Global keyboard commands; index mirrors the ordinal and COUNT sizes arrays indexed by it.
 */
package unnamed;

public enum GlobalAction {
    nextTranslator, prevTranslator, nextPreset, prevPreset, focusProject, focusPresetList, focusTranslatorList, focusProperties, toggleLogWindow, focusLogWindow, cycleSections1, cycleSections2;

    public final int index = ordinal();

    public static final int COUNT = values().length;
}
