package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.ProjectJNI;
import com.selrimex.mt.swing.Constants;

import java.io.File;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages the controlled saving of a temporary copy of the current project.
 * 
 * After the current project has been modified, a copy is saved to a temp file once a delay
 * has passed. When the project is saved, the current temp file is rotated, so that up to 25
 * older versions are kept for (manual) recovery.
 */
public final class AutoSaveManager
{
	// auto-save delay in seconds
	private static int delaySeconds = 3*60;

	/**
	 * Volatile so the timer thread's save and the UI thread's scheduling see the same flag; it
	 * stays true from a change until a save succeeds or the project is saved.
	 */
	private volatile boolean pending = false;

	private String tempBasePath = "";
	/**
	 * Cached so rotation and lookups avoid touching the disk each time; reset to 0 after rotation
	 * and set to 1 after a successful save.
	 */
	private int tempFileState = -1; // -1:unknown, 0:not exist, 1:exists
	private Timer timer;
	private TimerTask saveTask;
	
	AutoSaveManager()
	{
		if (Constants.debugEnabled)
		{
			// Shortens the delay for all instances, since the field is static.
			delaySeconds = 30;
		}
	}
	/**
	 * check setting
	 */
	private boolean isAutoSaveEnabled()
	{
		boolean enabled = SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyCurrentAutoBackupProjectFile);
		return enabled;
	}
	/**
	 * Check if a temporary copy exists.
	 */
	private boolean tempFileExists()
	{
		// The disk is only checked while the state is unknown; after that the cached value is
		// trusted.
		if (this.tempFileState < 0)
		{
			boolean exists = this.getTempFile(0).exists();
			this.tempFileState = exists ? 1 : 0;
		}
		
		return (this.tempFileState == 1);
	}
	/**
	 * Base name to auto-save/temp file.
	 */
	private String getTempBasePath()
	{
		// Built once and cached; the TempProjects folder is created on that first call only.
		if (this.tempBasePath.isEmpty())
		{
			File exe = new File(Constants.getExeFile());
			String basename = exe.getName();
			int pos = basename.lastIndexOf(".");
			// pos > 0 keeps a leading dot, so a name like ".app" is not cut to empty.
			if (pos > 0)
			{
				basename = basename.substring(0, pos);
			}

			this.tempBasePath = MTHighLevel.getDefaultSettingsDir();
			this.tempBasePath += File.separator + "TempProjects";
			File folder = new File(this.tempBasePath);
			if (!folder.exists())
			{
				folder.mkdirs();
			}

			// Example: an exe "Tool.exe" gives ".../TempProjects/Tool_tmp", and version 3 becomes
			// "Tool_tmp.3.bmtp".
			this.tempBasePath += File.separator + basename + "_tmp";
		}

		return this.tempBasePath;
	}

	/**
	 * Create file path (to temp project) string.
	 * @param version 0: without version number
	 */
	private String getTempFilePath(int version)
	{
		String tempPath;
		// Zero or a negative version both map to the current, unnumbered file.
		if (version <= 0)
		{
			tempPath = this.getTempBasePath() + ".bmtp";
		}
		else
		{
			tempPath = this.getTempBasePath() + "." + version + ".bmtp";
		}
		return tempPath;
	}
	
	private File getTempFile(int version)
	{
		String tempPath = this.getTempFilePath(version);
		return new File(tempPath);
	}

	public final File getAutoSaveFile()
	{
		return getTempFile(0);
	}
	/**
	 * Marks auto-save process as either pending or not.
	 * 
	 * Flag should be set to false after each successful save to the main project file. Then we
	 * also rotate older temp versions so that up to 25 auto-saved versions can be retained
	 * for recovery.
	 * 
	 * @param pending true to schedule a delayed auto-save
	 */
	final synchronized void setScheduled(boolean pending)
	{
		if (pending)
		{
			// if the timer is running and delay has not passed yet, it's still marked as pending.
			if (!this.pending)
			{
				AutoSaveManager self = this;
				self.pending = true;
				if (self.timer == null)
				{
					self.timer = new Timer();
				}
				if (self.saveTask == null)
				{
					Constants.logDebug(self.getClass(), "Scheduling delayed auto-save.");
					self.saveTask = new AutoSaveTask(self);
					// mark for save, and start background save task.
					self.timer.schedule(saveTask, delaySeconds*1000);
				}
			}
		}
		else
		{
			AutoSaveManager self = this;
			// The task is cancelled before the flag is cleared, so a timer firing now finds
			// nothing pending.
			self.cancelScheduled(); // stop possibly running timer task
			self.pending = false;

			// the project has been saved, so the current auto-save temp file is rotated
			self.rotateTempFiles();
		}
	}

	/**
	 * Stops any scheduled task to auto-save.
	 */
	private synchronized void cancelScheduled()
	{
		if (this.saveTask != null)
		{
			Constants.logDebug(this.getClass(), "Stopping scheduled auto-save.");
			this.saveTask.cancel();
			this.saveTask = null;
		}
	}

	/**
	 * If project was saved to file, we can copy/rotate the current auto-save file.
	 * This increases the chance that there is still a good auto-save file if
	 * the main project file later becomes invalid for some reason.
	 */
	private synchronized void rotateTempFiles()
	{
		if (this.tempFileExists())
		{
			Constants.logDebug(this.getClass(), "rotate old temp file.");
			// delete oldest file
			File src, dst;
			// Slot 25 is deleted first so that renaming 24 to 25 has a free target.
			dst = getTempFile(25); // most recent is x=1
			dst.delete();

			// move all existing files forward by one checkpoint version
			for (int x = 24 /*second to last*/; x > 0; --x)
			{
				src = getTempFile(x); // most recent is x=1
				dst = getTempFile(x+1); // the oldest is x=25
				src.renameTo(dst);
			}

			// lastly rename current temp file from x=0 to x=1
			src = getTempFile(0);
			dst = getTempFile(1);
			src.renameTo(dst);
			// Rename results are not checked; the state is set to "not exist" whatever the
			// outcome.
			this.tempFileState = 0;
		}
	}

	/**
	 * Rotates existing temp files and writes the current project state to a new temp file.
	 * 
	 * @return true if the temp file was written
	 */
	private synchronized boolean saveTempFile()
	{
		final Class<?> TAG = this.getClass();

		if (!this.isAutoSaveEnabled())
		{
			Constants.logDebug(TAG, "don't auto-save unsaved changes: disabled in settings");
			// this gets run as a timer task sometime after a change occurs
			return false;
		}

		// rotate existing temp files
		this.rotateTempFiles();

		// write current project as a new temp file
		String path = this.getTempFilePath(0); // current temp file
		Constants.logDebug(TAG, "Saving auto-save temp file: " + path);

		boolean result = ProjectJNI.saveProjectCopyToTempFile(path);

		if (result)
		{
			// file correctly written.
			String logMessage = "auto-saved unsaved changes: "+path;
			MTHighLevel.logToFile(logMessage);

			this.tempFileState = 1;
			// Pending is cleared only on success, so a failed save is tried again on the next
			// flush.
			this.pending = false;
		}
		else
		{
			Constants.logError(TAG, "Cannot save temporary file.");
		}
		return result;
	}

	/**
	 * This method should be called before any active save operation so that
	 * the last change to the project is auto-saved. 
	 * @return true if the temp file was updated because an update was pending 
	 */
	public final synchronized boolean flushPendingSave()
	{
		// any scheduled task is cancelled since we invoke the action here directly before the timer would expire
		this.cancelScheduled();

		boolean result = false;
		if (this.pending)
		{
			result = this.saveTempFile();
		}
		return result;
	}


	/**
	 * Returns true only if auto-save is enabled, the temp file exists and is newer than the given
	 * file (or that file is missing), and its AutoSaveFor entry equals filePath exactly.
	 */
	public final synchronized boolean isAutoSaveFor(String filePath)
	{
		// the auto-saved project refers to the main project (via AutoSaveFor in Project section)
		if (!this.isAutoSaveEnabled())
		{
			return false;
		}
		if (!this.tempFileExists())
		{
			return false;
		}
		// project file A, auto-save file B referring to A:
		// if B is not newer than A, A is regarded as up to date.
		// A is regarded as obsolete only if a newer B file is present

		File B = this.getTempFile(0); // current

		// compare dates of auto-save file with main project file
		if (!filePath.isEmpty())
		{
			File A = new File(filePath);
			if (A.exists() && B.lastModified() <= A.lastModified())
			{
				return false;
			}
		}

		// compare references of auto-save file with selected project to open
		IniFile iniFile = new IniFile(this.getTempFilePath(0)); // current temp file
		String section = "Project", keyName = "AutoSaveFor";
		if (iniFile.load(section))
		{
			Hashtable values = (Hashtable) iniFile.sections.get(section);
			String ref;
			// A missing section or key counts as an empty reference, which matches only an empty
			// filePath.
			if (values == null || (ref = (String) values.get(keyName)) == null)
			{
				ref = "";
			}
			return ref.equals(filePath);
		}
		return false;
	}
}
