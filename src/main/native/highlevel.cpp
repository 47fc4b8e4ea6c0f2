// MTHighLevel natives of the engine itself: lifecycle, command line, names and folders, settings
// file, engine on/off, offered action types, the log file, Execute File, and the licence state.
// The engine holds no licence: it always runs in demo mode and stops processing after the demo time.
#include "core.h"
#include <atomic>
#include <chrono>
#include <ctime>
#include <fcntl.h>
#include <filesystem>
#include <fstream>
#include <set>
#include <sys/wait.h>
#include <thread>
#include <unistd.h>

#define HL(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_selrimex_mt_jni_MTHighLevel_##name

namespace {

const int demoMinutes = 20;
const char *const trialOverText = "Demo time is over: the engine has stopped processing. Restart the program to go on.";
const char *const trialWarningText = "Demo time ends in 2 minutes; then the engine stops processing.";

std::string exePath, version, projectArg;
std::vector<std::string> args;
std::set<std::string> switches; // command-line switches without their leading dashes, lower case
std::atomic<bool> enabled{true}, suppressOut{false}, suppressIn{false}, appActive{false}, stopping{false};
std::atomic<long long> startSecond{-1}; // steady clock second of start(), -1 before

long long steadySecond()
{
	return std::chrono::duration_cast<std::chrono::seconds>(std::chrono::steady_clock::now().time_since_epoch()).count();
}

bool demoOver()
{
	return startSecond >= 0 && steadySecond() - startSecond >= demoMinutes * 60;
}

// Runs detached from start(): the 2-minute warning, then the end of processing.
void demoTimer()
{
	bool warned = false;
	while (!stopping) {
		std::this_thread::sleep_for(std::chrono::seconds(1));
		if (!warned && steadySecond() - startSecond >= (demoMinutes - 2) * 60) {
			warned = true;
			mt::logInfo(trialWarningText);
		}
		if (demoOver()) {
			mt::logInfo(trialOverText);
			mt::postEvent(3, "", 7, 0);
			return;
		}
	}
}

bool hasSwitch(const std::string &name) { return switches.count(name) > 0; }

std::string home()
{
	const char *h = getenv("HOME");
	return h ? h : "";
}

// Splits a parameter string at blanks; double quotes group words.
std::vector<std::string> splitParams(const std::string &s)
{
	std::vector<std::string> v;
	std::string cur;
	bool quoted = false, any = false;
	for (char c : s) {
		if (c == '"')
			quoted = !quoted, any = true;
		else if (c == ' ' && !quoted) {
			if (any)
				v.push_back(cur);
			cur.clear();
			any = false;
		} else
			cur += c, any = true;
	}
	if (any)
		v.push_back(cur);
	return v;
}

} // namespace

namespace mt {

void (*panicHook)() = nullptr;
std::string appBaseName() { return "MIDI Translator"; }
bool engineActive() { return enabled && !demoOver(); }
bool keyOutSuppressed() { return suppressOut && appActive; }
bool keyInSuppressed() { return suppressIn && appActive; }

} // namespace mt

// Lifecycle and command line

HL(void, nCreate)(JNIEnv *env, jclass, jstring exe)
{
	MT_LOCK;
	exePath = mt::toString(env, exe);
	mt::loadSettingsFile(mt::settingsFile());
}

// The program exits next, and its static data is destroyed at exit: from then on the engine lock stays
// taken, so the engine's threads (which read that data under it) wait instead of reading freed data.
HL(void, delete)(JNIEnv *, jclass)
{
	stopping = true;
	atexit([] { mt::engineLock().lock(); });
}

HL(jint, nInit)(JNIEnv *, jclass) { return 0; } // InitResult.OK: the program runs in demo mode
HL(jboolean, isDebugBuild)(JNIEnv *, jclass) { return false; }
HL(void, setVersion)(JNIEnv *env, jclass, jstring v) { version = mt::toString(env, v); }
HL(void, setFriendlyDescription)(JNIEnv *, jclass, jboolean) {} // no caller
HL(void, setSignedHashAndFile)(JNIEnv *, jclass, jstring, jstring) {} // nothing to check against

HL(void, setCommandLineArgs)(JNIEnv *env, jclass, jobjectArray a)
{
	args = mt::toVector(env, a);
}

// "-name" or "--name" is a switch (close, noshow, minimize, maximize, debug, verbose); any other
// argument is a project file to open.
HL(void, parseCommandLineArgs)(JNIEnv *, jclass)
{
	for (auto a : args) {
		if (a.size() > 1 && a[0] == '-') {
			a.erase(0, a.find_first_not_of('-'));
			for (char &c : a)
				c = char(tolower(c));
			switches.insert(a);
		} else if (!a.empty())
			projectArg = a;
	}
}

HL(jboolean, hasCloseParam)(JNIEnv *, jclass) { return hasSwitch("close"); }
HL(jboolean, hasNoShowParam)(JNIEnv *, jclass) { return hasSwitch("noshow"); }
HL(jboolean, isDebugOutputEnabled)(JNIEnv *, jclass) { return hasSwitch("debug"); }
HL(jboolean, isVerboseOutputEnabled)(JNIEnv *, jclass) { return hasSwitch("verbose"); }

