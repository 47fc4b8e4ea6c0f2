/*
 * Static-only gateway from Java to the native engine; the private constructor prevents instances.
 * create passes the executable path to native setup and destroyNative tears it down, while a Java
 * flag records which of the two ran last. The other calls cover command-line parsing, settings
 * files, licensing and version flags, application names and links, rule editing, device and
 * variable lists, and tray and window integration. Several name lookups are fetched once and
 * cached in static fields, falling back to an empty string when the native library is not linked.
 */
package com.selrimex.mt.jni;

import com.selrimex.mt.swing.Constants;

public class MTHighLevel
{
  /**
   * True only between a completed create and the next destroyNative; it mirrors the Java calls,
   * not any native state.
   */
  private static boolean nativeCreated = false;
  
  private MTHighLevel() {}
  
  public static void create()
  {
    nCreate(Constants.getExeFile());
    // Set only after nCreate returns, so if nCreate throws the flag stays false.
    nativeCreated = true;
  }
  
  private static native void nCreate(String paramString);
  
  private static native void delete();
  
  public static void destroyNative()
  {
    // Cleared before delete runs, so doesNativeExist already reports false while teardown is under
    // way or if delete throws.
    nativeCreated = false;
    delete();
  }
  
  public static boolean doesNativeExist()
  {
    return nativeCreated;
  }
  
  public static native boolean shouldStopBecauseOtherInstanceIsRunning();
  
  public static native void disableOneInstance();
  
  public static InitResult init()
  {
    int type = nInit();
    // Unlike the action wrappers, the result is matched by ordinal, so native codes must follow
    // the declaration order of InitResult. Anything outside 0..7, such as a native 12, is reported
    // as LICENSEKEY_INVALID.
    if ((type < 0) || (type >= InitResult.values().length)) {
      type = InitResult.LICENSEKEY_INVALID.ordinal();
    }
    return InitResult.values()[type];
  }
  
  private static native int nInit();
  
  public static native boolean isDebugBuild();
  
  public static native void setCommandLineArgs(String[] paramArrayOfString);
  
  public static native boolean hasCloseParam();
  
  public static native boolean hasNoShowParam();
  
  public static native boolean hasCommandLineParam(String paramString);
  
  public static native boolean isDebugOutputEnabled();
  
  public static native boolean isVerboseOutputEnabled();
  
  public static native void parseCommandLineArgs();
  
  public static native String getProjectFilenameToLoad();
  
  public static native String getSettingsFilenameForReading();
  
  public static native String getSettingsFilenameForWriting();
  
  public static native String getDefaultSettingsDir();
  
  public static native boolean loadSettingsFile();
  
  public static native boolean parseSettings();
  
  public static native boolean saveSettings(boolean paramBoolean);
  
  public static native void importSettings(String paramString);
  
  public static native void exportSettings(String paramString);
  
  public static native void start();
  
  public static native void setFriendlyDescription(boolean paramBoolean);
  
  public static native boolean isLicenseOK();
  
  public static native int writeLicenseKey(String paramString1, String paramString2);
  
  public static native int getLicenseDaysLeft();
  
  public static native String getLicenseExpirationDate();
  
  public static native boolean isDemoMode();
  
  public static native int getDemoTimeoutMinutes();
  
  public static native int getBetaDaysLeft();
  
  public static native String getBetaExpirationDate();
  
  /**
   * Lazily filled caches: edition by getEdition, appBaseName by getAppBaseName.
   */
  private static String edition = null;
  private static String appBaseName = null;
  
  public static final String getAppBaseName()
  {
    // The first call asks native code. If the library is not linked, the empty string is cached,
    // so later calls also return "" without retrying. A null native result leaves the cache empty,
    // so the lookup runs again next time.
    if (appBaseName == null) {
      try
      {
        appBaseName = nGetAppBaseName();
      }
      catch (UnsatisfiedLinkError err)
      {
        appBaseName = "";
      }
    }
    return appBaseName;
  }
  
  private static native String nGetAppBaseName();
  
  private static String appNameWithEdition = null;
  
  public static final String getAppNameWithEdition()
  {
    // Same caching and unlinked-library fallback as getAppBaseName.
    if (appNameWithEdition == null) {
      try
      {
        appNameWithEdition = nGetAppNameWithEdition();
      }
      catch (UnsatisfiedLinkError err)
      {
        appNameWithEdition = "";
      }
    }
    return appNameWithEdition;
  }
  
