/*
 * Runs the application's startup, shutdown and error reporting, and holds the app-wide window
 * state behind a lazily created singleton. main sets AWT properties and flags, then hands startup
 * to the Swing event thread; the native library is loaded and initialised there. When the splash
 * window closes, onClosed calls startApplication at most once, which installs presets, reports
 * license status and applies the main window's startup state. showError writes to a log window,
 * bringing it into view if the main window exists. exitOnFatalError hides every window, prints the
 * cause chain and ends the process. The shared lock guards the splash and start flags.
 */
package com.selrimex.mt.swing;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.screens.ScreenAction;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

import unnamed.DelayedTask;
import unnamed.DialogKind;
import unnamed.DialogHelper;
import unnamed.EditState;
import unnamed.ErrorWindow;
import unnamed.EventDispatcher;
import unnamed.EventMonitorWindow;
import unnamed.HelpActions;
import unnamed.LicenseMessageHandler;
import unnamed.MainWindow;
import unnamed.SplashWindow;
import unnamed.PanelUtil;
import unnamed.PreferenceKeys;
import unnamed.ProjectEventHandler;
import unnamed.SplashCloseListener;
import unnamed.SettingsManager;
import unnamed.MainWindowReadyTask;
import unnamed.StartupRunnable;
import unnamed.StartupTask;
import unnamed.BaseFrame;
import unnamed.ViewActions;
import unnamed.SelectableTabPane;
import unnamed.ComponentUtils;

public class MidiTranslator implements SplashCloseListener {

	/*	DefaultSingleton Wrappers */
	public static MidiTranslator instance = null;
	public static MidiTranslator getInstance() {
		// The instance is created on first call without synchronisation, so the first call is
		// expected on a single thread.
		if (instance == null) instance = new MidiTranslator();
		return instance;
	}
	public static boolean isInstantiated() { return instance != null; }

	/*  UI Components */
	public MainWindow mainFrame = null;
	/**
	 * Guards splashWindow together with startRequested/startedOnce; closeSplashWindow and onClosed
	 * both take it before touching splashWindow.
	 */
	public static Object lock = new Object();
	/**
	 * Null once the splash has been closed, either by closeSplashWindow or by onClosed.
	 */
	public static SplashWindow splashWindow = null;
	public static String nativeLibPath;
	private static ErrorWindow logWindow = null;
	public static boolean running = false;

	/*  Backend Objects */
	public ProjectEventHandler backend;
	public LicenseMessageHandler handler;

	/* Cursors */
	private final static Cursor busyCursor = new Cursor(Cursor.WAIT_CURSOR);
	private final static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	
	/* other data */
	private static Boolean isNewVersion = null;
	public static boolean startRequested;
	public static boolean startedOnce;

	static {
		startRequested = false;
		startedOnce = false;
	}
	
	/* private init through singleton approach */
	private MidiTranslator() {
	}
	
	/* cleanup on exit */
	public final void cleanup() {
		// The main frame is hidden and detached from the edit-state listeners before the backend
		// and dispatcher are torn down. EventDispatcher.release runs last because the handler
		// removal above still goes through the dispatcher instance.
		if (mainFrame != null) {
			mainFrame.setVisible(false);
			EditState.getInstance().listeners.remove(mainFrame);
		}
		ScreenAction.stopEvents();
		if (backend != null) backend.unregister();
		if (handler != null) EventDispatcher.getInstance().removeListener(EventDispatcher.getInstance().logListeners, handler);
		EventMonitorWindow em = ViewActions.getEventMonitor();
		if (em.ticker != null) ViewActions.getEventMonitor().ticker.unregister();
		if (ViewActions.getLogWindow() != null) ViewActions.getLogWindow().stopLogging();
		EventDispatcher.release();
	}
	
