// Shared core of the engine library libmt.so: the one recursive lock, JNI string helpers,
// the GUI event queue (polled by GUIEvents.getLogEvent) and the settings store.
#pragma once
#include <jni.h>
#include <mutex>
#include <string>
#include <vector>

namespace mt {

// One process-wide recursive lock guards the engine (Java -> native -> Java re-entry happens).
std::recursive_mutex &engineLock();
#define MT_LOCK std::lock_guard<std::recursive_mutex> mtGuard(mt::engineLock())

// JNI helpers (core.cpp). A null jstring reads as "".
std::string toString(JNIEnv *env, jstring s);
jstring toJava(JNIEnv *env, const std::string &s);
jobjectArray toJavaArray(JNIEnv *env, const std::vector<std::string> &v);
std::vector<std::string> toVector(JNIEnv *env, jobjectArray a);
jintArray toJavaIntArray(JNIEnv *env, const std::vector<int> &v);
void throwJava(JNIEnv *env, const char *className, const std::string &message);

// GUI event queue (events.cpp); type = GUIEvents.Type value.
void postEvent(int type, const std::string &s, int v0 = 0, int v1 = 0, int v2 = 0, int v3 = 0, int v4 = 0);
void logInfo(const std::string &s);
void logWarning(const std::string &s);
void logError(const std::string &s);

// Settings store (settings.cpp): group/section + key -> text value.
bool hasSetting(const std::string &group, const std::string &key);
std::string getSetting(const std::string &group, const std::string &key, const std::string &def);
void setSetting(const std::string &group, const std::string &key, const std::string &value);
std::string settingsDir();  // the user's config folder of this program
std::string settingsFile(); // the settings file (.bmts) in it
bool loadSettingsFile(const std::string &file); // replaces the store; false if unreadable
bool saveSettingsFile(const std::string &file);

// Engine state (highlevel.cpp).
std::string appBaseName();
bool engineActive();     // engine on and demo time not over: translations may run
bool keyOutSuppressed(); // outgoing keystrokes are suppressed (this program has the focus)
bool keyInSuppressed();  // incoming keystrokes are suppressed (this program has the focus)
extern void (*panicHook)(); // set by the runtime: silences all outputs on panic
void projectStarted();      // runtime.cpp: project (re)start: variables and timers reset, project-opened event

} // namespace mt