HL(jboolean, hasCommandLineParam)(JNIEnv *env, jclass, jstring name)
{
	std::string n = mt::toString(env, name);
	for (char &c : n)
		c = char(tolower(c));
	return hasSwitch(n);
}

// The last loaded project is remembered by postEvent (UI event "project loaded").
HL(jstring, getProjectFilenameToLoad)(JNIEnv *env, jclass)
{
	return mt::toJava(env, projectArg.empty() ? mt::getSetting("Engine", "LastProject", "") : projectArg);
}

// Java polls events from here on: tell it the engine runs and the command line is parsed.
HL(void, start)(JNIEnv *, jclass)
{
	if (startSecond < 0) {
		startSecond = steadySecond();
		std::thread(demoTimer).detach();
	}
	mt::postEvent(27, "", 1);
	mt::postEvent(27, "", 2);
}

// Names, URLs, folders

HL(jstring, nGetAppBaseName)(JNIEnv *env, jclass) { return mt::toJava(env, mt::appBaseName()); }
HL(jstring, nGetAppNameWithEdition)(JNIEnv *env, jclass) { return mt::toJava(env, mt::appBaseName()); }
HL(jstring, nGetAppFullName)(JNIEnv *env, jclass) { return mt::toJava(env, mt::appBaseName()); }
HL(jstring, nGetEdition)(JNIEnv *env, jclass) { return mt::toJava(env, ""); }
HL(jstring, getCopyrightNotice)(JNIEnv *env, jclass) { return mt::toJava(env, ""); }
HL(jstring, getApplicationURL)(JNIEnv *env, jclass) { return mt::toJava(env, "http://localhost/"); }
HL(jstring, getSupportURL)(JNIEnv *env, jclass) { return mt::toJava(env, "http://localhost/support"); }
HL(jstring, getPurchaseURL)(JNIEnv *env, jclass) { return mt::toJava(env, "http://localhost/purchase"); }
HL(jstring, getContactURL)(JNIEnv *env, jclass) { return mt::toJava(env, "http://localhost/contact"); }
HL(jstring, getForumURL)(JNIEnv *env, jclass) { return mt::toJava(env, "http://localhost/forum"); }
HL(jstring, getUserAccountURL)(JNIEnv *env, jclass) { return mt::toJava(env, "http://localhost/account"); }

HL(jstring, nGetUpdateURLTemplate)(JNIEnv *env, jclass)
{
	return mt::toJava(env, "http://localhost/update?version=%VERSION%&build=%BUILD%&edition=%EDITION%");
}

HL(jstring, getDefaultPresetsDir)(JNIEnv *env, jclass) { return mt::toJava(env, home() + "/" + mt::appBaseName() + "/Presets"); }

// example projects shipped beside the program
HL(jstring, getInstalledPresetsDir)(JNIEnv *env, jclass)
{
	std::filesystem::path exe(exePath);
	return mt::toJava(env, ((exe.has_filename() ? exe : exe.parent_path()).parent_path() / "Presets").string());
}

// Settings file

HL(jstring, getSettingsFilenameForReading)(JNIEnv *env, jclass) { return mt::toJava(env, mt::settingsFile()); }
HL(jstring, getSettingsFilenameForWriting)(JNIEnv *env, jclass) { return mt::toJava(env, mt::settingsFile()); }
HL(jstring, getDefaultSettingsDir)(JNIEnv *env, jclass) { return mt::toJava(env, mt::settingsDir()); }
HL(jboolean, loadSettingsFile)(JNIEnv *, jclass) { return mt::loadSettingsFile(mt::settingsFile()); }

HL(jboolean, parseSettings)(JNIEnv *, jclass)
{
	mt::postEvent(27, "", 3);
	return true;
}

HL(jboolean, saveSettings)(JNIEnv *, jclass, jboolean)
{
	bool ok = mt::saveSettingsFile(mt::settingsFile());
	if (ok)
		mt::postEvent(27, "", 8);
	return ok;
}

HL(void, importSettings)(JNIEnv *env, jclass, jstring file)
{
	if (!mt::loadSettingsFile(mt::toString(env, file)))
		mt::logError("Cannot read settings file " + mt::toString(env, file));
}

HL(void, exportSettings)(JNIEnv *env, jclass, jstring file)
{
	if (!mt::saveSettingsFile(mt::toString(env, file)))
		mt::logError("Cannot write settings file " + mt::toString(env, file));
}

HL(void, logToFile)(JNIEnv *env, jclass, jstring s)
{
	MT_LOCK;
	std::error_code error;
	std::filesystem::create_directories(mt::settingsDir(), error);
	time_t t = time(nullptr);
	char stamp[32];
	strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S ", localtime(&t));
	std::ofstream(mt::settingsDir() + "/log.txt", std::ios::app) << stamp << mt::toString(env, s) << '\n';
}

