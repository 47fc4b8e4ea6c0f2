package unnamed;

/**
 * Contains constants to identify different kinds of dialogs.
 */
public enum DialogKind
{
    /** Info dialog about the log. */
    logInfo,
    
    /** Dialog to ask whether to exit the application. */
    exitQuestion,

    /** Dialog to ask whether to exit the application or minimize it. */
    exitOrMinimizeQuestion,

    /** Info dialog letting the user know that saving was done. */
    savedInfo,
    
    /** Info dialog letting the user know that saving was done, without ports. */
    savedInfoNoPorts,
    
    /** Question whether to replace an existing file. */
    overrideFileQuestion,
    
    /** Question whether to save the changes of a project. */
    saveProjectQuestion,
    
    /** Question whether to save the changes of an existing project. */
    saveExistingProjectQuestion,
    
    /** Question whether to delete a single preset. */
    deletePresetQuestion,
    
    /** Question whether to delete all selected presets. */
    deleteSelectedPresetQuestion,
    
    /** Question whether to delete a single translator. */
    deleteTranslatorQuestion,
    
    /** Question whether to delete all selected translators. */
    deleteSelectedTranslatorsQuestion,

    /** Info dialog showing the details of an undefined exception. */
    undefinedExceptionInfo,

    /** Question whether to adjust the virtual MIDI ports. */
    adjustVirtualMIDIPortsQuestion,
}