	/* native library management */
	private boolean tryLoadNativeLib(boolean debug) {
		// Returns false only when no library file is found; if System.load itself fails, its
		// UnsatisfiedLinkError propagates to loadNativeLibrary.
		nativeLibPath = Constants.findNativeLibrary(debug);
		if (nativeLibPath != null) {
			Constants.logDebug(getClass(), "Loading native lib: " + nativeLibPath);
			System.load(nativeLibPath);
			if (debug) Constants.logDebug(getClass(), "Native lib: DEBUG");
			else Constants.logDebug(getClass(), "Native lib: RELEASE");
			return true;
		}
		return false;
	}
	public final void loadNativeLibrary() {
		try {
			boolean debugEnabled = Constants.debugEnabled;
			// Tries the variant matching the debug flag first, then the other one. For example,
			// with debug off, a missing release library falls back to the debug library. Only when
			// both are missing does it raise UnsatisfiedLinkError, which is logged and rethrown.
			if (!tryLoadNativeLib(debugEnabled)) {
				if (!tryLoadNativeLib(!debugEnabled)) {
					throw new UnsatisfiedLinkError("native library not found");
				}
			}
		} catch (UnsatisfiedLinkError e) {
			Constants.logError(getClass(), "Cannot load native library.", e);  
			throw(e);
		}
	}
	public final MTHighLevel.InitResult initializeNative() {
		MTHighLevel.InitResult result;
		try {
			// On failure the user sees error 002, and the wrapped exception is rethrown unchecked,
			// so callers get no result.
			result = MTHighLevel.init(); 
		} catch (Exception e) {
			String errmsg = "Cannot initialize native library. Please reinstall MIDI Translator.";
			MidiTranslator.showError("002", errmsg, e);
			// thrown as checked exception without declaring it
			throw sneakyThrow(new Exception("Error starting MIDI Translator." , e)); //$NON-NLS-1$
		}
		return result;
	}

