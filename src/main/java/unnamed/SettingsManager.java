package unnamed;

import com.selrimex.mt.jni.AppSettings;
import com.selrimex.mt.jni.MIDI;
import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.TTransKeyAction;
import com.selrimex.mt.jni.TabletJNI;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.swing.ToolTipManager;

/**
 * This singleton class is responsible for providing an interface for setting and retrieving
 * values from settings and importing and exporting all settings.
 */
public final class SettingsManager implements MessageListener {
    
    /**
     * Created lazily on first getInstance() with no locking, so the first call is expected to come
     * from a single thread, or two instances could register as log listeners.
     */
    private static SettingsManager instance = null;
    private boolean settingsLoaded = false;
    
    /**
     * File name of a project that should be opened on start, if set.
     */
    String pendingProjectFile = null;

    /**
     * @return The singleton instance
     */
    public static SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }
    
    /**
     * Registers itself as a log listener before anything else, so messages raised while the notice
     * texts are fetched can already reach messageInfo, where every comparison is against null
     * until the assignments below finish.
     */
    private SettingsManager() {
        EventDispatcher.getInstance().addLogListener(this);
        
        // These five texts are fetched once and only compared by equality in messageInfo, so a
        // notice whose text differs from the one returned here is not recognised and falls through
        // to the last branch.
        trialNoticeTwo = MTHighLevel.getVeronika();
        trialOverText = MTHighLevel.getLuis();
        trialWarningText = MTHighLevel.getIsidor();
        trialNoticeOne = MTHighLevel.getTina();
        trialNoticeThree = MTHighLevel.getAriane();
    }
    
    /**
     * Logs a message to the log window and the log file.
     * @param message 
     * @param isError If true, the message is not logged.
     */
    public static void logMessage(String message, boolean isError) {
        // Messages with isError true are dropped entirely, neither shown in the log window nor
        // written to the log file. Any exception from either sink is printed and swallowed, so
        // logging never throws to the caller.
        try {
            if (!isError) {
                Constants.logInfo(null, message);
            }
            if (!isError) {
                MTHighLevel.logToFile(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Imports the settings from the specified file.
     * @param fileName File name of file with previously export settings.
     * @throws java.io.IOException If the specified file does not exist.
     */
    public void importSettings(String fileName) throws IOException {
        // Checked here because an explicit IOException is part of the contract, so a missing file
        // never reaches the native import.
        if (!(new File(fileName)).exists()) {
            throw new IOException("file does not exist");
        }
        // The order matters: settings are imported, then loaded into the UI, then the early
        // settings are applied, and finally the start-up project is reopened from the imported
        // values.
        MTHighLevel.importSettings(fileName);
        loadSettings();
        applyEarlySettings();
        openProjectOnStart();
    }
    
    /**
     * @param key Key of this setting.
     * @return true if there is a setting for this key in the program settings file.
     */
    public boolean hasSetting(PreferenceKeys key) {
        return AppSettings.hasValue(key.group, key.key);
    }
    
    /**
     * @param key Key of this string setting.
     * @return The value of the specified key in the program settings file.
     * If no valid value could be found it the default value is returned.
     */
    public String getStringSetting(PreferenceKeys key) {
        // The key's own default is returned when the file has no valid value, so callers never see
        // a missing string.
        return AppSettings.getString(key.group, key.key, key.getDefaultString());
    }
    
    /**
     * Sets a new string value.
     * @param key Key of this string setting.
     * @param value The value to store in the program settings file.
     */
    public void setStringSetting(PreferenceKeys key, String value) {
        AppSettings.setString(key.group, key.key, value);
    }
    
    /**
     * @param key Key of this integer setting.
     * @return The value of the specified key in the program settings file.
     * If no valid value could be found it the default value is returned.
     */
    public int getIntSetting(PreferenceKeys key) {
        return AppSettings.getInteger(key.group, key.key, key.getDefaultInt());
    }
    
    /**
     * Sets a new integer value.
     * @param key Key of this integer setting.
     * @param value The value to store in the program settings file.
     */
    public void setIntSetting(PreferenceKeys key, Integer value) {
        // The value is a boxed Integer, so passing null auto-unboxes in the call and throws a
        // NullPointerException.
        AppSettings.setInteger(key.group, key.key, value);
    }
    
    /**
     * @param key Key of this boolean setting.
     * @return The value of the specified key in the program settings file.
     * If no valid value could be found it the default value is returned.
     */
    public boolean getBoolSetting(PreferenceKeys key) {
        return AppSettings.getBool(key.group, key.key, key.getDefaultBool());
    }
    
    /**
     * Sets a new boolean value.
     * @param key Key of this boolean setting.
     * @param value The value to store in the program settings file.
     */
    public void setBoolSetting(PreferenceKeys key, Boolean value) {
        // The value is a boxed Boolean, so null throws a NullPointerException on unboxing.
        AppSettings.setBool(key.group, key.key, value);
    }

    public void setSetting(PreferenceKeys key, String value) {
        setStringSetting(key, value);
    }

    public void setSetting(PreferenceKeys key, Integer value) {
        setIntSetting(key, value);
    }

    public void setSetting(PreferenceKeys key, Boolean value) {
        setBoolSetting(key, value);
    }

    
    /**
     * Saves the program settings to disk.
     * @param dummy dummy parameter
     */
    public synchronized void saveSettings(boolean dummy) {
        // Window state is written into the settings first, so the file saved next holds the
        // current layout.
        saveWindowState();
        
        // A failed write is only logged and never reported to the caller. Both messages are logged
        // with isError false so that they are not dropped.
        boolean bWriteOk = MTHighLevel.saveSettings(true);
        
        if (bWriteOk) {
            String text = "Saved settings.";
            logMessage(text, false);
        } else {
            String error = "ERROR writing settings file.";
            logMessage(error, false);
        }
    }
    
    /**
     * Exports program settings to the specified file.
     * @param fileName File name to export program settings to. 
     */
    public void exportSettings(String fileName) {
        // Save window state first
        saveWindowState();

        Constants.logDebug(getClass(), "Exporting settings to file: " + fileName);
        MTHighLevel.exportSettings(fileName);
    }
    
    /**
     * This should be called, when a setting has changed and needs to be applied
     * to the current environment.
     */
    public void applySettings() {
        // Walks every key that has a settings component. Any such key not listed below reaches the
        // default branch and shows a bug message, so each new key with a component needs a case
        // here.
        PreferenceKeys[] values = PreferenceKeys.values();
        for (int n = 0; n < values.length; n++) {
            PreferenceKeys currentValue = values[n];
            if (currentValue.settingsComponent != null) {
                switch (currentValue) {
                    case keyCurrentMinimizeToTray:
                    case keyCurrentNotifyMinimizedToTray:
                    case keyCurrentVirtualMidiPorts:
                    case keyCurrentOneInstance:
                    case keyCurrentShowSplashScreen:
                    case keyCurrentDontAskForClose:
                    case keyCurrentDontAskForQuitOrMinimize:
                    case keyCurrentOnWindowCloseDoMinimize:
                    case keyCurrentDoNotShowLoggerWarning:
                    case keyCurrentDontAskForDeletePreset:
                    case keyCurrentDontAskForDeleteTranslator:
                    case keyCurrentDontShowSaveInfo:
                    case keyCurrentDontShowSaveNoPortsWarning:
                    case keyCurrentStartMinimized:
                    case keyTabletMapping:
                    case keyTabletPenMapping:
                    case keySettingsPanelExportImport:
                    case keySettingsPanelReset:
                    case keySettingsPanelSerialPorts:
                    case keyCurrentColorScheme:
                    case keyCurrentAutoBackupProjectFile:
                    case keyCurrentOctaveForMiddleC:
                        // No action necessary
                        break;
                   // If the system rejects the change, the stored value is replaced with the real
                   // autostart state so the setting does not claim something that is not true.
                   case keyCurrentAutoStart :
                        boolean autostart = getBoolSetting(PreferenceKeys.keyCurrentAutoStart);
                        if (!MTHighLevel.setAutostart(autostart)) {
                            // autostart could not be set: store the actual state instead
                            setBoolSetting(PreferenceKeys.keyCurrentAutoStart, MTHighLevel.isAutostart());
                        }
                        break;
                    case keyCurrentShowTrayIcon :
                        MTHighLevel.setTrayIcon(getBoolSetting(PreferenceKeys.keyCurrentShowTrayIcon));
                        break;
                    case keyCurrentShowTooltips:
                        ToolTipManager.sharedInstance().setEnabled(getBoolSetting(PreferenceKeys.keyCurrentShowTooltips));
                        break;
                    case keyCurrentSuppressOutgoingKeystrokeWhenActive:
                        MTHighLevel.setSuppressKeyOutWhenActive(getBoolSetting(PreferenceKeys.keyCurrentSuppressOutgoingKeystrokeWhenActive));
                        break;
                    case keyCurrentSuppressIncomingKeystrokeWhenActive:
                        MTHighLevel.setSuppressKeyInWhenActive(getBoolSetting(PreferenceKeys.keyCurrentSuppressIncomingKeystrokeWhenActive));
                        break;
                    case keyCurrentDisplayShortModifiers:
                        TTransKeyAction.modifierDisplayModeChanged();
                        break;
                    default:
                        MidiTranslator.showMessage("Implementation error: setting: "
                                + currentValue.group + "::" + currentValue.key +
                                " is not updated. Please report this as a bug!");
                }
            }
        }
    }
    
    /**
     * Stores the expanded state of the specified section under the specified key.
     * @param key Key of the boolean UI setting.
     * @param fromObject UI element to read the state from - if not null
     */
    private void setBoolSettingFrom(PreferenceKeys key, EditSection fromObject) {
	// A section that has not been created leaves the stored value untouched, so the last known
	// state stays in place.
	if (fromObject != null) {
	    setBoolSetting(key, fromObject.header.expanded);
	}
    }

    /**
     * Uses the boolean value of the specified key to set the specified
     * EditSection. If the EditSection is null, nothing happens.
     * @param key Key of the boolean value, used to set the UI.
     * @param forObject UI element that may be toggled - if not null
     */
    private void applyToBinding(PreferenceKeys key, EditSection forObject) {
	if (forObject != null) {
	    // The two false arguments are passed unchanged to setExpandedWith when restoring a state.
	    forObject.header.setExpandedWith(getBoolSetting(key), false, false);
	}
    }
    
    /**
     * Applies the short names setting of the virtual MIDI ports to the driver.
     */
    public void applyVirtualMidiShortNames() {
        // Without a stored value the driver keeps its current naming and nothing is sent to it.
        if (hasSetting(PreferenceKeys.keyCurrentVirtualMidiShortNames)) {
            MIDI.setVirtualMidiUseShortNames(
                getBoolSetting(PreferenceKeys.keyCurrentVirtualMidiShortNames));
        }
    }
    
    /**
     * This is intended for a one-time update of virtual MIDI ports.
     */
    public void deriveVirtualMidiPorts() {
        // Meant to run only when no port setting exists yet. With zero ports only the enabled flag
        // is stored as false, and the short-name and count values are not set.
        if (MIDI.isVirtualMidiDriverInstalled()) {
            int virtualMidiCount = MIDI.getVirtualMidiPortCount();
            boolean useVirtualDevices = virtualMidiCount > 0;
            setBoolSetting(PreferenceKeys.keyCurrentVirtualMidiPorts, useVirtualDevices);
            if (useVirtualDevices) {
                boolean useShortNames = MIDI.isVirtualMidiUsingShortNames();
                setBoolSetting(PreferenceKeys.keyCurrentVirtualMidiShortNames, useShortNames);
                setIntSetting(PreferenceKeys.keyCurrentVirtualMidiPortsCount, virtualMidiCount);
                Constants.logInfo(getClass(),
                        "Derived virtual MIDI ports: " + virtualMidiCount
                            + " ports, using " + (useShortNames ? "short" : "long") + " names.");
            }
        }
    }
    
    /**
     * Safely loads the settings of the current program.
     * This uses the values specified in the global set of program settings.
     * @throws RuntimeException If the settings could not be applied.
     */
    public synchronized void loadSettings() {
        // Any failure is logged and rethrown as a RuntimeException, so a broken settings file
        // halts start-up instead of leaving a half-applied state.
        try {
            MTHighLevel.setSuppressKeyOutWhenActive(getBoolSetting(PreferenceKeys.keyCurrentSuppressOutgoingKeystrokeWhenActive));
            MTHighLevel.setSuppressKeyInWhenActive(getBoolSetting(PreferenceKeys.keyCurrentSuppressIncomingKeystrokeWhenActive));
            
            ToolTipManager.sharedInstance().setEnabled(getBoolSetting(PreferenceKeys.keyCurrentShowTooltips));

            // Logging is restarted only if the log window was shown and logging was running when
            // the settings were saved.
            if (getBoolSetting(PreferenceKeys.keyCurrentShowLoggerForm)
                && getBoolSetting(PreferenceKeys.keyLogWindowLoggerStarted)) {
                ViewActions.getLogWindow().startLogging();
            }

            // Bounds are restored before the side panel is opened, because the panel is placed
            // within the restored frame.
            WindowPlacement.restoreBounds(MidiTranslator.requireMainFrame(),
                PreferenceKeys.keyCurrentMainLeft,
                PreferenceKeys.keyCurrentMainTop,
                PreferenceKeys.keyCurrentMainWidth,
                PreferenceKeys.keyCurrentMainHeight,
                PreferenceKeys.keyCurrentMainMaximized
            );

            // this is done after the bounds of the window are set
            MidiTranslator.requireMainFrame().setSidePanelOpen(
                    getBoolSetting(PreferenceKeys.keyCurrentShowEditWindow)
            );
            
            // restore the expanded state of the edit sections:
            EditScrollPositions rightPanel = MidiTranslator.requireMainFrame().getRightPanel();
            applyToBinding(PreferenceKeys.keyEditWindowIsGeneralOptions, rightPanel.getTranslatorOptionsTab());
            applyToBinding(PreferenceKeys.keyEditWindowIsIncomingOptions, rightPanel.getIncomingTab());
            applyToBinding(PreferenceKeys.keyEditWindowIsRulesOptions, rightPanel.getRulesTab());
            applyToBinding(PreferenceKeys.keyEditWindowIsOutgoingOptions, rightPanel.getOutgoingTab());
                
            applyToBinding(PreferenceKeys.keyEditWindowPresetIsGeneralOptions, rightPanel.getPresetPropertiesTab());
            applyToBinding(PreferenceKeys.keyEditWindowPresetIsDefaultMidiPortOptions, rightPanel.getPresetMidiPortsTab());
                
            applyToBinding(PreferenceKeys.keyEditWindowProjectIsGeneralOptions, rightPanel.getAuthorInfoTab());
            applyToBinding(PreferenceKeys.keyEditWindowProjectIsDefaultMidiPortOptions, rightPanel.getProjectMidiPortsTab());
            applyToBinding(PreferenceKeys.keyEditWindowProjectIsMidiRouter, rightPanel.getMidiRouterTab());
            applyToBinding(PreferenceKeys.keyEditWindowProjectExpandAppleScript, rightPanel.getAppleScriptTab());
            
            // toogle event monitor
            ViewActions.setEventMonitorVisible(getBoolSetting(PreferenceKeys.keyCurrentEventMonitor));
            // show visualizers if any
            if (Constants.hasScreens()) {
                if (TabletJNI.hasTablet()) {
                    TabletControlPanel.onSelectionCleared();
                }
                // Reads back the names written as ScreenVisualizerName0..count-1 by
                // saveWindowState. For example, a count of 2 opens the windows named in
                // ScreenVisualizerName0 and ScreenVisualizerName1. A missing name comes back as
                // "".
                int openedVisualizersCount = getIntSetting(PreferenceKeys.keyCurrentScreenVisualizersCount);
                for (int i = 0; i < openedVisualizersCount; ++i) {
                    String visualizerName = AppSettings.getString(
                        "ScreenVisualizer",
                        "ScreenVisualizerName" + i, ""
                    );
                    VisualizerWindow.getOrCreateWindow(visualizerName, null, true);
                }
                // toogle screen editor
                ViewActions.setScreenEditorVisible(getBoolSetting(PreferenceKeys.keyCurrentScreenEditor));
            }
            
            // set virtual midi settings
            if (MIDI.isVirtualMidiDriverInstalled()) {
                // Driver state is copied into the settings only on first run with persistent
                // ports, so an existing user choice is never overwritten.
                if (!hasSetting(PreferenceKeys.keyCurrentVirtualMidiPorts)) {
                    if (MIDI.hasPersistentMIDIPorts()) {
                        deriveVirtualMidiPorts();
                    }
                }
                applyVirtualMidiShortNames();
                
                final boolean virtualMIDIPortsEnabled = getBoolSetting(PreferenceKeys.keyCurrentVirtualMidiPorts);
                if (virtualMIDIPortsEnabled) {
                    int ports = MIDI.getVirtualMidiPortCount();
                    int transPorts = getIntSetting(PreferenceKeys.keyCurrentVirtualMidiPortsCount);
                    // The driver is changed only when its port count differs from the stored one.
                    // For example, 4 driver ports with 2 stored calls setVirtualMidiPortCount(2),
                    // and on success listeners are notified that the virtual port setting changed.
                    if (ports != transPorts) {
                        if (!MIDI.setVirtualMidiPortCount(transPorts)) {
                            MidiTranslator.showMessage("cannot set virtual MIDI Ports");
                        } else {
                            PreferenceKeys.keyCurrentVirtualMidiPorts.changeHandler.fireChanged();
                            
                            Constants.logInfo(getClass(),
                                "Updated virtual MIDI ports: from " + ports + " to " + transPorts + " ports");
                        }
                    }
                }
            }
            
            // set the global setting
            MIDI.setMidiNoteNameOctaveForMiddleC(getIntSetting(PreferenceKeys.keyCurrentOctaveForMiddleC));
            
            TTransKeyAction.modifierDisplayModeChanged();
            AppController.loadMruList();
            
            MainMenuBar.getInstance().refreshRecentFiles();
        } catch (Exception e) {
            Constants.logError(getClass(), "Error loading settings:\n" + e, e);
            throw new RuntimeException("Error loading settings", e);
        }
    }
 
    /**
     * Applies settings that need to run
     * very early at startup. (log)
     */
    public synchronized void applyEarlySettings() {
        ViewActions.setLogWindowVisible(getBoolSetting(PreferenceKeys.keyCurrentShowLoggerForm));
        // Create tray icon
        MTHighLevel.setTrayIcon(getInstance().getBoolSetting(PreferenceKeys.keyCurrentShowTrayIcon));
    }
    
    /**
     * Opens the pending project file or the project to load on start,
     * using the auto-save data if it is available for it.
     */
    public synchronized void openProjectOnStart() {
        
        String lastOpenProject = "";
        
        // A file name passed in earlier takes priority and is consumed here, so it is opened only
        // once. Otherwise the native start-up project is used, with null treated as "".
        if ((pendingProjectFile != null) && !pendingProjectFile.isEmpty()) {
            lastOpenProject = pendingProjectFile;
            pendingProjectFile = null;
        } else {
            lastOpenProject = MTHighLevel.getProjectFilenameToLoad();
            if (lastOpenProject == null) {
                lastOpenProject = "";
            }
        }
        
        // check whether auto-save data is available for this project
        boolean autoSaveAvailable = EditState.getInstance().getAutoSave().isAutoSaveFor(lastOpenProject);

        if (!lastOpenProject.isEmpty()) {
            File projectFile = new File(lastOpenProject);
            // the project can still be opened from the auto-save data if the file does not exist
            if (!autoSaveAvailable && !projectFile.exists()) {
                AppController.restoreEditWindows();
                MidiTranslator.showErrorMessage("012",
                        "cannot open project file: " + lastOpenProject);
            } else {
                AppController.loadProject(projectFile, false, false, true,
                        autoSaveAvailable ? EditState.getInstance().getAutoSave().getAutoSaveFile() : null);
            }
        } else {
            // With no project to open, any content still loaded is discarded without asking, so
            // the start-up state matches the settings.
            if (MTHighLevel.isProjectNonEmpty()) {
                AppController.closeProject(); // without asking.
            }
            AppController.restoreEditWindows(); // no project file is open.
        }
        // Set only at the very end, so isSettingsLoaded() becomes true only after the project step
        // has finished.
        settingsLoaded = true;
    }
    
    /**
     * @return true when the settings are fully loaded, and the work of openProjectOnStart() is finished.
     */
    public synchronized boolean isSettingsLoaded() {
        return settingsLoaded;
    }

    /**
     * Reads the window state of the application into the local program settings.
     */
    private void saveWindowState() {
        Constants.logInfo(getClass(), "Save settings");
        WindowPlacement.storeBounds((Container) MidiTranslator.requireMainFrame(),
            PreferenceKeys.keyCurrentMainLeft,
            PreferenceKeys.keyCurrentMainTop,
            PreferenceKeys.keyCurrentMainWidth,
            PreferenceKeys.keyCurrentMainHeight,
            PreferenceKeys.keyCurrentMainMaximized
        );
        // visibility:
        boolean isVisibleMainWindow = (MidiTranslator.requireMainFrame().isVisible()
                && !MidiTranslator.requireMainFrame().isMinimized());
        setBoolSetting(PreferenceKeys.keyCurrentMainVisible, isVisibleMainWindow);

        // side panel width (only if >0)
        int rightPanelWidth = MidiTranslator.requireMainFrame().getSidePanelWidth();
        // A width, height or divider position of 0 or less is skipped, so a collapsed or
        // not-yet-laid-out panel keeps the previous stored size.
        if (rightPanelWidth > 0) {
            setIntSetting(PreferenceKeys.keyCurrentMainEditorPanelWidth,
                rightPanelWidth);
        }
        // main panel tab panel height
        int tabPanelHeight = MidiTranslator.requireMainFrame().getLeftPanel().getBottomPanelHeight();
        if (tabPanelHeight > 0) {
            setIntSetting(PreferenceKeys.keyCurrentMainTabPanelHeight, tabPanelHeight);
        }
        // main panel width
        int mainPanelWidth = MidiTranslator.requireMainFrame().getLeftPanel().getTopPanel().getSplitPane().getDividerLocation();
        if (mainPanelWidth > 0) {
            setIntSetting(PreferenceKeys.keyCurrentMainProjectPanelWidth,
                mainPanelWidth);
        }
        
        // Save column order, widths:
        TranslatorTable.getInstance().saveColumnWidths(this);
        
        // The edit window is recorded as shown only when a project is open and a panel is
        // selected. In that case the panel's ordinal is stored as the index.
        if (MidiTranslator.requireMainFrame().editorOpen
            && EditState.getInstance().currentPanel != null) {
            setBoolSetting(PreferenceKeys.keyCurrentShowEditWindow, Boolean.TRUE);
            setIntSetting(PreferenceKeys.keyCurrentEditWindowIndex, EditState.getInstance().currentPanel.ordinal());
        } else {
            setBoolSetting(PreferenceKeys.keyCurrentShowEditWindow, Boolean.FALSE);
        }
        
        // panes
        EditScrollPositions right = MidiTranslator.requireMainFrame().getRightPanel();
        setIntSetting(PreferenceKeys.keyEditWindowTranslatorScrollPos, right.getTriggerPanel().getScrollPosition());
        setIntSetting(PreferenceKeys.keyEditWindowPresetScrollPos, right.getPresetPanel().getScrollPosition());
        setIntSetting(PreferenceKeys.keyEditWindowProjectScrollPos, right.getProjectPanel().getScrollPosition());
        
        // save the visibility of the details boxes
        setBoolSettingFrom(PreferenceKeys.keyEditWindowIsGeneralOptions, right.getTranslatorOptionsTab());
        setBoolSettingFrom(PreferenceKeys.keyEditWindowIsIncomingOptions, right.getIncomingTab());
        setBoolSettingFrom(PreferenceKeys.keyEditWindowIsRulesOptions, right.getRulesTab());
        setBoolSettingFrom(PreferenceKeys.keyEditWindowIsOutgoingOptions, right.getOutgoingTab());

        setBoolSettingFrom(PreferenceKeys.keyEditWindowPresetIsGeneralOptions, right.getPresetPropertiesTab());
        setBoolSettingFrom(PreferenceKeys.keyEditWindowPresetIsDefaultMidiPortOptions, right.getPresetMidiPortsTab());
                
        setBoolSettingFrom(PreferenceKeys.keyEditWindowProjectIsGeneralOptions, right.getAuthorInfoTab());
        setBoolSettingFrom(PreferenceKeys.keyEditWindowProjectIsDefaultMidiPortOptions, right.getProjectMidiPortsTab());
        setBoolSettingFrom(PreferenceKeys.keyEditWindowProjectIsMidiRouter, right.getMidiRouterTab());
        setBoolSettingFrom(PreferenceKeys.keyEditWindowProjectExpandAppleScript, right.getAppleScriptTab());
        
        // projects:
        TranslatorSelection selection =  TranslatorSelection.getInstance();
        // A negative index means no selection and is stored as row 0.
        if (selection.presetIndex < 0) {
            setIntSetting(PreferenceKeys.keyEditWindowPresetRow, 0);
        } else {
            setIntSetting(PreferenceKeys.keyEditWindowPresetRow, selection.presetIndex);
        }
        if (selection.translatorIndex < 0) {
            setIntSetting(PreferenceKeys.keyEditWindowTranslatorRow, 0);
        } else {
            setIntSetting(PreferenceKeys.keyEditWindowTranslatorRow, selection.translatorIndex);
        }
        
        // Logger window visibility
        if (ViewActions.isLogWindowOpen()) {
            setBoolSetting(PreferenceKeys.keyCurrentShowLoggerForm, ViewActions.getLogWindow().visible);
            ViewActions.getLogWindow().storeSettings();
        }
        
        // toggle event monitor
        if (ViewActions.isEventMonitorOpen()) {
            setBoolSetting(PreferenceKeys.keyCurrentEventMonitor, ViewActions.getEventMonitor().visible);
            ViewActions.getEventMonitor().storeSettings();
        }
        
        //
        // save visualizers
        //
        if (Constants.hasScreens()) {
            // Only windows that are both visible and persistent get names, numbered without gaps,
            // so the count stored below always matches the names that loadSettings reads back.
            // Names at higher indexes from earlier saves are left in the file but are never read.
            int openedVisualizersCount = 0;
            for (VisualizerWindow visualizer : (Collection<VisualizerWindow>) VisualizerWindow.getAllWindows()) {
                if (visualizer.visible) {
                    if (visualizer.persistent) {
                        AppSettings.setString("ScreenVisualizer",
                                "ScreenVisualizerName" + openedVisualizersCount, visualizer.name);
                        ++openedVisualizersCount;
                    }
                    visualizer.storeSettings();
                }
            }
            setIntSetting(PreferenceKeys.keyCurrentScreenVisualizersCount, openedVisualizersCount);
        }
        // toggle screen editor
        if (ViewActions.isScreenEditorOpen()) {
            setBoolSetting(PreferenceKeys.keyCurrentScreenEditor, ViewActions.getScreenEditor().visible);
            ViewActions.getScreenEditor().storeSettings();
        }
        
        if (MidiTranslator.isLogWindowCreated()) {
            MidiTranslator.getLogWindow().storeSettings();
        }
        
        // Any save marks the first run as over.
        setBoolSetting(PreferenceKeys.keyCurrentFirstTime, false);
    }

    /**
     * Sets the name of a project file to load on start up.
     * @param fileName The name of the file that should be loaded on start up.
     */
    public synchronized void setProjectFilenameToLoad(String fileName) {
        pendingProjectFile = fileName;
    }

    private String trialOverText = null;
    private String trialWarningText = null;
    private String trialNoticeOne = null;
    private String trialNoticeTwo = null;
    private String trialNoticeThree = null;
    
    @Override
    public final void messageInfo(String message) {
        // Hide the trial information messages, sent via messageInfo:
        if (message.equals(trialOverText)) {
            logMessage("trial over.", false);
        } else if (message.equals(trialWarningText)) {
            logMessage("trial 2min warning.", false);
        } else if (message.equals(trialNoticeOne)) {
            // ignored
        } else if (message.equals(trialNoticeTwo)) {
            // ignored
        } else if (message.equals(trialNoticeThree)) {
            // ignored
        } else {
            // Logged with isError true, which logMessage drops, so any other info message is
            // discarded.
            logMessage("error: " + message, true);
        }
    }
    
    @Override
    public final void messageWarning(String message) {
        // Also logged with isError true, so warnings are discarded.
        logMessage("warning: " + message, true);
    }

    
    /**
     * Error messages are ignored.
     */
    @Override
    public final void messageError(String message) {
    }
}
