/*
 * Declares every program setting as an enum constant that carries its storage section and key name
 * and a typed default. Settings shown in the settings window also carry a page, a check-box label,
 * an invert flag and an optional editor. Constants built with the seven-argument constructor get a
 * page. The three-argument constructor passes a null page, label and editor, so those settings are
 * only stored. The typed getters cast the one shared default to whatever type the caller asks for,
 * setScope changes where a key is stored by rewriting group, and each constant owns a
 * ChangeHandler whose events carry that constant as source.
 */
package unnamed;

import com.selrimex.mt.jni.AppSettings;

import java.beans.PropertyChangeSupport;

/**
 * The keys of the program settings: each is stored under a section (group) and a key name, with a
 * default value. Keys with a page are shown in the settings window, in the order listed here: as a
 * check box with their label (inverted by invertFlag), or through their editor.
 */
public enum PreferenceKeys {

    // settings window: Start-Up
    keyCurrentAutoStart("Current", "AutoStart", false, SettingsPages.startUpPage, "Start automatically when you log in", false, null),
    /**
     * Arguments in order: section, key name, default, page, check-box label, invertFlag, editor; a
     * Boolean default with a label and no editor gives a plain check box.
     */
    keyCurrentStartMinimized("Current", "StartMinimized", false, SettingsPages.startUpPage, "Start minimized", false, null),
    keyCurrentShowSplashScreen("Current", "ShowSplashScreen", true, SettingsPages.startUpPage, "Show the splash screen", false, null),
    keyCurrentOneInstance("Current", "OneInstance", true, SettingsPages.startUpPage, "Allow only one running instance", false, null),
    // Appearance
    keyCurrentShowTrayIcon("Current", "ShowTrayIcon", true, SettingsPages.appearancePage, "Show the tray icon", false, null),
    keyCurrentMinimizeToTray("Current", "MinimizeToTray", false, SettingsPages.appearancePage, "Minimize to the tray", false, null),
    keyCurrentNotifyMinimizedToTray("Current", "NotifyMinimizedToTray", true, SettingsPages.appearancePage, "Notify when minimized to the tray", false, null),
    keyCurrentShowTooltips("Current", "ShowTooltips", true, SettingsPages.appearancePage, "Show tooltips", false, null),
    /**
     * A null label with an editor means the setting has no check box text and is shown through
     * ColorSchemeEditor; its default is an Integer, so it is read with getDefaultInt, and
     * getDefaultBool would throw ClassCastException.
     */
    keyCurrentColorScheme("Current", "ColorScheme", 0, SettingsPages.appearancePage, null, false, new ColorSchemeEditor()),
    // Options
    keyCurrentSuppressIncomingKeystrokeWhenActive("Current", "SuppressIncomingKeystrokeWhenActive", true, SettingsPages.optionsPage, "Ignore incoming keystrokes while this program is active", false, null),
    keyCurrentSuppressOutgoingKeystrokeWhenActive("Current", "SuppressOutgoingKeystrokeWhenActive", false, SettingsPages.optionsPage, "Do not send keystrokes while this program is active", false, null),
    keyCurrentDisplayShortModifiers("Current", "DisplayShortModifiers", false, SettingsPages.optionsPage, "Display short names of modifier keys", false, null),
    keyCurrentAutoBackupProjectFile("Current", "AutoBackupProjectFile", true, SettingsPages.optionsPage, "Keep an automatic backup of the open project", false, null),
    keyCurrentOnWindowCloseDoMinimize("Current", "OnWindowCloseDoMinimize", false, SettingsPages.optionsPage, "Closing the main window minimizes instead of quitting", false, null),
    /**
     * Integer default 4, read with getDefaultInt; the null label leaves MiddleCEditor as the only
     * way this page shows it.
     */
    keyCurrentOctaveForMiddleC("Current", "OctaveForMiddleC", 4, SettingsPages.optionsPage, null, false, new MiddleCEditor()),
    // Confirm: the stored flags say "do not ask/show", the check boxes say "ask/show"
    keyCurrentDontAskForClose("Current", "DontAskForClose", false, SettingsPages.confirmPage, "Confirm quitting the program", true, null),
    /**
     * With invertFlag true the box shows the opposite of the stored flag: the stored default false
     * appears as a ticked "Ask whether to quit or minimize" box, and unticking it stores true.
     */
    keyCurrentDontAskForQuitOrMinimize("Current", "DontAskForQuitOrMinimize", false, SettingsPages.confirmPage, "Ask whether to quit or minimize when the main window is closed", true, null),
    keyCurrentDontAskForDeletePreset("Current", "DontAskForDeletePreset", false, SettingsPages.confirmPage, "Confirm deleting presets", true, null),
    keyCurrentDontAskForDeleteTranslator("Current", "DontAskForDeleteTranslator", false, SettingsPages.confirmPage, "Confirm deleting translators", true, null),
    keyCurrentDontShowSaveInfo("Current", "DontShowSaveInfo", false, SettingsPages.confirmPage, "Show a message after saving a project", true, null),
    keyCurrentDontShowSaveNoPortsWarning("Current", "DontShowSaveNoPortsWarning", false, SettingsPages.confirmPage, "Warn when a saved project has no MIDI port selections", true, null),
    keyCurrentDoNotShowLoggerWarning("Current", "DoNotShowLoggerWarning", false, SettingsPages.confirmPage, "Show the performance note when opening the log window", true, null),
    // Virtual MIDI Ports, Serial Ports, Tablet, Export/Import, Reset
    keyCurrentVirtualMidiPorts("Current", "VirtualMidiPorts", true, SettingsPages.virtualMidiPortsPage, null, false, new VirtualMidiPanel()),
    /**
     * A null default: getDefaultString and getDefaultValue return null here, while getDefaultInt
     * or getDefaultBool would throw NullPointerException on unboxing; with no label the page shows
     * it only through DevicePanel.
     */
    keySettingsPanelSerialPorts("SettingsPanel", "SerialPorts", null, SettingsPages.serialPortsPage, null, false, new DevicePanel()),
    /**
     * Carries both a label and an editor; its Boolean default is read with getDefaultBool.
     */
    keyTabletMapping("Tablet", "Mapping", false, SettingsPages.tabletPage, "Enable tablet mapping", false, new TabletMappingPanel()),
    keyTabletPenMapping("Tablet", "PenMapping", false, SettingsPages.tabletPage, "Enable pen mapping", false, new PenMappingPanel()),
    keySettingsPanelExportImport("SettingsPanel", "ExportImport", null, SettingsPages.exportImportPage, null, false, new SettingsFileEditor()),
    keySettingsPanelReset("SettingsPanel", "Reset", null, SettingsPages.resetPage, null, false, new AliasSettingsPanel()),