// Editor and engine

// The action types that have an editor panel (IncomingTranslatorPanel / OutgoingTranslatorPanel).
HL(jintArray, getPlugins)(JNIEnv *env, jclass, jboolean incoming)
{
	if (incoming)
		return mt::toJavaIntArray(env, {0, 1, 2, 4, 5, 6, 7, 12, 14, 17, 19});
	return mt::toJavaIntArray(env, {0, 1, 2, 3, 4, 5, 6, 7, 10, 12, 13, 14, 15, 17, 18, 19});
}

HL(void, setEngineEnabled)(JNIEnv *, jclass, jboolean on)
{
	enabled = on;
	mt::postEvent(3, "", 7, mt::engineActive());
}

HL(jboolean, isEngineEnabled)(JNIEnv *, jclass) { return mt::engineActive(); }

// Silences the outputs and stops the engine (the toolbar button then offers to start it again).
HL(void, panic)(JNIEnv *, jclass)
{
	MT_LOCK;
	if (mt::panicHook)
		mt::panicHook();
	enabled = false;
	mt::postEvent(3, "", 7, 0);
}

HL(void, setSuppressKeyOutWhenActive)(JNIEnv *, jclass, jboolean on) { suppressOut = on; }
HL(void, setSuppressKeyInWhenActive)(JNIEnv *, jclass, jboolean on) { suppressIn = on; }
HL(void, setApplicationActive)(JNIEnv *, jclass, jboolean on) { appActive = on; }

// Starts the file with the parameters in dir (both may be null) and does not wait for it.
// False if it cannot be started.
HL(jboolean, executeFile)(JNIEnv *env, jclass, jstring file, jstring params, jstring dir, jboolean)
{
	std::vector<std::string> argv = splitParams(mt::toString(env, params));
	argv.insert(argv.begin(), mt::toString(env, file));
	// A document (a file that is no program) opens in its application, through the host's opener
	// that BrowserUtils uses too (rundll32; a stand-in here).
	if (access(argv[0].c_str(), F_OK) == 0 && access(argv[0].c_str(), X_OK) != 0)
		argv = {"rundll32", "url.dll,FileProtocolHandler", argv[0]};
	std::string d = mt::toString(env, dir);
	std::vector<char *> cargv;
	for (auto &a : argv)
		cargv.push_back(&a[0]);
	cargv.push_back(nullptr);
	int pipeFd[2];
	if (pipe2(pipeFd, O_CLOEXEC))
		return false;
	pid_t child = fork();
	if (child == 0) { // the child starts the grandchild and exits, so nothing is left to reap
		if (fork() == 0) {
			if (d.empty() || chdir(d.c_str()) == 0)
				execvp(cargv[0], cargv.data());
			int err = errno;
			if (write(pipeFd[1], &err, sizeof err) < 0) {}
		}
		_exit(0);
	}
	close(pipeFd[1]);
	if (child > 0)
		waitpid(child, nullptr, 0);
	int err;
	bool started = child > 0 && read(pipeFd[0], &err, sizeof err) == 0; // closed by exec: started
	close(pipeFd[0]);
	return started;
}

// Licence: never licensed, demo mode, keys accepted but always refused.

HL(jint, getVersionFlags)(JNIEnv *, jclass) { return 0x10; }
HL(jboolean, isLicenseOK)(JNIEnv *, jclass) { return false; }
HL(jint, writeLicenseKey)(JNIEnv *, jclass, jstring, jstring) { return 1; }
HL(jint, removeCurrentUserLicense)(JNIEnv *, jclass) { return 1; }
HL(jint, getLicenseDaysLeft)(JNIEnv *, jclass) { return -1; }
HL(jstring, getLicenseExpirationDate)(JNIEnv *env, jclass) { return mt::toJava(env, ""); }
HL(jint, getBetaDaysLeft)(JNIEnv *, jclass) { return -1; }
HL(jstring, getBetaExpirationDate)(JNIEnv *env, jclass) { return mt::toJava(env, ""); }
HL(jstring, getLicenseName)(JNIEnv *env, jclass) { return mt::toJava(env, ""); }
HL(jboolean, isDemoMode)(JNIEnv *, jclass) { return true; }
HL(jint, getDemoTimeoutMinutes)(JNIEnv *, jclass) { return demoMinutes; }

// Texts of the special log messages: Java recognises them by equality.
HL(jstring, getLuis)(JNIEnv *env, jclass) { return mt::toJava(env, trialOverText); }
HL(jstring, getIsidor)(JNIEnv *env, jclass) { return mt::toJava(env, trialWarningText); }
HL(jstring, getTina)(JNIEnv *env, jclass) { return mt::toJava(env, "The licence check has failed."); }
HL(jstring, getVeronika)(JNIEnv *env, jclass) { return mt::toJava(env, "The program files are damaged."); }
HL(jstring, getAriane)(JNIEnv *env, jclass) { return mt::toJava(env, "This edition needs a tablet, and none is attached."); }