  private static native String nGetAppNameWithEdition();
  
  private static String appFullName = null;
  
  public static final String getAppFullName()
  {
    // Same caching and unlinked-library fallback as getAppBaseName.
    if (appFullName == null) {
      try
      {
        appFullName = nGetAppFullName();
      }
      catch (UnsatisfiedLinkError err)
      {
        appFullName = "";
      }
    }
    return appFullName;
  }
  
  private static native String nGetAppFullName();
  
  public static native String getCopyrightNotice();
  
  public static native String getApplicationURL();
  
  public static native String getSupportURL();
  
  public static native String getPurchaseURL();
  
  public static native String getContactURL();
  
  public static native String getForumURL();
  
  public static native String getUserAccountURL();
  
  private static native String nGetUpdateURLTemplate();
  
  public static String getUpdateURL()
  {
    // Each placeholder is replaced at every occurrence, and the edition is lower-cased. With
    // version "2.0" and edition "Pro", the text "%VERSION%/%EDITION%" becomes "2.0/pro". An
    // edition that failed to load leaves an empty segment.
    String updateURL = nGetUpdateURLTemplate();
    updateURL = updateURL.replace("%VERSION%", Constants.getVersion());
    updateURL = updateURL.replace("%BUILD%", Constants.getBuild());
    updateURL = updateURL.replace("%EDITION%", getEdition().toLowerCase());
    
    return updateURL;
  }
  
  public static String getEdition()
  {
    // Unlike the name getters, any Throwable is caught and "" is returned without being cached, so
    // a failed lookup is retried on every call.
    if (edition == null) {
      try
      {
        edition = nGetEdition();
      }
      catch (Throwable e)
      {
        return "";
      }
    }
    return edition;
  }
  
  private static native String nGetEdition();
  
  /**
   * Bit set tested by the is* methods below: 0x1 beta, 0x2 demo only, 0x4 release candidate, 0x8
   * alpha, 0x10 accepting license keys. Each bit is checked on its own.
   */
  private static native int getVersionFlags();
  
  public static boolean isBeta()
  {
    // The flags are read from native code on every call, with no caching. For flags 0x5, both
    // isBeta and isRC report true.
    if ((getVersionFlags() & 0x1) != 0) {
      return true;
    }
    return false;
  }
  
  public static boolean isDemoOnly()
  {
    if ((getVersionFlags() & 0x2) != 0) {
      return true;
    }
    return false;
  }
  
  public static boolean isRC()
  {
    if ((getVersionFlags() & 0x4) != 0) {
      return true;
    }
    return false;
  }
  
  public static boolean isAlpha()
  {
    if ((getVersionFlags() & 0x8) != 0) {
      return true;
    }
    return false;
  }
  
  public static boolean isAcceptingLicenseKeys()
  {
    if ((getVersionFlags() & 0x10) != 0) {
      return true;
    }
    return false;
  }
  
  public static native String getLicenseName();
  
  public static native String getDefaultPresetsDir();
  
  public static native String getInstalledPresetsDir();
  
  public static native int[] getPlugins(boolean paramBoolean);
  
  public static native boolean isProjectNonEmpty();
  
  public static native void createNoneTranslation(int paramInt1, int paramInt2, boolean paramBoolean);
  
  public static native void createExecuteFileTranslation(int paramInt1, int paramInt2, String paramString1, String paramString2);
  
  public static native String[] getRules(int paramInt1, int paramInt2);
  
  public static native String[] getGoTos(int paramInt1, int paramInt2);
  
  public static native void setRuleAssigment(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean1, int paramInt4, boolean paramBoolean2, int paramInt5);
  
  public static native void setRuleExpression(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean1, int paramInt4, boolean paramBoolean2, int paramInt5, boolean paramBoolean3, int paramInt6, int paramInt7);
  
  public static native void setRuleJump(int paramInt1, int paramInt2, int paramInt3, String paramString);
  
  public static native void setRuleLabel(int paramInt1, int paramInt2, int paramInt3, String paramString);
  
  public static native void setRuleLog(int paramInt1, int paramInt2, int paramInt3, String paramString);
  