    // stored only
    keyAliasWindowHeight("AliasWindow", "Height", 400),
    /**
     * From here on every constant uses the three-argument constructor, so page, label and editor
     * are null, invertFlag is false and settingsComponent is null, which keeps them out of the
     * settings window.
     */
    keyAliasWindowWidth("AliasWindow", "Width", 600),
    keyAliasWindowWidthSingle("AliasWindow", "WidthSingle", 450),
    keyCaptureRaw("Capture", "Raw", false),
    keyCaptureTimingMessages("Capture", "TimingMessages", false),
    keyCurrentColumnWidthIn("Current", "ColumnWidthIn", 220),
    keyCurrentColumnWidthName("Current", "ColumnWidthName", 180),
    keyCurrentColumnWidthOptions("Current", "ColumnWidthOptions", 60),
    keyCurrentColumnWidthOut("Current", "ColumnWidthOut", 220),
    keyCurrentEditWindowIndex("Current", "EditWindowIndex", 0),
    keyCurrentEventMonitor("Current", "EventMonitor", true),
    keyCurrentFirstTime("Current", "FirstTime", true),
    keyCurrentMainEditorPanelWidth("Current", "MainEditorPanelWidth", 0),
    keyCurrentMainHeight("Current", "MainHeight", 700),
    keyCurrentMainLeft("Current", "MainLeft", 0),
    keyCurrentMainMaximized("Current", "MainMaximized", false),
    keyCurrentMainProjectPanelWidth("Current", "MainProjectPanelWidth", 200),
    keyCurrentMainTabPanelHeight("Current", "MainTabPanelHeight", 0),
    keyCurrentMainTop("Current", "MainTop", 0),
    keyCurrentMainVisible("Current", "MainVisible", true),
    keyCurrentMainWidth("Current", "MainWidth", 1000),
    keyCurrentPresetInstallDir("Current", "PresetInstallDir", ""),
    keyCurrentPresetInstallVersion("Current", "PresetInstallVersion", ""),
    keyCurrentScreenEditor("Current", "ScreenEditor", false),
    keyCurrentScreenVisualizersCount("Current", "ScreenVisualizersCount", 0),
    keyCurrentShowEditWindow("Current", "ShowEditWindow", true),
    keyCurrentShowLoggerForm("Current", "ShowLoggerForm", false),
    keyCurrentVersion("Current", "Version", ""),
    keyCurrentVirtualMidiDetectUsage("Current", "VirtualMidiDetectUsage", true),
    keyCurrentVirtualMidiDetectUsageDontAsk("Current", "VirtualMidiDetectUsageDontAsk", false),
    keyCurrentVirtualMidiPortsCount("Current", "VirtualMidiPortsCount", 0),
    keyCurrentVirtualMidiShortNames("Current", "VirtualMidiShortNames", false),
    keyEditWindowActionAppleScript("EditWindow", "ActionAppleScript", 100),
    keyEditWindowActionRawMIDIIn("EditWindow", "ActionRawMIDIIn", 60),
    keyEditWindowActionRawMIDIOut("EditWindow", "ActionRawMIDIOut", 60),
    keyEditWindowIsGeneralOptions("EditWindow", "IsGeneralOptions", true),
    keyEditWindowIsIncomingOptions("EditWindow", "IsIncomingOptions", true),
    keyEditWindowIsOutgoingOptions("EditWindow", "IsOutgoingOptions", true),
    keyEditWindowIsRulesOptions("EditWindow", "IsRulesOptions", true),
    keyEditWindowIsRulesWizardExpanded("EditWindow", "IsRulesWizardExpanded", true),
    keyEditWindowPresetIsDefaultMidiPortOptions("EditWindow", "PresetIsDefaultMidiPortOptions", true),
    keyEditWindowPresetIsGeneralOptions("EditWindow", "PresetIsGeneralOptions", true),
    keyEditWindowPresetRow("EditWindow", "PresetRow", 0),
    keyEditWindowPresetScrollPos("EditWindow", "PresetScrollPos", 0),
    keyEditWindowPresetSizeMIDIIn("EditWindow", "PresetSizeMIDIIn", 100),
    keyEditWindowPresetSizeMIDIOut("EditWindow", "PresetSizeMIDIOut", 100),
    keyEditWindowProjectExpandAppleScript("EditWindow", "ProjectExpandAppleScript", false),
    keyEditWindowProjectIsDefaultMidiPortOptions("EditWindow", "ProjectIsDefaultMidiPortOptions", true),
    keyEditWindowProjectIsGeneralOptions("EditWindow", "ProjectIsGeneralOptions", true),
    keyEditWindowProjectIsMidiRouter("EditWindow", "ProjectIsMidiRouter", true),
    keyEditWindowProjectRouterOpenOnly("EditWindow", "ProjectRouterOpenOnly", false),
    keyEditWindowProjectScrollPos("EditWindow", "ProjectScrollPos", 0),
    keyEditWindowProjectSizeAppleScript("EditWindow", "ProjectSizeAppleScript", 100),
    keyEditWindowProjectSizeComments("EditWindow", "ProjectSizeComments", 60),
    keyEditWindowProjectSizeMIDIIn("EditWindow", "ProjectSizeMIDIIn", 100),
    keyEditWindowProjectSizeMIDIOut("EditWindow", "ProjectSizeMIDIOut", 100),
    keyEditWindowProjectSizeRouter("EditWindow", "ProjectSizeRouter", 150),
    keyEditWindowTranslatorRow("EditWindow", "TranslatorRow", 0),
    keyEditWindowTranslatorScrollPos("EditWindow", "TranslatorScrollPos", 0),
    keyEditWindowTranslatorSizeMIDICaptureIn("EditWindow", "TranslatorSizeMIDICaptureIn", 120),
    keyEditWindowTranslatorSizeMIDICaptureOut("EditWindow", "TranslatorSizeMIDICaptureOut", 120),
    keyEditWindowTranslatorSizeMIDIIn("EditWindow", "TranslatorSizeMIDIIn", 100),
    keyEditWindowTranslatorSizeMIDIOut("EditWindow", "TranslatorSizeMIDIOut", 100),
    keyEditWindowTranslatorSizeRulesEditor("EditWindow", "TranslatorSizeRulesEditor", 200),
    keyEditWindowTranslatorSizeSerialIn("EditWindow", "TranslatorSizeSerialIn", 60),
    keyEditWindowTranslatorSizeSerialOut("EditWindow", "TranslatorSizeSerialOut", 60),
    keyErrorWindowDialog("ErrorWindow", "Dialog", false),
    keyErrorWindowHeight("ErrorWindow", "Height", 400),
    keyErrorWindowLeft("ErrorWindow", "Left", 200),
    keyErrorWindowTop("ErrorWindow", "Top", 200),
    keyErrorWindowWidth("ErrorWindow", "Width", 300),
    keyEventWindowDialog("EventWindow", "Dialog", false),
    keyEventWindowHeight("EventWindow", "Height", 300),
    keyEventWindowLeft("EventWindow", "Left", 0),
    keyEventWindowMonitorStarted("EventWindow", "MonitorStarted", false),
    keyEventWindowTop("EventWindow", "Top", 0),
    keyEventWindowWidth("EventWindow", "Width", 400),
    keyLastImportExportSettingsFilename("Current", "LastImportExportSettingsFilename", ""),
    keyLastProjectDir("Current", "LastProjectDir", ""),
    keyLogWindowDialog("LogWindow", "Dialog", false),
    keyLogWindowFilterMRU("LogWindow", "FilterMRU", ""),
    keyLogWindowHeight("LogWindow", "Height", 400),
    keyLogWindowLeft("LogWindow", "Left", 0),
    keyLogWindowLogIn("LogWindow", "LogIn", true),
    keyLogWindowLogMidiIn("LogWindow", "LogMidiIn", true),
    keyLogWindowLogMidiOut("LogWindow", "LogMidiOut", true),
    keyLogWindowLogOut("LogWindow", "LogOut", true),
    keyLogWindowLogRules("LogWindow", "LogRules", true),
    keyLogWindowLoggerStarted("LogWindow", "LoggerStarted", false),
    keyLogWindowTimestamps("LogWindow", "Timestamps", true),
    keyLogWindowTop("LogWindow", "Top", 0),
    keyLogWindowWidth("LogWindow", "Width", 600),
    keyMIDIInActionChannelExpanded("MIDIInAction", "ChannelExpanded", false),
    keyMIDIInActionNRPNExpanded("MIDIInAction", "NRPNExpanded", false),
    keyMIDIInActionValue1Expanded("MIDIInAction", "Value1Expanded", false),
    keyMIDIInActionValue2Expanded("MIDIInAction", "Value2Expanded", false),
    keyMIDIOutActionChannelExpanded("MIDIOutAction", "ChannelExpanded", false),
    keyMIDIOutActionNRPNExpanded("MIDIOutAction", "NRPNExpanded", false),
    keyMIDIOutActionValue1Expanded("MIDIOutAction", "Value1Expanded", false),
    keyMIDIOutActionValue2Expanded("MIDIOutAction", "Value2Expanded", false),
    keyMRUlist_File("MRUlist", "File0", ""),
    keyMRUlist_MaxEntries("MRUlist", "MaxEntries", 10),
    // print sizes in mils (1/1000 inch); a paper size of 0 keeps the printer's paper
    keyPrintOptionsCenterOnPage("PrintOptions", "CenterOnPage", true),
    /**
     * At 1000 mils per inch the custom paper defaults to 6.5 by 9 inches (CustomWidth 6500,
     * CustomHeight 9000) and each margin to 1 inch.
     */
    keyPrintOptionsCustomHeight("PrintOptions", "CustomHeight", 9000),
    keyPrintOptionsCustomWidth("PrintOptions", "CustomWidth", 6500),
    keyPrintOptionsMarginBottom("PrintOptions", "MarginBottom", 1000),
    keyPrintOptionsMarginLeft("PrintOptions", "MarginLeft", 1000),
    keyPrintOptionsMarginRight("PrintOptions", "MarginRight", 1000),
    keyPrintOptionsMarginTop("PrintOptions", "MarginTop", 1000),
    keyPrintOptionsPageOrientation("PrintOptions", "PageOrientation", 1),
    keyPrintOptionsPaperHeight("PrintOptions", "PaperHeight", 0),
    keyPrintOptionsPaperWidth("PrintOptions", "PaperWidth", 0),
    keyPrintOptionsPrintSize("PrintOptions", "PrintSize", ""),
    keyPrintOptionsPrinterName("PrintOptions", "PrinterName", ""),
    keyScreenEditorDialog("ScreenEditor", "Dialog", false),
    keyScreenEditorGridEnabled("ScreenEditor", "GridEnabled", true),
    keyScreenEditorGridSize("ScreenEditor", "GridSize", 2),
    keyScreenEditorHeight("ScreenEditor", "Height", 600),
    keyScreenEditorIndex("ScreenEditor", "Index", 0),
    keyScreenEditorLeft("ScreenEditor", "Left", 0),
    keyScreenEditorTop("ScreenEditor", "Top", 0),
    keyScreenEditorWidth("ScreenEditor", "Width", 800),
    keyScreenVisualizerDialog("ScreenVisualizer", "Dialog", false),
    keyScreenVisualizerHeight("ScreenVisualizer", "Height", 300),
    keyScreenVisualizerIndex("ScreenVisualizer", "Index", 0),
    keyScreenVisualizerLeft("ScreenVisualizer", "Left", 0),
    keyScreenVisualizerTop("ScreenVisualizer", "Top", 0),
    keyScreenVisualizerWidth("ScreenVisualizer", "Width", 400),
    keySettingsWindowHeight("SettingsWindow", "Height", 500),
    keySettingsWindowLeft("SettingsWindow", "Left", 0),
    keySettingsWindowTop("SettingsWindow", "Top", 0),
    keySettingsWindowWidth("SettingsWindow", "Width", 700),
    keyTabletAutoCapture("Tablet", "AutoCapture", false),
    keyTabletAutoRelease("Tablet", "AutoRelease", false),
    keyTabletTabletIndex("Tablet", "TabletIndex", -1),
    /**
     * The semicolon ends the constant list; a new constant must go above it, and its place in the
     * list decides its place on its settings page.
     */
    keyTabletUseFullTablet("Tablet", "UseFullTablet", true);

