/*
 * Builds and dispatches the File menu actions and manages opening, saving, closing and exiting for
 * one project at a time. The action table is created lazily by initActions and shared by the menu,
 * the key bindings and performAction, which switches on the action's index. Static fields hold the
 * state every method reads and changes: the current project path, the reusable file dialogs, the
 * recent-files list and the loading flag. Opening is split between loadProject, which asks the
 * native layer to open the file and records it in the recent list, and finishOpenProject, which
 * refills the tables, restores the edit view, offers virtual ports and alias editing, and may
 * start the project. Saving runs through saveProject, saveProjectAs and saveProjectTo, and closing
 * and exiting first ask about unsaved changes through confirmSaveChanges.
 */
package unnamed;

import com.selrimex.mt.jni.AppSettings;
import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.ProjectJNI;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * File menu actions and project file handling.
 */
public class AppController implements UpdateListener, MenuActionHandler {
	/**
	 * The single instance is the handler passed to each TranslatorAction and the listener
	 * registered with EditState; the private constructor keeps it the only one.
	 */
	private static AppController instance = new AppController();

	/**
	 * Indexed by ProjectAction.index and null until initActions runs; any slot not filled by
	 * registerAction stays null, which is why the loops below skip null entries.
	 */
	private static TranslatorAction[] actionItems;
	/**
	 * Stays true until restoreEditWindows runs, so finishOpenProject restores the saved selection
	 * and scroll positions only once.
	 */
	private static boolean needsEditRestore = true;
	/**
	 * The three dialogs are created on first use and then reused by later calls.
	 */
	private static FileChooserDialog openDialog = null;
	private static FileChooserDialog saveDialog = null;
	private static FileChooserDialog saveAsTextDialog = null;
	/**
	 * Default cap, replaced from the settings by loadMruList; addToMru trims the list to this
	 * size.
	 */
	private static int mruMaxEntries = 16;
	/**
	 * Raw list of File objects, oldest first and most recent at the end.
	 */
	private static List mruFiles = new ArrayList(mruMaxEntries);
	/**
	 * Set to true whenever the recent list is reloaded or changed.
	 */
	public static boolean mruChanged = false;
	/**
	 * Absolute path of the current project, or empty when no file is attached; names, dialogs and
	 * save decisions all read it.
	 */
	private static String projectPath = "";
	/**
	 * Extensions probed in this order by showAssociatedDocs next to the project file.
	 */
	private static final String[] documentExtensions = { "txt", "pdf", "html", "htm", "rtf", "ppt", "url", "doc" };

	/**
	 * Set by loadProject when the project is to be started and cleared at the end of
	 * finishOpenProject, which reads it to decide whether to show associated documents.
	 */
	private static volatile boolean projectLoading = false;

	private AppController() {
	}