	/* window management getters/singletons */
	public final boolean hasMainFrame() {
		return (mainFrame != null);
	}
	public final MainWindow getMainFrame() {
		// Builds and initialises the main window on first access, so any getter here (including
		// the cursor helpers) can create it.
		if (mainFrame == null) {
			mainFrame = new MainWindow();
			mainFrame.initialize();
		}
		return mainFrame;
	}
	public static MainWindow requireMainFrame() {
		return MidiTranslator.getInstance().getMainFrame();
	}
	public static boolean isLogWindowCreated() {
		return (logWindow != null);
	}
	public static boolean hasLogText() {
		// True only when the log window exists and its text area document holds at least one
		// character.
		if (isLogWindowCreated() && (logWindow.textArea != null) && (logWindow.textArea.getDocument() != null) && (logWindow.textArea.getDocument().getLength() > 0)) return true;
		return false;
	}
	public static ErrorWindow getLogWindow() {
		if (logWindow == null) logWindow = new ErrorWindow();
		return logWindow;
	}

	
	/* message handling & displaying */
	public static void reportUnknownError() {
		showError(null,null,null);
	}
	public static void showMessage(String message) {
		showError(null,message,null);
	}
	public static void showErrorMessage(String errid, String errmsg) {
		showError(errid,errmsg,null);
	}
	public static void showExceptionMessage(String errid, Throwable e) {
		showError(errid,null,e);
	}
	/**
	 * Routes all messages to the log window and never throws, because every failure is caught and
	 * printed to stderr. The text line is composed from three optional parts. For example,
	 * showError("012", null, e) where e has the message "disk full" appends "Error(012): disk
	 * full" on one line. With a non-empty errmsg, the exception text goes on its own line,
	 * indented by two spaces.
	 */
	public static void showError(final String errid, String errmsg, final Throwable e) {
		try {
		// in debug mode, print the stack trace to help debugging
		if (Constants.debugEnabled && e != null) e.printStackTrace();
		// if the main window exists, make sure the log window is displayed 

		if (getInstance().hasMainFrame()) {	
			// Makes the log visible in one of three ways: show it if hidden, raise it if it is a
			// floating window, or otherwise select its tab in the bottom panel.
			if (!getLogWindow().shown) getLogWindow().setShown(true);
			else {
				if (getLogWindow().inFront) getLogWindow().toFront();
				else {
					getInstance().getMainFrame().getLeftPanel().getBottomPanel().setSelectedComponent(getLogWindow().getPage());
				}
			}
		}
		
		if (errmsg == null) errmsg = "";
		// hasMessage is computed before the error id prefix is added, so an id alone does not
		// count as a message.
		boolean hasMessage = (errmsg.length() > 0);
		if (errid != null && errid.length() > 0) errmsg = "Error(" + errid + "): " + errmsg;
		if (e != null) {
			String actualError = e.getLocalizedMessage();
			String exceptionName = e.getClass().getSimpleName();
			if ((actualError == null) || (actualError.length() <= 0)) {
				// A bare Exception with no message adds no name, leaving just the prefix in the
				// log.
				if (!exceptionName.equals("Exception")) errmsg += " (" + exceptionName + ")";				
				getLogWindow().append(errmsg);
			} else {
				// prefix the exception name unless the message is a description
				if (actualError.indexOf(' ') < 0) actualError = exceptionName + ":" + actualError;
				if (hasMessage) {
					getLogWindow().append(errmsg);
					getLogWindow().append("  " + actualError);
				} else {
					getLogWindow().append(errmsg + actualError);
				}
			}
		} else {
			if (hasMessage) {
				getLogWindow().append(errmsg);
			} else {
				getLogWindow().append(errmsg + " (unknown error)");
			}
		}
		
		
		} catch (Throwable thr) {
			// don't throw errors here, since the exception handler is also used to report exceptions in the GUI thread.
			// just in case, print the error to stderr
			System.err.println("Error displaying error message!");
			thr.printStackTrace();
		}
	}
	public static void exitOnFatalError(Throwable thr) {
		// print the error to the console
		if (thr != null) thr.printStackTrace();
		
		// Each window is hidden inside its own catch, so a failure in one does not stop the others
		// from closing or the process from exiting.
		try {
			closeSplashWindow(false);
		} catch (Throwable nothing) { }
		if (isInstantiated() && getInstance().hasMainFrame()) {
			try {
				MidiTranslator.getInstance().getMainFrame().setVisible(false);
			} catch (Throwable nothing) { }
		}
		if (logWindow != null) {
			try {
				logWindow.setVisible(false);
			} catch (Throwable nothing) { }
		}
		if (ViewActions.isLogWindowOpen()) {
			try {
				ViewActions.getLogWindow().setVisible(false);
			} catch (Throwable nothing) { }
		}

		// print final exception message, including all causes
		String errmsg = "";
		// Walks the cause chain, putting one line per throwable and using the class name when
		// there is no message. For example, an Exception("boom") caused by an IOException with no
		// message gives "Exception: boom\nIOException". A null thr on entry leaves errmsg empty.
		while (true) {
			String locmsg = thr != null ? thr.getLocalizedMessage() : null;
			if (thr != null) {
				if ((locmsg == null) || (locmsg.length() == 0)) locmsg = thr.getClass().getSimpleName();
				else locmsg = thr.getClass().getSimpleName() + ": " + locmsg;
			}
			if (locmsg == null) break;
			if (errmsg.length() > 0) errmsg += "\n";
			errmsg += locmsg;
			thr = thr.getCause();
		}
		
		// display error message
		System.err.println(errmsg);
		try {
			DialogHelper.getInstance().showMessage(DialogKind.undefinedExceptionInfo, errmsg);
		} catch (Throwable nothing) { }
		
		// try logging the exception
		try {
			Constants.logError(null, MTHighLevel.getAppFullName() + " error exit.");
		} catch (Throwable p) { }		
		SettingsManager.logMessage("error exit: " + errmsg, false);
		// Exits with status 1 after the message dialog returns, whatever the logging calls did.
		System.exit(1);
	}
	
