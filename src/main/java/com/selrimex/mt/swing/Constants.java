package com.selrimex.mt.swing;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.screens.ScreenManager;

import java.awt.Image;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import unnamed.ImageLoader;
import unnamed.LabelProvider;
import unnamed.OperatingSystem;

/**
 * Static process-wide settings: log levels, OS detection, build info and path discovery.
 */
public class Constants {
	private static boolean errorEnabled = false;
	private static boolean infoEnabled = false;
	public static boolean debugEnabled = false;
	private static OperatingSystem osType = null;
	private static String version = null;
	private static String build = null;
	private static String buildChecksum = null;
	private static String userDir = System.getProperty("user.dir");
	private static String exeFile = null;
	public static boolean devMode = false;
	public static boolean iconsEnabled = true;

	public static String sequencerName = "MIDI";

	public static void logError(Class cls, String message) {
		if (errorEnabled) {
			writeLog(cls, message, "ERROR", true, null);
		}
	}

	public static void logError(Class cls, String message, Throwable t) {
		if (errorEnabled) {
			writeLog(cls, message, "ERROR", true, t);
		}
	}

	public static void logError(Class cls, Throwable t) {
		if (errorEnabled) {
			writeLog(cls, "", "ERROR", true, t);
		}
	}

	public static void logInfo(Class cls, String message) {
		if (infoEnabled) {
			writeLog(cls, message, "INFO", false, null);
		}
	}

	public static void logDebug(Class cls, String message) {
		if (debugEnabled) {
			writeLog(cls, message, "DEBUG", false, null);
		}
	}

	/**
	 * When the message is empty, the throwable's message is used instead. The stack trace always
	 * goes to stderr, even for non-error levels.
	 */
	private static void writeLog(Class cls, String message, String level, boolean stdErr, Throwable t) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM  hh:mm:ss");
		String timestamp = sdf.format(Long.valueOf(new Date().getTime()));
		String clsName = "";
		if( cls != null )
		{
			clsName = "[" + cls.getSimpleName() + "] ";
		}

		if ( (message==null || message.isEmpty()) && t!=null)
			message = t.getLocalizedMessage();
			