	private static void initActions() {
		// A stored icon load error is rethrown on every call, before the early return, so no
		// action is used while the icons failed to load.
		if (ToolbarIcons.loadError != null) {
			throw ToolbarIcons.loadError;
		}
		if (actionItems != null) {
			return;
		}
		actionItems = new TranslatorAction[ProjectAction.COUNT];
		
		// A shortcut left null gives its action no accelerator; on systems other than Mac OS, Exit
		// has none.
		KeyStroke accelOpenProject = null;
		KeyStroke accelSaveProject = null;
		KeyStroke aceelSaveAs = null;
		KeyStroke accelCloseProject = null;
		KeyStroke accelRestartProject = null;
		KeyStroke accelExitProgram = null;
		
		// The modifier mask is ToolbarIcons.menuShortcutMask as it stands, so the platform menu modifier
		// comes from there.
		accelOpenProject = KeyStroke.getKeyStroke(KeyEvent.VK_O, ToolbarIcons.menuShortcutMask);
		accelSaveProject = KeyStroke.getKeyStroke(KeyEvent.VK_S, ToolbarIcons.menuShortcutMask);
		accelRestartProject = KeyStroke.getKeyStroke(KeyEvent.VK_R, ToolbarIcons.menuShortcutMask | KeyEvent.SHIFT_DOWN_MASK);
		// Mac OS uses Command shortcuts for Save As, Close and Quit; elsewhere Save As is F12 and
		// Close is Ctrl+F4.
		if (Constants.isMacOs()) {
			aceelSaveAs = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.META_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
			accelCloseProject = KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.META_DOWN_MASK);
			accelExitProgram = KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.META_DOWN_MASK);
		} else {
			aceelSaveAs = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0);
			accelCloseProject = KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.CTRL_DOWN_MASK);
		}
		
		// Menu order in createFileMenu follows each action's index in the table, not the order of
		// these calls.
		registerAction(ProjectAction.newProject, "New", ToolbarIcons.newIcon, "Start a new empty project", null);
		registerAction(ProjectAction.openProject, "Open", ToolbarIcons.openIcon, "Open a project file", accelOpenProject);
		registerAction(ProjectAction.saveProject, "Save", ToolbarIcons.saveIcon, "Save the current project file", accelSaveProject);
		registerAction(ProjectAction.saveAsProject, "Save As...", null, "Save the current project under a new file name", aceelSaveAs);
		registerAction(ProjectAction.saveProjectAsText, "Export Project As Text...", null, "Export Project as a text file", null);
		registerAction(ProjectAction.closeProject, "Close Project", null, "Close the current project", accelCloseProject);
		registerAction(ProjectAction.restartProject, "Restart Project", null, "Restart the Project", accelRestartProject);
		registerAction(ProjectAction.exitProgram, "Exit", null, "Exit this program", accelExitProgram);
		
		// Save starts disabled; onEvent turns it on once the edit state reports unsaved changes.
		getAction(ProjectAction.saveProject).setEnabled(false);
		
		// Registering the instance is what makes onEvent receive the change-flag updates.
		EditState.getInstance().addListener(instance);
	}

	private static void registerAction(ProjectAction aidx, String name, Icon icon, String description, KeyStroke key) {
		// A second registration for the same index replaces the earlier action.
		actionItems[aidx.index] = new TranslatorAction(instance, aidx.index, name, icon, description, key);
	}

	public static TranslatorAction getAction(ProjectAction aidx) {
		// A null argument returns null without building the table; otherwise the call may throw
		// the stored icon load error.
		if (aidx == null) {
			return null;
		}
		initActions();
		return actionItems[aidx.index];
	}

	/**
	 * Create the File menu with the actions for managing projects and exiting the program.
	 */
	public static JMenu createFileMenu() {
		initActions();
		JMenu miFile = new JMenu();
		miFile.setMnemonic('F');
		miFile.setText("File");
		// Layout: on Mac OS Exit is left out; elsewhere a separator precedes it, a separator
		// follows Close Project, and the project properties view item is inserted right after
		// Restart Project.
		for (TranslatorAction action : actionItems) {
			if (action == null) {
				continue;
			}
			if (action.actionIndex == ProjectAction.exitProgram.index) {
				if (Constants.isMacOs()) {
					continue;
				} else {
					miFile.addSeparator();
				}
			}
			miFile.add(action.createMenuItem());
			
			if (action.actionIndex == ProjectAction.closeProject.index) {
				miFile.addSeparator();
			}
			if (action.actionIndex == ProjectAction.restartProject.index) {
				miFile.add(ViewActions.getAction(ViewAction.viewProjectProperties).createMenuItem());
			}
		}
		return miFile;
	}

	/**
	 * Install shortcut keys and other managed actions on a panel.
	 */
	public static void installKeyBindings(JComponent panel) {
		initActions();
		// WHEN_IN_FOCUSED_WINDOW makes the shortcuts fire whichever component in the panel's
		// window has focus.
		InputMap im = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		ActionMap am = panel.getActionMap();
		for (TranslatorAction action : actionItems) {
			if (action == null) {
				continue;
			}
			KeyStroke keyShortcut = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
			if (keyShortcut == null) {
				continue;
			}
			// The enum constant's name is the key shared by both maps, linking the stroke to its
			// action.
			String actionName = ProjectAction.values()[action.actionIndex].name();
			im.put(keyShortcut, actionName);
			am.put(actionName, action);
		}
	}

	/**
	 * perform File menu action.
	 */
	@Override public final void performAction(TranslatorAction action, ActionEvent e) {
		try {
			// The action's index is mapped back to its ProjectAction constant; any Throwable from
			// a case is logged and shown with the action's name.
			switch (ProjectAction.values()[action.actionIndex]) {
			case newProject: {
				closeProject();
				break;
			}
			case openProject: {
				// If the user cancels the save question, the open dialog is not shown.
				if (confirmSaveChanges(false)) {
					if (openDialog == null) {
						openDialog = new FileChooserDialog("Open Project");
						openDialog.setFileFilter(createProjectFilter());
					}
					File currentFile = null;
					// The dialog starts at the current project file, or at the last project
					// directory when no project path is set; a directory only sets the folder with
					// an empty file name.
					if (projectPath.length() != 0) {
						currentFile = new File(projectPath);
					} else {
						currentFile = new File(SettingsManager.getInstance().getStringSetting(PreferenceKeys.keyLastProjectDir));
					}
					if (currentFile.exists() && currentFile.isFile()) {
						openDialog.setSelectedFile(currentFile);
					} else if (currentFile.isDirectory()) {
						openDialog.setFileName("");
						openDialog.setDirectory(currentFile);
					}
					int res = openDialog.showOpenDialog(DialogHelper.findParentWindow());
					// A result of 0 is taken as a chosen file; any other result does nothing.
					if (res == 0) {
						File selectedFile = openDialog.getSelectedFile();
						openProjectFile(selectedFile, true, true, false);
					}
				}
				break;
			}
			case saveProject: {
				saveProject();
				break;
			}
			case saveAsProject: {
				saveProjectAs();
				break;
			}
			case saveProjectAsText: {
				if (saveAsTextDialog == null) {
					saveAsTextDialog = new FileChooserDialog("Save Project As Text");
					saveAsTextDialog.setFileFilter(createTextFilter());
				}
				File currentDir = new File(SettingsManager.getInstance().getStringSetting(PreferenceKeys.keyLastProjectDir));
				if (currentDir.isDirectory()) {
					saveAsTextDialog.setDirectory(currentDir);
				}
				// With a project open, the proposed name is the project path with its extension
				// replaced by .txt.
				if (projectPath != "") {
					saveAsTextDialog.setFileName(BmtpFile.replaceExtension(projectPath, ".txt"));
				}
				int res = saveAsTextDialog.showSaveDialog(DialogHelper.findParentWindow());
				if (res == 0) {
					File selectedFile = saveAsTextDialog.getSelectedFile();
					String fn = selectedFile.getAbsolutePath();
					// A name without .txt gets it appended, for example "setlist" becomes
					// "setlist.txt".
					if (!fn.endsWith(".txt")) {
						fn += ".txt";
						selectedFile = new File(fn);
					}
					// hyp 0 means write; an existing writable file takes the overwrite answer, and
					// a read-only one shows an error and sets 2, so nothing is written.
					int hyp = 0;
					if (selectedFile.exists()) {
						if (selectedFile.canWrite()) {
							hyp = DialogHelper.getInstance().showMessage(DialogKind.overrideFileQuestion, null);
						} else {
							MidiTranslator.showErrorMessage("013", "you do not have write access to this file.");
							hyp = 2;
						}
					}
					if (hyp == 0) {
						ProjectJNI.saveProjectAsTextFile(fn);
					}
				}
				break;
			}
			case closeProject: {
				closeProject();
				break;
			}
			case restartProject: {
				ProjectJNI.restartProject();
				break;
			}
			case exitProgram: {
				Constants.logDebug(this.getClass(), "Exit Program from File Menu");
				exitWithPrompt(0);
				break;
			}
			default: {
			}
			}
		} catch (Throwable ex) {
			Constants.logError(this.getClass(), "Error in project actions: "+ex.getLocalizedMessage(), ex);
			MidiTranslator.showError(null, "executing File|"+action.getValue("Name")+": ", ex);
		}
	}

	/**
	 * UpdateListener event handler. Update project changes flag
	 */
	@Override public final void onEvent(UpdateEvent event) {
		if (event == UpdateEvent.PROJECT_HAS_CHANGES_CHANGE) {
			// The Save action's enabled state mirrors the unsaved-changes flag.
			EditState es = EditState.getInstance();
			getAction(ProjectAction.saveProject).setEnabled(es.hasUnsavedChanges);
		}
	}

	/**
	 * Close Project. If the project has unsaved changes, prompt for saving.
	 */
	public static void closeProject() {
		// discardProject asks about unsaved changes and closes the native project; it returns
		// false when the user cancels, and then nothing is reset.
		if (discardProject(true, true)) {
			PresetTable presets = PresetTable.getInstance();
			// The closed project's rows go first, so the new preset's name is not taken from them.
			clearEditWindows();
	
			presets.insertPresetAt(-1);
	
			EditState es = EditState.getInstance();
			// The reset tables count as an unchanged project, so Save is disabled again.
			es.setUnsavedChanges(false);
		}
	}

	private static void showAssociatedDocs(File midiFilename) {
		// For a project file named live.bmtp this probes live.txt, live.pdf and so on; each file
		// found gets its own question and is opened only on a yes.
		for (int i = 0; i < documentExtensions.length; i++) {
			String dext = "." + documentExtensions[i];
			File f = new File(BmtpFile.replaceExtension(midiFilename.toString(), dext));
			if (f.exists()) {
				String message;
				// A .url file gets a web page question instead of the format question.
				if (documentExtensions[i].equalsIgnoreCase("url")) {
					if (!DialogHelper.askConfirm("The project has an associated web page.<br>Do you want to see it now?")) {
						continue;
					}
				} else {
					String msg = "The project has associated documentation in {0} format.<br>Do you want to open it now?";
					message = MessageFormat.format(msg, documentExtensions[i].toUpperCase());
					if (!DialogHelper.askConfirm(message)) {
						continue;
					}
				}
				BrowserUtils.openFile(f.getPath());
			}
		}
	}

	private static ExtensionFilter createProjectFilter() {
		return new ExtensionFilter(".bmtp", "MIDI Translator Project (*.bmtp)");
	}

	public static ExtensionFilter createTextFilter() {
		return new ExtensionFilter(".txt", "Text Files (.txt)");
	}

	public static void openProjectAsync(File midiFilename, boolean startProject, boolean confirmDiscard) {
		// Any open cell edit is cancelled first, before the load clears the table rows.
		if (TranslatorTable.getInstance().getCellEditor() != null) {
			TranslatorTable.getInstance().getCellEditor().cancelCellEditing();
		}
		// With confirmDiscard true the open is deferred to the event queue through
		// ProjectOpenTask, which calls back here with false, so the save question and the load run
		// on a later event.
		if (confirmDiscard) {
			SwingUtilities.invokeLater(new ProjectOpenTask(midiFilename, startProject));
		} else {
			if (confirmSaveChanges(false)) {
				openProjectFile(midiFilename, startProject, true, false);
				// A freshly opened project starts with no unsaved changes.
				EditState.getInstance().setUnsavedChanges(false);
			}
		}
	}

	private static boolean openProjectFile(File midiFilename, boolean startProject, boolean updateMru, boolean updateAliasStatus) {
		// Only the file and startProject are forwarded; the recent list is always updated, alias
		// status messages are off and no options file is passed.
		return loadProject(midiFilename, startProject, true, false, null);
	}

	public static boolean loadProject(File midiFilename, boolean startProject, boolean updateMru, boolean updateAliasStatus, File optionsFile) {
		String ext = "";
		File filename = midiFilename;
		String fn = midiFilename.getName();
		// The extension includes the dot: "show.bmte" gives ".bmte", while "name." and a name
		// without a dot both give an empty string.
		int pos = fn.lastIndexOf('.');
		if (pos >= 0) {
			if (fn.length() - pos > 1) {
				ext = fn.substring(pos);
			}
		}
		// An existing .bmte file shows its documents now and is not started, so projectLoading
		// stays false and finishOpenProject will not show them again unless asked to start.
		if (startProject && ext.equalsIgnoreCase(".bmte") && midiFilename.exists()) {
			showAssociatedDocs(midiFilename);
			startProject = false;
		}

		// The current project is dropped without closing the native project; the save question
		// appears only when updateAliasStatus is true.
		discardProject(false, updateAliasStatus);

		try {
			MidiTranslator.showBusyCursor();

			// The path is set before the native open and reset to empty if it throws, so a failed
			// open leaves no project path.
			projectPath = filename.getAbsolutePath();
			if (startProject) {
				projectLoading = true;
			}

			try {
				ProjectJNI.openProject(projectPath, ((optionsFile != null) ? optionsFile.getAbsolutePath() : ""));
			}
			catch (Exception ex) {
				projectPath = "";
				MidiTranslator.showError("007", "cannot open project file " + midiFilename, ex);
				return false;
			}
			if (!projectPath.isEmpty()) {
				addToMru(midiFilename);
			}
		} finally {
			// The busy cursor is cleared on both the failure return and the normal path.
			MidiTranslator.showDefaultCursor();
		}
		return true;
	}

	public static void finishOpenProject(File filename, boolean pStartProject) {
		EditState es = EditState.getInstance();
		// The current panel is saved first so the same kind of edit panel is shown again after the
		// reload.
		PanelKind prevEditPanelType = es.currentPanel;
		
		// Read before projectLoading is cleared at the end of this method.
		boolean showDocs = pStartProject || projectLoading;
		projectPath = filename.getAbsolutePath();
		// Updates are suspended while the tables are cleared and refilled, and the finally block
		// turns them back on even if loading fails.
		EditState.getInstance().setUpdatesEnabled(false);
		try {
			clearEditWindows();
			PresetTable.getInstance().loadPresets(ProjectJNI.getPresets());
			SettingsManager.getInstance().setStringSetting(PreferenceKeys.keyLastProjectDir, filename.getParent());
		} finally {
			EditState.getInstance().setUpdatesEnabled(true);
		}

		MidiNames.refreshCache(true);
		if (needsEditRestore) {
			restoreEditWindows();
		}
		// The project is started only if the native layer has not started it already, unless alias
		// editing below changes aliases.
		boolean startProject = !ProjectJNI.isProjectStarted();
		ControlNameModel.markStale();
		EditState.getInstance().fireEvent(UpdateEvent.PROJECT_RENAMED);
		EditState.getInstance().fireEvent(UpdateEvent.PROJECT_SELECTED);
		EditState.getInstance().showEditPanel(prevEditPanelType, true);
		
		// The question is asked only when the setting is on and ports are pending; answer 0
		// proceeds.
		if (SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyCurrentVirtualMidiDetectUsage)
				&& ProjectJNI.hasPendingVirtualPorts()
				&& DialogHelper.getInstance().showMessage(DialogKind.adjustVirtualMIDIPortsQuestion, null) == 0) {
			MidiTranslator.showBusyCursor();
			if (ProjectJNI.addPendingVirtualPorts()) {
				// --- Wait for Virtual MIDI Port created ---
				try {
					// Polls for up to 60 × 100 ms, about six seconds, leaving early once no port
					// is pending.
					int MAX_LOOPS = 60;
					int SLEEPTIME_PER_LOOP = 100;
					for(int ii=0; ii<MAX_LOOPS; ii++) {
						if(ProjectJNI.hasPendingVirtualPorts()) {
							Thread.sleep(SLEEPTIME_PER_LOOP);
						} else {
							break;
						}
					}
					// The process waits a second longer after all Virtual MIDI Ports are created.
					if(Constants.isWindows()) {
						Thread.sleep(1000);
					}
				} catch(Exception e) {
				}
				SettingsManager.getInstance().deriveVirtualMidiPorts();
			} else {
				DialogHelper.showError("Error adding all required virtual ports.");
			}
		}

		if (ProjectJNI.hasProjectProperty("Tutorial Video URL")) {
			String url = ProjectJNI.getProjectProperty("Tutorial Video URL");
			if (BrowserUtils.isUrl(url)) {
				// The splash window is closed before the browser prompt, as pollAliasStatus also
				// does before its dialog.
				MidiTranslator.closeSplashWindow(true);
				String msg = "This project has an associated tutorial video.<br/>" 
								+ "Do you want to open the video in a browser now?";
				if (DialogHelper.askConfirm(msg)) {
					BrowserUtils.openUrl(url);
				}
			}
		}
		
		if (ProjectJNI.hasProjectUnassignedAliasesToBeQueried()) {
			// Changed aliases force a start even when the project was already running.
			if(pollAliasStatus() == AliasResult.ALIASES_CHANGED) {
				startProject = true;
			}
		}

		if (startProject) {
			ProjectJNI.startProject();
		}
		// Documents are shown after the project is started.
		if (showDocs) {
			showAssociatedDocs(filename);
		}
		MidiTranslator.showDefaultCursor();
		projectLoading = false;
	}

	public static void restoreEditWindows() {
		// Cleared first, so a failure below still counts as the one restore.
		needsEditRestore = false;
		int pRow = -1;
		int tRow = -1;
		try {
			pRow = SettingsManager.getInstance().getIntSetting(PreferenceKeys.keyEditWindowPresetRow);
			PresetTable.getInstance().selectRange(pRow, pRow);
			tRow = SettingsManager.getInstance().getIntSetting(PreferenceKeys.keyEditWindowTranslatorRow);
			TranslatorTable.getInstance().selectRange(tRow, tRow);
		}
		catch (Exception xex) {
		}
		MainWindow mainFrame = MidiTranslator.requireMainFrame();
		if (mainFrame.editorOpen) {
			int editWindowIndex = SettingsManager.getInstance().getIntSetting(PreferenceKeys.keyCurrentEditWindowIndex);
			// The saved index is compared with PanelKind ordinals; a trigger or preset panel is
			// reselected only if its row was restored, otherwise the project panel is shown.
			if (editWindowIndex == PanelKind.TRIGGER.ordinal() && tRow >= 0) {
				TranslatorTable.getInstance().requestFocus();
				EditState.getInstance().selectEditPanel(PanelKind.TRIGGER);
			} else if (editWindowIndex == PanelKind.PRESET.ordinal() && pRow >= 0) {
				TranslatorTable.getInstance().clearSelection();
				EditState.getInstance().selectEditPanel(PanelKind.PRESET);
				PresetTable.getInstance().requestFocus();
			} else {
				ProjectEditWindow.getInstance().requestFocus();
				EditState.getInstance().selectEditPanel(PanelKind.PROJECT);
			}
		}
		// Scroll positions are restored whether or not the editor is open.
		EditScrollPositions positions = MidiTranslator.requireMainFrame().getRightPanel();
		
		positions.getTriggerPanel().setScrollPosition(SettingsManager.getInstance().getIntSetting(PreferenceKeys.keyEditWindowTranslatorScrollPos));
		positions.getPresetPanel().setScrollPosition(SettingsManager.getInstance().getIntSetting(PreferenceKeys.keyEditWindowPresetScrollPos));
		positions.getProjectPanel().setScrollPosition(SettingsManager.getInstance().getIntSetting(PreferenceKeys.keyEditWindowProjectScrollPos));
	}

	public static void loadMruList() {
		mruMaxEntries = SettingsManager.getInstance().getIntSetting(PreferenceKeys.keyMRUlist_MaxEntries);
		mruFiles.clear();
		PreferenceKeys keyFile = PreferenceKeys.keyMRUlist_File;
		// Reads keys File0, File1 and so on up to the maximum, stopping at the first empty entry;
		// files that no longer exist are skipped without ending the loop.
		for (int i = 0; i < mruMaxEntries; i++) {
			String key = "File" + String.valueOf(i);
			String fileName = AppSettings.getString(keyFile.section, key, keyFile.getDefaultValue());
			if (fileName.isEmpty()) {
				break;
			}
			File mf = new File(fileName);
			if (mf.exists()) {
				mruFiles.add(mf);
			}
		}
		mruChanged = true;
	}

	private static void addToMru(File fileName) {
		// move any equal name to the end, remove previous sequence if the same
		int n = mruFiles.size();
		if (n > 0) {
			// If the file is already the most recent entry nothing changes and nothing is saved.
			File mruFile = (File)mruFiles.get(n - 1);
			if (mruFile.compareTo(fileName) == 0) {
				return;
			}
		}
		// File.compareTo compares path names, so every entry naming the same path is removed and
		// the file is appended as most recent.
		for (int i = n-1; i >= 0; i--) {
			File mruFile = (File)mruFiles.get(i);
			if (mruFile.compareTo(fileName) == 0) {
				mruFiles.remove(i);
			}
		}
		mruFiles.add(fileName);
		// max entries: cut top
		while (mruFiles.size() > mruMaxEntries) {
			mruFiles.remove(0);
		}
		mruChanged = true;
		saveMruList();
	}
	
	private static void saveMruList() {
		SettingsManager.getInstance().setIntSetting(PreferenceKeys.keyMRUlist_MaxEntries, Integer.valueOf(mruMaxEntries));
		int n = mruFiles.size();
		PreferenceKeys keyFile = PreferenceKeys.keyMRUlist_File;
		// Each entry is written as FileN by setting the key on the shared keyMRUlist_File before
		// every write.
		for (int i = 0; i < n; i++) {
			keyFile.key = "File" + String.valueOf(i);
			SettingsManager.getInstance().setStringSetting(keyFile, ((File)mruFiles.get(i)).getAbsolutePath());
		}
		// An empty FileN after the last entry marks the end that loadMruList stops on; a full list
		// needs none.
		if (n < mruMaxEntries) {
			keyFile.key = "File" + String.valueOf(n);
			SettingsManager.getInstance().setStringSetting(keyFile, "");
		}
	}
	
	public static int  getMruCount() {
		return mruFiles.size();
	}

	public static File getMruFile(int i) {
		// Out-of-range indexes return null rather than throwing.
		if (i >= 0 && i < mruFiles.size()) {
			return (File)mruFiles.get(i);
		} else {
			return null;
		}
	}

	static AliasResult pollAliasStatus() {
		// The splash window is closed so the alias dialog is not hidden behind it.
		MidiTranslator.closeSplashWindow(true);
		return MidiAliasDialog.editAllAliases(true);
	}

	private static boolean saveProject() {
		// Save As is used when there is no path or the file cannot be written; otherwise the
		// version check decides: 0 cancels, 2 switches to Save As, 1 saves in place.
		boolean saveAsRequired = (projectPath.length() == 0); // want Save As panel
		if (!saveAsRequired) {
			File f = new File(projectPath);
			if (!f.canWrite()) {
				saveAsRequired = true;
			}
		}
		if (!saveAsRequired) {
			int ver = checkProjectVersion();
			if (ver == 0) {
				return false;
			}
			if (ver == 2) {
				saveAsRequired = true;
			}
		}
		if (saveAsRequired) {
			return saveProjectAs();
		} else {
			return saveProjectTo(projectPath);
		}
	}

	private static int checkProjectVersion() {
		int projVer = ProjectJNI.getLoadedProjectFileVersion();
		int headerVer = ProjectJNI.getSupportedProjectFileVersion();
		// Returns 1 when the loaded file is not newer than the supported version; otherwise answer
		// 1 (No) gives 2, answer 2 gives 0, and any other answer gives 1.
		if (projVer > headerVer) {
			String msg = "You are about to overwrite a project file that was created with a later version of "
			+ MTHighLevel.getAppNameWithEdition()
			+ ".<br>If you continue saving under this file name, you may remove enhanced features from the project file.<br>"
			+ "Press <b>Yes</b> to continue, or <b>No</b> to choose a different file name.";
			int answer = DialogHelper.showConfirm(msg);
			if (answer == 1) {
				return 2;
			}
			if (answer == 2) {
				return 0;
			}
		}
		return 1;
	}

	private static boolean saveProjectTo(String fname) {
		MidiTranslator.showBusyCursor();
		boolean ok;
		// Compared before projectPath is overwritten, so the rename event fires only for a new
		// path.
		boolean projNameChanged = !projectPath.equals(fname);
		projectPath = fname;
		try {
			ok = ProjectJNI.saveProject(projectPath);
		} finally {
			MidiTranslator.showDefaultCursor();
		}
		// On failure the user is sent to Save As, and its result becomes the result of this call.
		if (!ok) {
			String msg = "Error saving the project file. Please select another file name.";
			DialogHelper.showError(msg);
			return saveProjectAs();
		}
		if (projNameChanged) {
			EditState.getInstance().fireEvent(UpdateEvent.PROJECT_RENAMED);
		}
		EditState.getInstance().setUnsavedChanges(false);
		SettingsManager.getInstance().setStringSetting(PreferenceKeys.keyLastProjectDir,
				(new File(projectPath)).getParent());
		
		// The confirmation message differs when the project has no MIDI action ports set.
		if (!ProjectJNI.hasProjectMIDIActionsPortsSet()) {
			DialogHelper.getInstance().showMessage(DialogKind.savedInfoNoPorts, null);
		} else {
			DialogHelper.getInstance().showMessage(DialogKind.savedInfo, null);
		}
		addToMru(new File(projectPath));
		EditState.getInstance().fireEvent(UpdateEvent.PROJECT_SELECTED);
		return true;
	}

	private static boolean saveProjectAs() {
		if (saveDialog == null) {
			saveDialog = new FileChooserDialog("Save");
			saveDialog.setFileFilter(createProjectFilter());
		}
		// With a project open the dialog proposes its current path; otherwise "Untitled Project"
		// in the last project directory.
		String currentFileName = "";
		if (!projectPath.isEmpty()) {
			currentFileName = projectPath;
			saveDialog.setFileName(currentFileName);
		} else {
			saveDialog.setFileName("Untitled Project");
			currentFileName = SettingsManager.getInstance().getStringSetting(PreferenceKeys.keyLastProjectDir);
			if (currentFileName != null) {
				File dir = new File(currentFileName);
				if (dir.isDirectory()) {
					saveDialog.setDirectory(dir);
				}
			}
		}
		// Repeats until a save succeeds, the dialog is cancelled, or an answer cancels the save.
		while (true) {
			int res = saveDialog.showSaveDialog(DialogHelper.findParentWindow());
			if (res == 0) {
				File selectedFile = saveDialog.getSelectedFile();
				int hyp = 0;
				String fn = selectedFile.getAbsolutePath();
				// The .bmtp extension is appended if missing, for example "gig" becomes
				// "gig.bmtp".
				if (!fn.endsWith(".bmtp")) {
					fn += ".bmtp";
				}
				selectedFile = new File(fn);
				if (selectedFile.exists()) {
					if (selectedFile.canWrite()) {
						// Overwriting the current project runs the version check (0 cancels, 2
						// asks again); another existing file gets the overwrite question, where 2
						// cancels and other nonzero answers show the dialog again.
						if (projectPath.equals(fn)) {
							int ver = checkProjectVersion();
							if (ver == 0) {
								return false;
							}
							if (ver == 2) {
								hyp = 2;
							}
						} else {
							hyp = DialogHelper.getInstance().showMessage(DialogKind.overrideFileQuestion, null);
							if (hyp == 2) {
								return false;
							}
						}
					} else {
						// A read-only file shows an error and sets hyp to 2, which shows the
						// dialog again.
						String msg = "You do not have write access to this file.";
						DialogHelper.showError(msg);
						hyp = 2;
					}
				}
				if (hyp == 0 && fn.length() != 0) {
					if (saveProjectTo(fn)) {
						break;
					} else {
						return false;
					}
				}
				// else: no hyp, continue file selection loop
			} else {
				// no result: no file selected
				return false;
			}
		}
		return true;
	}

	public static boolean discardProject(boolean perhapsNative, boolean perhapsMessages) {
		// With perhapsMessages true the user may cancel, and then false is returned and nothing is
		// changed.
		if (perhapsMessages) {
			if (!confirmSaveChanges(false)) {
				return false;
			}
		}
		projectPath = "";

		// The three events fire in this order before the native project is closed, and only when
		// perhapsNative is true.
		EditState.getInstance().fireEvent(UpdateEvent.EDITPANEL_CHANGED);
		EditState.getInstance().fireEvent(UpdateEvent.PROJECT_CLOSING);
		EditState.getInstance().fireEvent(UpdateEvent.PROJECT_RENAMED);
		if (perhapsNative) {
			ProjectJNI.closeProject();
		}
		return true;
	}

	/**
	 * Reset the edit windows and visualizer windows after the project was closed.
	 */
	public static void applyProjectClosed2() {
		// Tables are cleared and refilled from the native presets, and the path is emptied, so the
		// state matches a project with no file.
		Constants.logDebug(AppController.class, "applyProjectClosed()");
		clearEditWindows();
		PresetTable.getInstance().loadPresets(ProjectJNI.getPresets());
		projectPath = "";
		ControlNameModel.markStale();
		Collection windows = VisualizerWindow.getAllWindows();
		// Iterates over an array copy, so closing windows cannot disturb the collection being
		// walked; only windows whose numbered flag is false are closed.
		for (VisualizerWindow dummy : (VisualizerWindow[]) windows.toArray(
				new VisualizerWindow[windows.size()])) {
			if (!dummy.numbered) {
				VisualizerWindow.closeWindow(dummy.name);
			}
		}

		EditState.getInstance().refreshEditPanel();
		EditState.getInstance().setUnsavedChanges(false);
		EditState.getInstance().fireEvent(UpdateEvent.PROJECT_RENAMED);
	}

	public static void exitProgram() {
		exitWithPrompt(0);
	}

	/**
	 * Exit the program after confirmation. If the project has unsaved changes, prompt for saving.
	 * exitFlags: 1 = passed on to confirmSaveChanges, 2 = do not exit the JVM,
	 * 4 = offer minimizing to the tray icon.
	 * @return false if the program keeps running
	 */
	public static boolean exitWithPrompt(int exitFlags) {
		// Flag 4 with a visible tray (never on Mac OS) asks exit or minimize: 10 minimizes and
		// returns false, 11 counts as exit, other answers pass through; otherwise the plain exit
		// question is asked.
		boolean hasTray = !Constants.isMacOs() && MTHighLevel.isTrayIconVisible();
		int exit = 0;
		if (hasTray && (exitFlags & 4) != 0) {
			int res = DialogHelper.getInstance().showMessage(DialogKind.exitOrMinimizeQuestion, null);
			if (res == 10) {
				MidiTranslator.requireMainFrame().minimizeWindow();
				return false;
			}
			exit = res;
			if (res == 11) {
				exit = 0;
			}
		} else {
			exit = DialogHelper.getInstance().showMessage(DialogKind.exitQuestion, null);
		}
		// Example: flags 6 asks the tray question and, after saving, shuts down without exiting
		// the JVM.
		if (exit == 0) {
			if (confirmSaveChanges((exitFlags & 1) != 0)) {
				shutdownApplication(true, (exitFlags & 2) == 0);
				return true;
			}
		}
		return false;
	}

	public static void shutdown(boolean saveBackupConfig) {
		// Always exits the JVM after cleanup.
		shutdownApplication(saveBackupConfig, true);
	}

	/**
	 * gracefully shutdown ... 
	 */
	private static void shutdownApplication(boolean saveBackupConfig, boolean doExit) {
		String message = "shutting down...";
		// The steps run in order: save settings, clean up the main window with a 200 ms pause,
		// destroy the native layer with a 100 ms pause, then exit with status 0.
		SettingsManager.logMessage(message, false);
		
		if (saveBackupConfig) {
			try {
				SettingsManager.getInstance().saveSettings(true);
			} catch (Throwable t) {
				if (Constants.debugEnabled) {
					t.printStackTrace();
				}
			}
		}
		try {
			if (MidiTranslator.isInstantiated()) {
				MidiTranslator.getInstance().cleanup();
				try {
					Thread.sleep(200);
				} catch (InterruptedException ignore) {}
			}
			MTHighLevel.destroyNative();
			try {
				Thread.sleep(100);
			} catch (InterruptedException ignore) {}
		} catch (Throwable t) {
			if (Constants.debugEnabled) {
				t.printStackTrace();
			}
		}

		if (doExit) {
			Constants.logInfo(null, MTHighLevel.getAppFullName() + " exit.");
			System.exit(0);
		}
	}

	/**
	 * Restart the application, optionally saving the settings first.
	 */
	public static void restartApplication(boolean saveBackupConfig) {
		if (saveBackupConfig) {
			try {
				SettingsManager.getInstance().saveSettings(true);
			} catch (Throwable t) {
				if (Constants.debugEnabled) {
					t.printStackTrace();
				}
			}
		}
		// The main window is hidden only if the main instance exists.
		if (MidiTranslator.isInstantiated()) {
			MidiTranslator.requireMainFrame().setVisible(false);
		}
		MTHighLevel.disableOneInstance();
		// If the executable cannot be launched the user is told to start it manually, and this
		// process shuts down either way.
		if (!MTHighLevel.executeFile(Constants.getExeFile(), "", "", true)) {
			Constants.logError(AppController.class, "Cannot restart program: " + Constants.getExeFile());
			String msg = "Please start "+MTHighLevel.getAppBaseName()+" yourself.";
			DialogHelper.showInfo(msg);
		}
		// Settings are not saved again here, since they were already saved above if requested.
		shutdownApplication(false, true);
	}

	/**
	 * Return true if there are no unsaved changes, or they were saved or discarded.
	 */
	public static boolean confirmSaveChanges(boolean simpleAsk) {
		int answer = 0;
		// Get the project changes flag
		EditState es = EditState.getInstance();
		// Without unsaved changes no dialog is shown and true is returned.
		if (es.hasUnsavedChanges) {
			DialogHelper.bringToFront();
			if (projectPath.isEmpty()) {
				answer = DialogHelper.getInstance().showMessage(DialogKind.saveProjectQuestion, null);
			} else {
				File fn = new File(projectPath);
				answer = DialogHelper.getInstance().showMessage(DialogKind.saveExistingProjectQuestion, fn.getName());
			}
			// Answer 0 saves and returns its result, 2 cancels, and any other answer discards the
			// changes and returns true.
			if (answer == 0) {
				return saveProject();
			}
			if (answer == 2) {
				return false;
			}
		}
		return true;
	}

	private static void clearEditWindows() {
		// Translator rows are cleared before preset rows.
		TranslatorTable.getInstance().clearRows();
		PresetTable.getInstance().clearRows();
	}

	/**
	 * Get the short project name.
	 */
	public static String getProjectName() {
		String path = projectPath;
		// Takes the text after the last separator: "/music/live.bmtp" gives "live.bmtp"; with no
		// separator the index becomes 0 and the whole path is used, and an empty or blank result
		// becomes "Untitled Project".
		int pos = path.lastIndexOf(File.separator) + 1;
		String p = path.substring(pos);
		if (p.trim().isEmpty()) {
			p = "Untitled Project";
		}
		return p;
	}

	/**
	 * Get the project's directory.
	 */
	public static File getProjectDirectory() {
		// With no project path this is a File with an empty path, whose parent is null.
		return (new File(projectPath)).getParentFile();
	}
}