    /** The section as declared; group is the section the value is stored in (see setScope). */
    final String section;
    /**
     * Starts equal to section and is changed only by setScope; each constant is one shared
     * instance, so a scope set once applies to every later use of that key anywhere in the
     * program.
     */
    String group;
    /**
     * The key name within the section; together with section it is what getBoolValue passes to
     * AppSettings.
     */
    String key;
    /**
     * Boolean, Integer, String or null depending on the constant; the typed getters cast it
     * without a check, so the getter used must match the literal given in the constant.
     */
    final Object defaultValue;
    final SettingsPages page;
    /**
     * Check-box text; null for keys shown only through an editor and for every stored-only key.
     */
    final String label;
    final boolean invertFlag;
    /**
     * Null for plain check boxes and for every stored-only key.
     */
    final SettingEditor editor;
    /** Not null for the keys shown in the settings window. */
    final Object settingsComponent;
    /**
     * Built per constant as it is constructed, with the constant itself as event source, so a
     * listener can tell which key fired.
     */
    final ChangeHandler changeHandler = new ChangeHandler(this);

    PreferenceKeys(String section, String key, Object defaultValue) {
        // Delegates with a null page, label and editor and invertFlag false, which also makes
        // settingsComponent null.
        this(section, key, defaultValue, null, null, false, null);
    }