  public static native void setRuleExitAndExecute(int paramInt1, int paramInt2, int paramInt3);
  
  public static native void setRuleExitAndIgnore(int paramInt1, int paramInt2, int paramInt3);
  
  public static native void setRuleConditional(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, boolean paramBoolean1, int paramInt6, boolean paramBoolean2, int paramInt7, boolean paramBoolean3, int paramInt8, boolean paramBoolean4, int paramInt9, boolean paramBoolean5, int paramInt10, String paramString);
  
  public static native void deleteRule(int paramInt1, int paramInt2, int paramInt3);
  
  public static native void moveRule(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean);
  
  public static native void setRuleDescription(int paramInt1, int paramInt2, String paramString);
  
  public static native String getRuleDescription(int paramInt1, int paramInt2);
  
  public static String[] getDeviceList(boolean forInput)
  {
    // Always passes false as the second native flag, so the native call's other mode can't be
    // reached through this method.
    return nGetDeviceList(forInput, false);
  }
  
  private static native String[] nGetDeviceList(boolean paramBoolean1, boolean paramBoolean2);
  
  private static String[] allVariableNames = null;
  
  public static String[] getAllVariableNames()
  {
    // Cached after the first call, and the same array goes to every caller, so changing its
    // elements changes what later callers see. A null from native is fetched again next time.
    if (allVariableNames == null) {
      allVariableNames = nGetAllVariableNames();
    }
    return allVariableNames;
  }
  
  private static native String[] nGetAllVariableNames();
  
  public static native String[] getVariableValues(boolean paramBoolean1, boolean paramBoolean2);
  
  public static TTransType getTTransTypeActionTypeFromMagic(String magic)
  {
    int actionType = nGetActionTypeFromMagic(magic);
    TTransType type = TTransType.getType(actionType);
    // Codes that TTransType.getType does not recognise yield ttUnknown, so callers never receive
    // null.
    if (type == null) {
      type = TTransType.ttUnknown;
    }
    return type;
  }
  
  private static native int nGetActionTypeFromMagic(String paramString);
  
  public static native void setEngineEnabled(boolean paramBoolean);
  
  public static native boolean isEngineEnabled();
  
  public static native void panic();
  
  public static native void setSuppressKeyOutWhenActive(boolean paramBoolean);
  
  public static native void setSuppressKeyInWhenActive(boolean paramBoolean);
  
  public static native void setApplicationActive(boolean paramBoolean);
  
  public static native String getLuis();
  
  public static native String getIsidor();
  
  public static native String getTina();
  
  public static native String getVeronika();
  
  public static native String getAriane();
  
  public static native void setSignedHashAndFile(String paramString1, String paramString2);
  
  public static native boolean executeFile(String paramString1, String paramString2, String paramString3, boolean paramBoolean);
  
  public static native boolean checkAppplicationInstallation();
  
  public static native boolean setAutostart(boolean paramBoolean);
  
  public static native boolean isAutostart();
  
  public static native boolean setFolderIcon(String paramString1, String paramString2);
  
  public static native boolean setWindowHasUnsavedChanges(boolean paramBoolean);
  
  public static native boolean setTrayIcon(boolean paramBoolean);
  
  public static native boolean isTrayIconVisible();
  
  public static void displayTrayBalloon(String text)
  {
    nDisplayTrayBalloon(text);
  }
  
  private static native void nDisplayTrayBalloon(String paramString);
  
  public static native void setVersion(String paramString);
  
  public static native String askUserForFileDialog(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, boolean paramBoolean);
  
  public static native int removeCurrentUserLicense();
  
  public static native void showApplicationIcon(boolean paramBoolean);
  
  public static native void bounceApplicationIcon(boolean paramBoolean);
  
  public static native void bringApplicationToFront();
  
  public static native boolean isScreenReaderRunning();
  
  public static native void logToFile(String paramString);

  public static enum InitResult
  {
    /**
     * Order matters because init maps native integers by position: OK is 0 and NOT_YET_INITED is
     * 7.
     */
    OK,  LICENSEKEY_INVALID,  LICENSEKEY_MISSING,  LICENSEKEY_EXPIRED,  LICENSEKEY_ONLY_FOR_BETA,  BETA_EXPIRED,  UNKNOWN,  NOT_YET_INITED;
  
    private InitResult() {}
  }
}