	/* window management and related methods */
	public static void showBusyCursor() {
		setBusyCursor((Component)null);
	}	
	public static void showDefaultCursor() {
		setDefaultCursor(null);
	}	
	public static void setBusyCursor(Component comp) {
		if (comp != null) comp.setCursor(busyCursor);
		// The main frame always gets the cursor as well as comp; a null comp sets only the frame.
		getInstance().getMainFrame().setCursor(busyCursor);
	}
	public static void setDefaultCursor(Component comp) {
		if (comp != null) comp.setCursor(defaultCursor);
		getInstance().getMainFrame().setCursor(defaultCursor);
	}
	public static void closeSplashWindow(boolean delayedRecreate) {
		// Only the splash window is released under the lock; the delayed recreate runs after one second,
		// outside it.
		synchronized (lock) {
			if (splashWindow != null) {
				// Detaches this instance as a close listener before closing, then clears the field
				// under the lock, so onClosed and this method never both release the same window.
				splashWindow.removeCloseListener(MidiTranslator.getInstance());
				splashWindow.close();
				splashWindow = null;
			}
		}
		if (delayedRecreate) {
			// The recreate task is scheduled after one second, and only after the lock has been
			// released.
			ComponentUtils.invokeAfterDelay(new DelayedTask(), 1000);
		}
	}
	
	
	/* general methods */
	public static boolean checkNewVersion() {
		if (isNewVersion == null) {
			String currentversion = Constants.getFullVersion();
			// Compares the running version with the stored one and stores the new version when
			// they differ. Because the result is cached, later calls in the same run still return
			// true after the stored value has been updated.
			isNewVersion = !currentversion.equals(SettingsManager.getInstance().getStringSetting(PreferenceKeys.keyCurrentVersion));
			if (isNewVersion) {
				SettingsManager.getInstance().setStringSetting(PreferenceKeys.keyCurrentVersion, currentversion);
				SettingsManager.logMessage("running new version: " + currentversion, false);			
			}
		}
		return isNewVersion;
	}	
	private static void installPresets() {
		if (MTHighLevel.isDebugBuild()) return;
		
		String version = Constants.getFullVersion();
		String installedVersion = SettingsManager.getInstance().getStringSetting(PreferenceKeys.keyCurrentPresetInstallVersion);
		// Copies bundled presets only once per version; debug builds skip this entirely.
		if (version.equals(installedVersion)) return;
		String installDir = SettingsManager.getInstance().getStringSetting(PreferenceKeys.keyCurrentPresetInstallDir);
		if (installDir.isEmpty()) installDir = MTHighLevel.getDefaultPresetsDir();
		
		String lastProjectDir = SettingsManager.getInstance().getStringSetting(PreferenceKeys.keyLastProjectDir);

		File dest = new File(installDir);
		File src = new File(MTHighLevel.getInstalledPresetsDir());	
		if (!src.exists()) {
			// no installed presets: use the nearest existing parent of the install dir as last project dir
			if (lastProjectDir.length() == 0) {
				// With no bundled presets, the last project dir is set only if it is empty. It
				// becomes the first existing directory among the install dir and up to four of its
				// ancestors.
				for (int i = 0; i < 5; ++i) {
					if (dest.exists()) {
						SettingsManager.getInstance().setStringSetting(PreferenceKeys.keyLastProjectDir, dest.getAbsolutePath());
						return;
					}
					dest = dest.getParentFile();
					if (dest == null) return;
				}
			}
			return;
		}

		if (!dest.exists()) {
			try {
				PanelUtil.ensureDirectory(dest);
			} catch (IOException e) { }
		}
		if (lastProjectDir.length() == 0) {
			SettingsManager.getInstance().setStringSetting(PreferenceKeys.keyLastProjectDir, dest.getAbsolutePath());
		}
		try {
			// The installed version is recorded only after a successful copy, so a failed copy is
			// tried again on the next start.
			PanelUtil.copyDirectory(src, dest);
			SettingsManager.getInstance().setStringSetting(PreferenceKeys.keyCurrentPresetInstallVersion, version);
		} catch (IOException e) {
			showError(null, "Error installing example project files to " + dest + ".", null);
		}
		
		File parent = dest.getParentFile();
		String fileName = "foldericon";
		// The icon file name gets ".ico" on Windows and ".icns" on macOS; on other systems it
		// stays bare "foldericon".
		if (Constants.isWindows()) fileName += ".ico"; 
		else if (Constants.isMacOs()) fileName += ".icns";
		MTHighLevel.setFolderIcon(parent.getAbsolutePath(), fileName);
	}
	
	
	/* other stuff */
	public final void closeTab(BaseFrame tab) {
		SelectableTabPane bottom = getMainFrame().getLeftPanel().getBottomPanel();
		// A tab that is not in the bottom panel gives index -1 and is left alone.
		int index = bottom.indexOfComponent(tab.getPage());
		if (index >= 0) bottom.remove(index);
	}

	/* basic app setup */
	public static boolean checkApplicationInstallation() {
		try {
			return MTHighLevel.checkAppplicationInstallation();
		} catch (Exception e) {
			MidiTranslator.showError(null, e.getMessage(), null);
		} 
		return false;
	}
	public static Runnable createStartupTask() {
		return new StartupTask();
	}
	public static Runnable createShutdownTask() {
		return new MainWindowReadyTask();
	}
	