		if (stdErr) {
			System.err.println(timestamp + " " + level + " " + clsName + " : " + message);
		} else {
			System.out.println(timestamp + " " + level + " " + clsName + " : " + message);
		}
		if(t != null)
			t.printStackTrace();
	}

	static void applyCommandLineFlags(String[] args) {
		// debug and logging properties:
		String dbgVal = System.getProperty("mt.debug");
		// The levels are cumulative: DEBUG enables info and error, INFO enables error, ERROR
		// enables only error. Any other value enables nothing.
		if (dbgVal != null) {
			if (dbgVal.equals("DEBUG"))
				debugEnabled = true;
			if (dbgVal.equals("DEBUG") || dbgVal.equals("INFO"))
				infoEnabled = true;
			if (dbgVal.equals("DEBUG") || dbgVal.equals("INFO") || dbgVal.equals("ERROR"))
				errorEnabled = true;
		}
		// debug and logging properties: end

		// parse command line arguments
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg == null)
				continue;
			// Empty and null arguments are skipped. Flags are matched case-insensitively with
			// either a "-" or a "/" prefix.
			if (arg.length() <= 0)
				continue;
			String argLC = arg.toLowerCase();
			if (argLC.equals("-debug") || argLC.equals("/debug")) {
				debugEnabled = true;
				infoEnabled = true;
				errorEnabled = true;
			} else if (argLC.equals("-verbose") || argLC.equals("/verbose")) {
				infoEnabled = true;
				errorEnabled = true;
			}
			else if (argLC.equals("-error") || argLC.equals("/error"))
				errorEnabled = true;
			else
				continue;
			// any recognized flag enables error output
			errorEnabled = true;
		}
		// end parse command line arguments
	}

	public static void configureFromHighLevel() {
		// Debug output implies all levels, so the verbose check is skipped. This method only turns
		// levels on and never turns them off.
		if (MTHighLevel.isDebugOutputEnabled()) {
			debugEnabled = true;
			infoEnabled = true;
			errorEnabled = true;
			return;
		}
		if (MTHighLevel.isVerboseOutputEnabled()) {
			infoEnabled = true;
			errorEnabled = true;
		}
	}

	public static OperatingSystem getOsType() {
		if (osType == null) {
			// The result is cached after the first call, so a later change to os.name has no
			// effect.
			String nameOS = System.getProperty("os.name").toLowerCase();
			if (nameOS.startsWith("mac"))
				osType = OperatingSystem.MAC_OS_X;
			else if (nameOS.startsWith("windows"))
				osType = OperatingSystem.WINDOWS;
			else if (nameOS.startsWith("linux"))
				osType = OperatingSystem.LINUX;
			else if (nameOS.startsWith("solaris") || nameOS.startsWith("sunos"))
				osType = OperatingSystem.SOLARIS;
			else
				osType = OperatingSystem.UNKNOWN;
		}
		return osType;
	}

	public static boolean isMacOs() {
		if (getOsType() == OperatingSystem.MAC_OS_X)
			return true;
		return false;
	}

	public static boolean isWindows() {
		if (getOsType() == OperatingSystem.WINDOWS)
			return true;
		return false;
	}

	// Mac OS X version -- readonly:
	public static native int getOSVersionMajor();
	public static native int getOSVersionMinor();

	/**
	 * Only a major version of 10 is compared in detail; below 10 counts as at most, above 10 does
	 * not. A minor of -1 accepts any 10.x.
	 */
	public static boolean isMacOsVersionAtMost(int major, int minor) {
		int vMa = getOSVersionMajor();
		if (vMa < 10)
			return true;
		if (vMa > 10)
			return false;
		if (minor == -1)
			return true;
		if (getOSVersionMinor() <= minor)
			return true;
		return false;
	}
	/**
	 * The minor version is compared against the fixed 13, not the minor parameter.
	 */
	public static boolean isMacOsVersionAtLeast(int major, int minor) {
		int vMa = getOSVersionMajor();
		if (vMa > 10)
			return true;
		if (vMa < 10)
			return false;
		if (getOSVersionMinor() >= 13)
			return true;
		return false;
	}

	private static boolean is64BitJvm() {
		boolean is64bitJVM = false;
		// An absent or non-numeric property counts as not 64-bit.
		String sunPropData = System.getProperty("sun.arch.data.model");
		if( sunPropData != null ) 
		{
			try
			{
				int bits = Integer.valueOf(sunPropData);
				if (bits == 64)
					is64bitJVM = true;
			}
			catch( NumberFormatException e )
			{
				e.printStackTrace();
			}
		}
		return is64bitJVM;
	}
	public static native double getCurrentMonitorScalingFactor();

	public static final String getTrayLabel() {
		if (isMacOs())
			return "menu bar";
		else
			return "tray";
	}

	public static String getVersion() {
		if (version == null) {
			loadBuildInfo();
		}
		return version;
	}

	public static String getBuild() {
		if (build == null) {
			loadBuildInfo();
		}
		return build;
	}

	public static String getFullVersion() {
		if (version == null) {
			loadBuildInfo();
		}
		return version + "." + build;
	}

	public static String getVersionWithBuild() {
		return getVersion() + " build " + build;
	}

	public static String getBuildChecksum() {
		if (buildChecksum == null) {
			loadBuildInfo();
		}
		return buildChecksum;
	}
	
	private static final String trimToNull(String str) {
		if (str != null) {
			str = str.trim();
			
		}
		return str;
	}

	/**
	 * Fills version, build and checksum from the generated class when it is present. For debug
	 * builds, the checksum is then replaced by the output of dllCheck.
	 */
	private static void loadBuildInfo() {
		String className = "com.selrimex.mt.swing.GenClassBuildNVersion";
		Thread t = Thread.currentThread();
		ClassLoader loader = t.getContextClassLoader();
		LabelProvider buildinfo = null;
		boolean isDebugBuild = false; 

		try {
			Class<?> buildinfoClass = loader.loadClass(className);
			Constructor<?> buildinfoConstructor = buildinfoClass.getConstructor();
			buildinfo = (LabelProvider) buildinfoConstructor.newInstance();
			buildChecksum = trimToNull(buildinfo.getTooltip());
			build = trimToNull(buildinfo.getId());
			version = trimToNull(buildinfo.getDisplayName());
		} catch (Exception e) {
			// no build info available
		}
		// for a debug build of MT, the checksum is determined by dllCheck and
		// a missing build number is loaded from the build_version.properties file
		
		if( MTHighLevel.isDebugBuild() ) {
			isDebugBuild = true;
		}
		if (isDebugBuild) {	
			String dllCheckExe = "";
			String baseFolder = "";
			// Starts empty, so every output line can be appended; a non-zero exit code discards
			// the result.
			buildChecksum = "";
			try {
				String dllLib = "";
				if(isMacOs())
				{
					dllCheckExe = "../com.selrimex.mt.distribution/resources/dllCheck/dllCheck";
					dllLib = dllCheckExe + " ../com.selrimex.mt.native/bin/mt_Debug_macos/libmt.so"; // FIXME: hardcoded!
				}
				else
				{
					dllCheckExe = "../com.selrimex.mt.distribution/resources/dllCheck/dllCheck.exe";
					File f = new File(dllCheckExe);
					if (!f.exists()) {
						// Falls back one folder up when the workspace is entered from a nested
						// directory; this base folder is also used for the properties path.
						baseFolder = "../";
						f = new File(baseFolder + dllCheckExe);
						if (!f.exists()) {
							throw new RuntimeException("Error: development workspace not correctly set up.");
						}
					}
					if (is64BitJvm()) {
						dllLib = dllCheckExe + " ../com.selrimex.mt.native/bin/mt_Debug_x64\\mt.dll";
					} else {
						dllLib = dllCheckExe + " ../com.selrimex.mt.native/bin/mt_Debug_Win32\\mt.dll";
					}
				}
				Process proc = Runtime.getRuntime().exec(baseFolder + dllLib);
			    final BufferedReader br = new BufferedReader(new InputStreamReader( new BufferedInputStream(proc.getInputStream()) ));
			    String outLine;
			    while ( (outLine=br.readLine()) != null ) {
			    	buildChecksum += outLine;
			    }
			    int res = proc.waitFor();
			    if (res!=0) {
			    	buildChecksum = "";
			    }
			} catch (IOException e) {
				// dllCheck not available
				buildChecksum = "";
			} catch (InterruptedException e) {
				// dllCheck not available
				buildChecksum = "";
			}
			if (build == null) {
				// load build / version number from build_version.properties
				String propertiesPath = baseFolder+"../com.selrimex.mt.distribution/installer/mt/build_version.properties";
				Properties properties = new Properties();
				try {
					properties.load(new FileInputStream(propertiesPath));
				} catch (IOException e) {
					// Returns while leaving build and version null, so later getters call
					// loadBuildInfo again.
					return;
				}
				build = properties.getProperty("Build");
				if (build == null) {
					build = "(unknown)";
				}
				version = properties.getProperty("Version");
				if (version == null) {
					version = "(unknown)";
				}
			}				
		}
	}

	private static String getAppDirectory() {
		// getExeFile() fills exeFile, so it must run before exeFile.length() is read.
		if (getExeFile() != null && exeFile.length() > 0) {
			return new File(exeFile).getParent();
		} else
			return userDir;
	}

	public static String getDocDirectory() {
		if (isMacOs())
			return (isMacOs() ? getExeFile() + File.separator + "Contents" + File.separator + "Resources"
					: getAppDirectory())
					+ File.separator + "doc";
		else
			return getAppDirectory();
	}

	/**
	 * This helps determining whether the given string points to a valid file path. Note for MacOS, a
	 * valid Macos .app directory (common sense) is also considered a valid 'exe' path.
	 * If valid, the path is stored as the exe file.
	 *
	 * @param path the path to check
	 * @return true if the path is valid
	 */
	private static boolean setExeFileIfValid(String path) {
		if (path == null) return false;
		if (path.isEmpty()) return false;
		File file = new File(path);
		boolean isValid = false;
		if (isMacOs()) {
			if (!path.endsWith(".app")) {
				File f = file;
				// Walks up the path until it reaches a folder ending in ".app", or the root. A
				// null parent would make file null below.
				while (f != null && !f.getName().isEmpty() && !f.getName().endsWith(".app")) {
					f = f.getParentFile();
				}
				file = f;
			}
			isValid = file != null && file.getName().endsWith(".app") && file.isDirectory() && file.exists();
		}
		else
		{
			isValid = (file.isFile() && file.exists());
		}
		if (isValid)
			exeFile = file.getAbsolutePath();
		return isValid;
	}

	/**
	 * Determines and returns the .exe (Windows) / .app (MacOS) file path.
	 *
	 * @return the exe file path
	 */
	public static String getExeFile() {
		// Order of sources: the bome.exe property, then this class's code location, then javaroot
		// on macOS, then a fixed name under user.dir.
		if (exeFile == null || exeFile.isEmpty()) {

			/// First, check if we get an -Dbome.exe property:
			String dev = System.getProperty("bome.exe");
			if (setExeFileIfValid(dev) == false) {
				// -Dbome.exe incorrectly set. Getting it from the real source then.
				try {
					dev = Constants.class.getProtectionDomain().getCodeSource().getLocation().getPath();
					// Code source paths are URL-encoded, for example spaces as %20, so they are
					// decoded before the file check.
					dev = URLDecoder.decode(dev, "utf-8");

					setExeFileIfValid(dev);
				} catch (Throwable e) {
					// failed
				}
			}

			if ((exeFile == null || exeFile.isEmpty()) && isMacOs()) {
				setExeFileIfValid(System.getProperty("javaroot"));
			}

			if (exeFile == null || exeFile.isEmpty()) {
				// Setting hard-coded path
				if (isMacOs()) {
					exeFile = userDir + "/" + MTHighLevel.getAppNameWithEdition() + ".app";
				} else {
					exeFile = userDir + "\\" + "MIDITranslator.exe";
				}
				Constants.logInfo(Constants.class, "Note: using hard-coded .exe filename: " + exeFile);
			}
		}
		Constants.logInfo(Constants.class, "Exe File:" + exeFile);
		return exeFile;

	}

	private static String existingFileOrNull(String file) {
		File f = new File(file);
		if (f.exists())
			return file;
		else
			return null;
	}

	/**
	 * {@code findNativeLibrary(boolean)} -> Finds the native libmt.so (Mac OS X, others) or mt.dll (Windows)
	 * file in the predefined folders. Returns the full path of the file on disk, or null
	 * if the predefined folders do not contain the library.
	 *
	 * @param debugDLL true to look up the debug version of the library.
	 * @return the path (incl. file) on disk if found, else null.
	 */
	public static String findNativeLibrary(boolean debugDLL) {
		String dir = System.getProperty("user.dir");
		String dirDefault = System.getProperty("java.library.path");
		String strSubPathToBinaries = File.separator + ".." + File.separator + "com.selrimex.mt.native" + File.separator
				+ "bin";
		boolean isMacOs = isMacOs();
		boolean isWindows = isWindows();
		String libFileName = File.separator + "libmt.so";
		if (isMacOs) {
			if (debugDLL)
				libFileName = File.separator + "mt_Debug_macos/libmt.so";
		} else if (isWindows) {
			if (debugDLL) {
				if (is64BitJvm()) {
					libFileName = File.separator + "mt_Debug_x64\\mt.dll";
				} else {
					libFileName = File.separator + "mt_Debug_Win32\\mt.dll";
				}
			} else {
				libFileName = File.separator + "mt.dll";
			}
		}

		String out;
		// Search order: javaroot on macOS, then user.dir, then the sibling native bin folder, then
		// one level higher, then java.library.path used as a single folder.
		if (isMacOs) {
			final String appBasePath = System.getProperty("javaroot");
			out = existingFileOrNull(appBasePath + libFileName);
			if (out != null)
				return out;
		}
		out = existingFileOrNull(dir + libFileName);
		if (out != null)
			return out;
		out = existingFileOrNull(dir + strSubPathToBinaries + libFileName);
		if (out != null)
			return out;
		out = existingFileOrNull(dir + File.separator + ".." + strSubPathToBinaries + libFileName);
		if (out != null)
			return out;
		out = existingFileOrNull(dirDefault + libFileName);
		if (out != null)
			return out;
		return null; // not found
	}

	private static List iconImages = null;
	private static final String[] iconPaths = { "/icons/icon16.png", "/icons/icon32.png", "/icons/icon48.png",
			"/icons/icon64.png", "/icons/icon128.png", "/icons/icon256.png", "/icons/icon512.png", "/icons/icon1024.png" };

	/**
	 * Sets the java swing icon to the window or frame object. (The icons will be visible for example in the
	 * upper left position of frames).
	 *
	 * @param window
	 *            the frame or window for which to apply the icon.
	 */
	public static void setWindowIcons(Window window) {
		if (iconImages == null) {
			// Loaded once and reused for all windows.
			iconImages = ImageLoader.loadImages(iconPaths, true);
		}
		try {
			window.setIconImages(iconImages);
		} catch (Throwable e) {
			// The non-plural fallback
			window.setIconImage((Image) iconImages.get(0));
		}
	}

	/**
	 * Determines whether the Screen mode is enabled via hasScreens.
	 *
	 * @return true if the Screen mode is enabled (otherwise false)
	 */
	public static boolean hasScreens() {
		return ScreenManager.hasScreens();
	}
}
