// Stands in for the host desktop's integration of the program: single instance lock, autostart,
// folder icons, the unsaved-changes mark, tray icon and balloons, native file dialog, dock/taskbar
// icon, bringing the window to front, screen reader detection, OS version and monitor scaling.
// None of these exists here: every call is a no-op or reports "not available", so the Java code
// takes its Swing fallbacks (Swing file dialog, no tray icon).
#include <jni.h>

#define HL(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_selrimex_mt_jni_MTHighLevel_##name

HL(jboolean, shouldStopBecauseOtherInstanceIsRunning)(JNIEnv *, jclass) { return false; }
HL(void, disableOneInstance)(JNIEnv *, jclass) {}
HL(jboolean, checkAppplicationInstallation)(JNIEnv *, jclass) { return true; }
HL(jboolean, setAutostart)(JNIEnv *, jclass, jboolean) { return false; }
HL(jboolean, isAutostart)(JNIEnv *, jclass) { return false; }
HL(jboolean, setFolderIcon)(JNIEnv *, jclass, jstring, jstring) { return false; }
HL(jboolean, setWindowHasUnsavedChanges)(JNIEnv *, jclass, jboolean) { return true; }
HL(jboolean, setTrayIcon)(JNIEnv *, jclass, jboolean) { return false; }
HL(jboolean, isTrayIconVisible)(JNIEnv *, jclass) { return false; }
HL(void, nDisplayTrayBalloon)(JNIEnv *, jclass, jstring) {}
HL(void, showApplicationIcon)(JNIEnv *, jclass, jboolean) {}
HL(void, bounceApplicationIcon)(JNIEnv *, jclass, jboolean) {}
HL(void, bringApplicationToFront)(JNIEnv *, jclass) {}
HL(jboolean, isScreenReaderRunning)(JNIEnv *, jclass) { return false; }

// "" = no native dialog result: the Swing dialog is used
HL(jstring, askUserForFileDialog)(JNIEnv *env, jclass, jstring, jstring, jstring, jstring, jstring, jboolean)
{
	return env->NewStringUTF("");
}

// macOS version numbers: 0 off macOS
extern "C" JNIEXPORT jint JNICALL Java_com_selrimex_mt_swing_Constants_getOSVersionMajor(JNIEnv *, jclass) { return 0; }
extern "C" JNIEXPORT jint JNICALL Java_com_selrimex_mt_swing_Constants_getOSVersionMinor(JNIEnv *, jclass) { return 0; }
extern "C" JNIEXPORT jdouble JNICALL Java_com_selrimex_mt_swing_Constants_getCurrentMonitorScalingFactor(JNIEnv *, jclass) { return 1.0; }