	@Override
	public final void onClosed() {
		boolean exithack = false;
		
		// The start decision is made under the lock, but startApplication runs after it is
		// released. startedOnce ensures the start runs at most once, even if this is called again.
		synchronized (lock) {
			if (splashWindow != null) splashWindow.removeCloseListener(this);
			splashWindow = null;
			// start the application once, if a start was requested
			if (!startedOnce) {
				if (startRequested) {
					exithack = true;
					startedOnce = true;
				}
			}
		}
		if (exithack) startApplication();
	}
	
	public static void startApplication() {
		// Errors (such as a linkage failure) end the process. Other throwables are logged as error
		// 012, and the application keeps running.
		try { 

		installPresets();
		showLicenseStatus();
		
		getInstance().getMainFrame().applyStartupState();

		} catch (Error er) {
			// errors are fatal
			exitOnFatalError(er);
		} catch (Throwable thr) {
			showError("012", null, thr);
		}
	}
	private static void showLicenseStatus() {
		String daysLeft = "";
		if (MTHighLevel.isBeta()) {
			int days = MTHighLevel.getBetaDaysLeft();
			if (days >= 0) {
				String version = "a beta version";
				if (MTHighLevel.isRC()) version = "a release candidate (RC)";
				else if (MTHighLevel.isAlpha()) version = "an early alpha version";
				// days == 1 gives "tomorrow"; any other non-negative count gives "in N days",
				// including "in 0 days". A negative count shows nothing.
				String relativeDate = (days == 1) ? "tomorrow" : "in " + days + " days";
				String expirationDate = relativeDate + "  (" + MTHighLevel.getBetaExpirationDate() + ").";
				daysLeft = "This is " + version + " which will expire " + expirationDate; 
			}			
		} 
		if (MTHighLevel.isAcceptingLicenseKeys()) {
			int days = MTHighLevel.getLicenseDaysLeft();
			if (days >= 0) {
				String relativeDate = (days == 1) ? "tomorrow" : "in " + days + " days";
				String expirationDate = relativeDate + "  (" + MTHighLevel.getLicenseExpirationDate() + ").";
				// The beta and license notices are joined with an HTML line break when both apply.
				if (daysLeft.length() > 0) daysLeft += "<br>";
				daysLeft += "You're using a limited license key, it will expire " + expirationDate; 				
			}			
		} 
		if (daysLeft.length() > 0) {
			// The notice goes to the tray balloon when the tray icon is visible, and otherwise to
			// an info dialog. Demo mode opens the license dialog regardless.
			if (MTHighLevel.isTrayIconVisible())
				MTHighLevel.displayTrayBalloon(daysLeft);
			else 
				DialogHelper.showInfo(daysLeft);
		}
		
		if (MTHighLevel.isDemoMode()) {
			HelpActions.showLicenseDialog(true);
		}
	}

	public static void main(String[] args) {
		try {
			// disable erasing the background
			System.setProperty("sun.awt.noerasebackground", "true"); //$NON-NLS-1$ //$NON-NLS-2$
			// enable dynamic layout
			Toolkit.getDefaultToolkit().setDynamicLayout(true);
			// initialize flags
			Constants.applyCommandLineFlags(args);
			// write initial log notice
			Constants.logInfo(null, "Bome MIDI Translator start."); 
			// Enable/Disable antialiasing according to system support
			if (Constants.isWindows()) {
				try {
					// Merely reading this desktop property is the check; if it throws, system font
					// antialiasing is turned off.
					Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive"); //$NON-NLS-1$
				} catch (Throwable p) {
					Constants.logInfo(null, "unsupported font smoothing gamma: turning off font aliasing."); //$NON-NLS-1$
					System.setProperty("awt.useSystemAAFontSettings","false"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			// startup
			SwingUtilities.invokeLater(new StartupRunnable(args));	
		} catch (Throwable thr) {
			exitOnFatalError(thr);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to a type parameter lets a checked exception escape without a throws
		// clause. The declared RuntimeException return type only lets callers write "throw
		// sneakyThrow(...)".
		throw (T) thrown;
	}
	
}