    PreferenceKeys(String section, String key, Object defaultValue, SettingsPages page, String label,
            boolean invertFlag, SettingEditor editor) {
        // The chained assignment starts group as the declared section, so an unscoped key is
        // stored under its own section until setScope is called.
        this.section = this.group = section;
        this.key = key;
        this.defaultValue = defaultValue;
        this.page = page;
        this.label = label;
        this.invertFlag = invertFlag;
        this.editor = editor;
        // settingsComponent is simply the page, so it is not null exactly for the constants given
        // a page, which are the ones above the stored-only block.
        this.settingsComponent = page;
    }

    String getDefaultString() {
        // Casts without a check: an Integer or Boolean default throws ClassCastException, and a
        // null default, such as on the SettingsPanel keys, returns null.
        return (String) defaultValue;
    }

    String getDefaultValue() {
        // Gives the same result as getDefaultString, so it too suits only String or null defaults.
        return getDefaultString();
    }

    int getDefaultInt() {
        // Unboxes the Integer default; keyScreenEditorGridSize gives 2, a null default throws
        // NullPointerException and a Boolean default throws ClassCastException.
        return (Integer) defaultValue;
    }

    boolean getDefaultBool() {
        // Unboxes the Boolean default; keyCurrentShowTrayIcon gives true, while an Integer key
        // such as keyCurrentMainWidth throws ClassCastException.
        return (Boolean) defaultValue;
    }

    /**
     * Stores this key under the section of the given scope (e.g. a visualizer window's name) from
     * now on.
     */
    void setScope(String scope) {
        // Builds from section rather than from the current group, so scopes never stack: with
        // section AliasWindow, scope X gives AliasWindow_X, and a later call with Y gives
        // AliasWindow_Y.
        group = section + "_" + scope;
    }

    /** The unscoped value. */
    boolean getBoolValue() {
        // Reads with section rather than group, so a scope set by setScope has no effect here; the
        // fallback comes from getDefaultBool, so only keys with a Boolean default can use this.
        return AppSettings.getBool(section, key, getDefaultBool());
    }

    /** Tells the listeners of a key that its value was changed outside the settings window. */
    static final class ChangeHandler extends PropertyChangeSupport {
        ChangeHandler(Object source) {
            // The source given here, the enum constant, becomes the source of every event this
            // handler fires.
            super(source);
        }

        void fireChanged() {
            // PropertyChangeSupport skips an event only when the old and new values are equal and
            // non-null, so passing null for both makes every call reach the listeners of "value";
            // the event carries no new value, so listeners must read the setting again themselves.
            firePropertyChange("value", null, null);
        }
    }
}
