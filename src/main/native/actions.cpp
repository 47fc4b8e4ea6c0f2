// The action types' data, matching (incoming), execution (outgoing) and display texts, with the
// JNI exports of TTransTimerAction, MTAPresetJNI, MTAProjectJNI, MTAMIDIPortJNI, MTAMIDIRouterJNI,
// MTAAppActivationJNI, TTransExecuteFileAction (+ MTHighLevel.createExecuteFileTranslation),
// TTransUnknownAction, OSCAction, SerialPortAction and AppleScriptAction. MIDI actions are in
// actions_midi.cpp, key and mouse actions in actions_key.cpp.
// Params: Timer: Name, TimerType (0 set, 1 kill, 2 trigger), InitialDelay, RepeatDelay, Repetitions.
// Preset: PresetType, PresetName, PresetNumber. Project: ProjectType. MIDI port: PortType, Alias,
// AssignTo. Router: RouteType, Source, Destination. App focus: AppType, AppName. Execute file:
// FileName, Params. Serial: SerialPort, DataType, Data. AppleScript: Script, Params, ScriptName
// (the project-wide script is the project param GlobalAppleScript).
#include "actions.h"

#include <cstring>
#include <dirent.h>
#include <fnmatch.h>
#include <fstream>
#include <set>
#include <spawn.h>
#include <sys/wait.h>
#include <thread>
#include <unistd.h>

using namespace mt;

namespace {

bool projectDisabled = false;   // outgoing "Disable Processing" was executed

bool sameText(const std::string &a, const std::string &b) { return strcasecmp(a.c_str(), b.c_str()) == 0; }

int presetIndexOf(const std::string &name) {
	auto &v = project().presets;
	for (size_t i = 0; i < v.size(); i++)
		if (v[i]->name == name)
			return int(i);
	return -1;
}

// The preset an action of type PresetType refers to (named, numbered or current), -1 if none.
int presetOf(const Action &a, const Vars &vars) {
	int type = intParam(a, "PresetType"), p = -1;
	if (type == 2 || type == 4 || type == 6)
		p = presetIndexOf(param(a, "PresetName"));
	else if (type == 3 || type == 5 || type == 7)
		p = vonValue(param(a, "PresetNumber"), vars, -1);
	else if (type >= 8)
		p = processingPreset();
	return presetAt(p) ? p : -1;
}

std::string presetText(const Action &a) {
	int type = intParam(a, "PresetType");
	std::string which = type == 2 || type == 4 || type == 6 ? "preset " + quoted(param(a, "PresetName"))
		: type == 3 || type == 5 || type == 7 ? "preset #" + param(a, "PresetNumber") : "current preset";
	bool on = type != 6 && type != 7 && type != 9;
	if (isIncoming(a))
		return (type < 2 ? std::string("Preset") : char(toupper(which[0])) + which.substr(1)) + (on ? " activated" : " deactivated");
	if (type < 2)
		return type ? "Previous preset" : "Next preset";
	return (type < 4 ? "Switch to " : on ? "Activate " : "Deactivate ") + which;
}

// ---- Serial data: ASCII text with \r \n \t \\ \xNN escapes, numbers (decimal, 0x hex) and
// variables, or a hex dump; variables are %pp% in text and hex dumps.
struct Item {
	bool isVar;
	int v;
};

std::string parseSerial(const std::string &text, int type, std::vector<Item> &items) {
	if (type == 0) {
		for (size_t i = 0; i < text.size(); i++) {
			int idx;
			if (text[i] == '%' && i + 3 < text.size() && text[i + 3] == '%' && (idx = variableIndex(text.substr(i + 1, 2))) >= 0) {
				items.push_back({true, idx});
				i += 3;
			} else if (text[i] == '\\' && i + 1 < text.size()) {
				char c = text[++i];
				if (c == 'x') {
					if (i + 2 >= text.size() || !isxdigit((unsigned char)text[i + 1]) || !isxdigit((unsigned char)text[i + 2]))
						return "\\x needs two hex digits";
					items.push_back({false, std::stoi(text.substr(i + 1, 2), nullptr, 16)});
					i += 2;
				} else
					items.push_back({false, c == 'r' ? '\r' : c == 'n' ? '\n' : c == 't' ? '\t' : (unsigned char)c});
			} else
				items.push_back({false, (unsigned char)text[i]});
		}
		return "";
	}
	std::string tok;
	for (size_t i = 0; i <= text.size(); i++) {
		char c = i < text.size() ? text[i] : ' ';
		if (!isspace((unsigned char)c) && c != ',') {
			tok += c;
			continue;
		}
		if (tok.empty())
			continue;
		std::string name = type == 2 && tok.size() == 4 && tok[0] == '%' && tok[3] == '%' ? tok.substr(1, 2) : type == 1 ? tok : "";
		int idx = variableIndex(name), v;
		if (idx >= 0)
			items.push_back({true, idx});
		else if (type == 1) {
			if (!parseNumber(tok, v) || v < 0 || v > 255)
				return "\"" + tok + "\" is not a number 0..255 or a variable";
			items.push_back({false, v});
		} else {
			if (tok.size() % 2 || tok.find_first_not_of("0123456789abcdefABCDEF") != std::string::npos)
				return "\"" + tok + "\" is not a hex dump";
			for (size_t k = 0; k < tok.size(); k += 2)
				items.push_back({false, std::stoi(tok.substr(k, 2), nullptr, 16)});
		}
		tok.clear();
	}
	return "";
}

std::vector<unsigned char> serialBytes(const Action &a, const Vars &vars) {
	int type = intParam(a, "DataType");
	std::vector<Item> items;
	parseSerial(type ? param(a, "Data") : expandVars(param(a, "Data"), vars), type, items);
	std::vector<unsigned char> b;
	for (auto &i : items)
		b.push_back(i.isVar ? getVariable(vars, i.v) : i.v);
	return b;
}

std::string serialText(const std::vector<unsigned char> &b, int type) {
	std::string s;
	const char *hex = "0123456789ABCDEF";
	for (unsigned char c : b) {
		if (type == 0)
			s += c == '\\' ? "\\\\" : c == '\r' ? "\\r" : c == '\n' ? "\\n" : c >= 32 && c < 127 ? std::string(1, char(c))
				: std::string("\\x") + hex[c >> 4] + hex[c & 15];
		else
			s += (s.empty() ? "" : " ") + (type == 1 ? std::to_string(c) : std::string{hex[c >> 4], hex[c & 15]});
	}
	return s;
}

std::map<std::string, std::vector<unsigned char>> serialBuffers;   // recent bytes per port
int serialTracked = -1;
long long serialCaptureDevice = 0;
int serialCaptureType = 0;

bool serialMatches(const Action &a, const Event &e, Vars &vars) {
	std::string port = param(a, "SerialPort");
	if (e.type != 14 || (!port.empty() && serialPortOf(serialDevice(port)) != e.text))
		return false;
	std::vector<unsigned char> &buf = serialBuffers[e.text];
	if (eventSerial() != serialTracked) {
		serialTracked = eventSerial();
		buf.insert(buf.end(), e.data.begin(), e.data.end());
		if (buf.size() > 256)
			buf.erase(buf.begin(), buf.end() - 256);
	}
	std::vector<Item> items;
	if (!parseSerial(param(a, "Data"), intParam(a, "DataType"), items).empty() || items.empty() || items.size() > buf.size())
		return false;
	size_t from = buf.size() - items.size();
	for (size_t i = 0; i < items.size(); i++)
		if (!items[i].isVar && items[i].v != buf[from + i])
			return false;
	for (size_t i = 0; i < items.size(); i++)
		if (items[i].isVar)
			setVariable(vars, items[i].v, buf[from + i]);
	return true;
}

// Starts the file (searched in PATH) with the parameters (split at spaces, "..." groups) without waiting.
void runFile(const std::string &file, const std::string &params) {
	std::vector<std::string> args{file};
	std::string cur;
	bool quote = false, any = false;
	for (char c : params + " ") {
		if (c == '"')
			quote = !quote, any = true;
		else if (isspace((unsigned char)c) && !quote) {
			if (any || !cur.empty())
				args.push_back(cur);
			cur.clear();
			any = false;
		} else
			cur += c;
	}
	std::vector<char *> argv;
	for (auto &s : args)
		argv.push_back(&s[0]);
	argv.push_back(nullptr);
	pid_t pid;
	if (posix_spawnp(&pid, file.c_str(), nullptr, nullptr, argv.data(), environ) != 0) {
		logError("Cannot execute " + file);
		return;
	}
	std::thread([pid] { waitpid(pid, nullptr, 0); }).detach();
}

Action *orNone(long long h) {
	static Action none;
	Action *a = actionByHandle(h);
	return a ? a : &none;
}

const char *const portTypesIn[] = {"plugged in", "unplugged", "opened", "closed", "open error"};
const char *const portTypesOut[] = {"Assign", "Unassign", "Restart"};
const char *const routeTypes[] = {"Add", "Remove", "Enable", "Disable"};

} // namespace

namespace mt {

std::string param(const Action &a, const char *key) {
	auto it = a.params.find(key);
	return it == a.params.end() ? "" : it->second;
}

int intParam(const Action &a, const char *key, int def) {
	int v;
	return parseNumber(param(a, key), v) ? v : def;
}

std::string vonText(bool isVar, int value) { return isVar ? variableName(value) : std::to_string(value); }

bool vonParse(const std::string &text, bool &isVar, int &value) {
	size_t b = text.find_first_not_of(" \t"), e = text.find_last_not_of(" \t");
	std::string t = b == std::string::npos ? "" : text.substr(b, e - b + 1);
	int idx = t.size() == 2 ? variableIndex(t) : -1;
	isVar = idx >= 0;
	if (isVar)
		value = idx;
	return isVar || parseNumber(t, value);
}

int vonValue(const std::string &text, const Vars &vars, int def) {
	bool isVar;
	int v;
	if (!vonParse(text, isVar, v))
		return def;
	return isVar ? getVariable(vars, v) : v;
}

std::string expandVars(const std::string &s, const Vars &vars) {
	std::string out;
	for (size_t i = 0; i < s.size(); i++) {
		size_t j = i + 1;
		std::string fmt = "%";
		while (j < s.size() && (isdigit((unsigned char)s[j]) || s[j] == '-'))
			fmt += s[j++];
		char conv = 'd';
		if (j + 1 < s.size() && strchr("dxXc", s[j]) && s[j + 1] == ' ')
			conv = s[j], j += 2;
		int idx;
		if (s[i] != '%' || j + 2 >= s.size() || s[j + 2] != '%' || (idx = variableIndex(s.substr(j, 2))) < 0) {
			out += s[i];
			continue;
		}
		char buf[64];
		snprintf(buf, sizeof buf, (fmt + conv).c_str(), getVariable(vars, idx));
		out += buf;
		i = j + 2;
	}
	return out;
}

bool isIncoming(const Action &a) {
	for (auto &ps : project().presets)
		for (auto &t : ps->translators)
			if (t->in.get() == &a)
				return true;
	return false;
}

std::string quoted(const std::string &s) { return "\"" + s + "\""; }

bool actionMatches(const Action &a, const Event &e, Vars &vars) {
	if (e.type == 6 && e.value == 2)
		projectDisabled = false;
	if (projectDisabled && e.type != 6) {   // only translators that enable processing again still run
		Translator *t = translatorAt(processingPreset(), processingTranslator());
		if (!t || !t->out || t->out->type != 6 || intParam(*t->out, "ProjectType", 2) != 1)
			return false;
	}
	switch (a.type) {
	case 1: return midiMatches(a, e, vars);
	case 2: return keyMatches(a, e);
	case 12: return tabletMatches(a, e, vars);
	case 4: return e.type == 4 && intParam(a, "TimerType") == 2 && e.text == param(a, "Name");
	case 5: {
		int type = intParam(a, "PresetType");
		bool on = type != 6 && type != 7 && type != 9;
		return e.type == 5 && type >= 2 && (e.value2 == 1) == on && e.value == presetOf(a, vars);
	}
	case 6: return e.type == 6 && e.value == intParam(a, "ProjectType", 2);
	case 14: return serialMatches(a, e, vars);
	case 17: return e.type == 17 && e.value == intParam(a, "PortType") && (param(a, "Alias").empty() || sameText(e.text, param(a, "Alias")));
	case 19:
		return e.type == 19 && e.value == intParam(a, "AppType") &&
			fnmatch(expandVars(param(a, "AppName"), vars).c_str(), e.text.c_str(), FNM_CASEFOLD) == 0;
	}
	return false;
}

void actionExecute(const Action &a, Vars &vars) {
	switch (a.type) {
	case 1: midiExecute(a, vars); break;
	case 2: keyExecute(a, vars); break;
	case 3: mouseExecute(a, vars); break;
	case 4:
		if (intParam(a, "TimerType") == 0)
			startTimer(param(a, "Name"), vonValue(param(a, "InitialDelay"), vars, 100), vonValue(param(a, "RepeatDelay"), vars, 100),
				vonValue(param(a, "Repetitions"), vars, 1));
		else if (intParam(a, "TimerType") == 1)
			killTimer(param(a, "Name"));
		break;
	case 5: {
		int type = intParam(a, "PresetType"), p = presetOf(a, vars);
		if (type < 2)
			stepPreset(type ? -1 : 1);
		else if (p >= 0)
			type < 4 ? switchToPreset(p) : setPresetActive(p, type == 4 || type == 5 || type == 8);
		break;
	}
	case 6: {
		int type = intParam(a, "ProjectType", 2);
		if (type > 1)
			break;
		projectDisabled = type == 0;
		Event e;
		e.type = 6;
		e.value = type;
		injectEvent(e);
		break;
	}
	case 12: tabletExecute(a, vars); break;
	case 13: screenActionExecute(a, vars); break;
	case 10: runFile(expandVars(param(a, "FileName"), vars), expandVars(param(a, "Params"), vars)); break;
	case 14: serialWrite(serialDevice(param(a, "SerialPort")), serialBytes(a, vars)); break;
	case 17: midiPortAction(intParam(a, "PortType"), midiAliasIndex(param(a, "Alias")), param(a, "AssignTo")); break;
	case 18: midiRouteAction(intParam(a, "RouteType"), midiAliasIndex(param(a, "Source")), midiAliasIndex(param(a, "Destination"))); break;
	case 19: logInfo("Activate application " + expandVars(param(a, "AppName"), vars)); break;   // no window manager control here
	}
}

std::string actionDisplayText(const Action &a) {
	int type;
	switch (a.type) {
	case 1: return midiText(a);
	case 2: return keyText(a);
	case 3: return mouseText(a);
	case 13: return screenActionText(a);
	case 4:
		type = intParam(a, "TimerType");
		if (type == 2)
			return "Timer " + quoted(param(a, "Name"));
		if (type == 1)
			return "Kill timer " + quoted(param(a, "Name"));
		return "Start timer " + quoted(param(a, "Name")) + ": " +
			(param(a, "Repetitions") == "1" ? "once" : intParam(a, "Repetitions", 1) <= 0 ? "infinitely" : param(a, "Repetitions") + " times") +
			", " + param(a, "InitialDelay") + " ms" + (param(a, "Repetitions") == "1" ? "" : ", repeat " + param(a, "RepeatDelay") + " ms");
	case 5: return presetText(a);
	case 6: {
		static const char *const in[] = {"Processing disabled", "Processing enabled", "Project opened", "Project closed"};
		static const char *const out[] = {"Disable processing", "Enable processing", "Open project", "Close project"};
		type = intParam(a, "ProjectType", 2) & 3;
		return isIncoming(a) ? in[type] : out[type];
	}
	case 10: return "Execute " + quoted(param(a, "FileName")) + (param(a, "Params").empty() ? "" : " " + param(a, "Params"));
	case 14: return "Serial " + quoted(param(a, "SerialPort")) + ": " + param(a, "Data");
	case 15: return "AppleScript" + (param(a, "ScriptName").empty() ? "" : " " + param(a, "ScriptName"));
	case 17:
		type = intParam(a, "PortType");
		if (isIncoming(a))
			return "MIDI port " + quoted(param(a, "Alias")) + " " + portTypesIn[type % 5];
		return portTypesOut[type % 3] + (" MIDI port " + quoted(param(a, "Alias"))) + (type == 0 ? " to " + quoted(param(a, "AssignTo")) : "");
	case 18:
		return routeTypes[intParam(a, "RouteType") & 3] + (" route " + quoted(param(a, "Source"))) + " -> " + quoted(param(a, "Destination"));
	case 19:
		if (isIncoming(a))
			return "Application " + quoted(param(a, "AppName")) + (intParam(a, "AppType") ? " deactivated" : " activated");
		return "Activate application " + quoted(param(a, "AppName"));
	}
	return actionTypeNames[a.type];
}

void captureSerial(const std::string &port, const std::vector<unsigned char> &bytes) {
	MT_LOCK;
	if (serialCaptureDevice && serialPortOf(serialCaptureDevice) == port)
		postEvent(24, serialText(bytes, serialCaptureType), serialCaptureType);
}

} // namespace mt

// ---- TTransTimerAction

JNI(jlong, TTransTimerAction, nInit)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	return handleOf(actionOf(p, t, in));
}

JNI(jstring, TTransTimerAction, nGetName)(JNIEnv *env, jobject, jlong h) {
	MT_LOCK;
	return toJava(env, param(*orNone(h), "Name"));
}

JNI(jint, TTransTimerAction, nGetType)(JNIEnv *, jobject, jlong h) {
	MT_LOCK;
	return intParam(*orNone(h), "TimerType");
}

JNI(jstring, TTransTimerAction, nGetRepetitions)(JNIEnv *env, jobject, jlong h) {
	MT_LOCK;
	return toJava(env, param(*orNone(h), "Repetitions"));
}

JNI(jstring, TTransTimerAction, nGetInitialDelay)(JNIEnv *env, jobject, jlong h) {
	MT_LOCK;
	return toJava(env, param(*orNone(h), "InitialDelay"));
}

JNI(jstring, TTransTimerAction, nGetDelay)(JNIEnv *env, jobject, jlong h) {
	MT_LOCK;
	return toJava(env, param(*orNone(h), "RepeatDelay"));
}

JNI(jobjectArray, TTransTimerAction, getTimerNames)(JNIEnv *env, jclass) {
	MT_LOCK;
	std::set<std::string> names;
	for (auto &ps : project().presets)
		for (auto &t : ps->translators)
			for (Action *a : {t->in.get(), t->out.get()})
				if (a && a->type == 4 && !param(*a, "Name").empty())
					names.insert(param(*a, "Name"));
	return toJavaArray(env, std::vector<std::string>(names.begin(), names.end()));
}

// TimerPanel's test buttons: start (stop = false) or kill the timer of that action now.
JNI(void, TTransTimerAction, executeTimer)(JNIEnv *, jclass, jint p, jint t, jboolean in, jboolean stop) {
	MT_LOCK;
	Action *a = actionOf(p, t, in);
	if (!a || a->type != 4)
		return;
	Vars vars;
	if (stop)
		killTimer(param(*a, "Name"));
	else
		startTimer(param(*a, "Name"), vonValue(param(*a, "InitialDelay"), vars, 100), vonValue(param(*a, "RepeatDelay"), vars, 100),
			vonValue(param(*a, "Repetitions"), vars, 1));
}

// The three values come in the order TimerPanel passes them: initial delay, repeat delay,
// repetitions (Java names them repetitions, initialDelay, delay). Trigger (type 2) is incoming.
JNI(void, TTransTimerAction, nSetTimerAction)(JNIEnv *env, jclass, jint p, jint t, jstring name, jint type, jboolean initVar, jint init,
	jboolean repeatVar, jint repeat, jboolean countVar, jint count) {
	MT_LOCK;
	Action *a = setAction(p, t, type == 2, 4);
	if (!a)
		return;
	a->params["Name"] = toString(env, name);
	a->params["TimerType"] = std::to_string(type);
	a->params["InitialDelay"] = vonText(initVar, init);
	a->params["RepeatDelay"] = vonText(repeatVar, repeat);
	a->params["Repetitions"] = vonText(countVar, count);
}

// ---- MTAPresetJNI

JNI(jlong, MTAPresetJNI, nInit)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	return handleOf(actionOf(p, t, in));
}

JNI(jint, MTAPresetJNI, nGetType)(JNIEnv *, jclass, jlong h) {
	MT_LOCK;
	return intParam(*orNone(h), "PresetType");
}

JNI(jstring, MTAPresetJNI, nGetPresetName)(JNIEnv *env, jclass, jlong h) {
	MT_LOCK;
	return toJava(env, param(*orNone(h), "PresetName"));
}

JNI(jstring, MTAPresetJNI, nGetNumberedPresetString)(JNIEnv *env, jclass, jlong h) {
	MT_LOCK;
	return toJava(env, param(*orNone(h), "PresetNumber"));
}

JNI(void, MTAPresetJNI, nSetPresetAction)(JNIEnv *env, jclass, jboolean in, jint p, jint t, jint, jint type, jstring name, jboolean isVar, jint number) {
	MT_LOCK;
	Action *a = setAction(p, t, in, 5);
	if (!a)
		return;
	a->params["PresetType"] = std::to_string(type);
	a->params["PresetName"] = toString(env, name);
	a->params["PresetNumber"] = !isVar && number == -1 ? "" : vonText(isVar, number);
}

// ---- MTAProjectJNI

JNI(jlong, MTAProjectJNI, nInit)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	return handleOf(actionOf(p, t, in));
}

JNI(jint, MTAProjectJNI, nGetType)(JNIEnv *, jobject, jlong h) {
	MT_LOCK;
	return intParam(*orNone(h), "ProjectType", 2);
}

JNI(void, MTAProjectJNI, nSetProjectAction)(JNIEnv *, jclass, jboolean in, jint p, jint t, jint, jint type) {
	MT_LOCK;
	if (Action *a = setAction(p, t, in, 6))
		a->params["ProjectType"] = std::to_string(type);
}

// ---- MTAMIDIPortJNI (the alias is kept by name; Java gets its current index)

JNI(jlong, MTAMIDIPortJNI, nInit)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	return handleOf(actionOf(p, t, in));
}

JNI(jint, MTAMIDIPortJNI, nGetTypeIn)(JNIEnv *, jobject, jlong h) {
	MT_LOCK;
	return intParam(*orNone(h), "PortType");
}

JNI(jint, MTAMIDIPortJNI, nGetTypeOut)(JNIEnv *, jobject, jlong h) {
	MT_LOCK;
	return intParam(*orNone(h), "PortType");
}

JNI(jint, MTAMIDIPortJNI, nGetPortAliasIndex)(JNIEnv *, jobject, jlong h) {
	MT_LOCK;
	std::string alias = param(*orNone(h), "Alias");
	return alias.empty() ? -1 : midiAliasIndex(alias);
}

JNI(jstring, MTAMIDIPortJNI, nGetAssignTo)(JNIEnv *env, jobject, jlong h) {
	MT_LOCK;
	return toJava(env, param(*orNone(h), "AssignTo"));
}

JNI(void, MTAMIDIPortJNI, nSetIncomingAction)(JNIEnv *, jclass, jint p, jint t, jint, jint type, jint alias) {
	MT_LOCK;
	if (Action *a = setAction(p, t, true, 17)) {
		a->params["PortType"] = std::to_string(type);
		a->params["Alias"] = midiAliasName(alias);
	}
}

JNI(void, MTAMIDIPortJNI, nSetOutgoingAction)(JNIEnv *env, jclass, jint p, jint t, jint, jint type, jint alias, jstring assignTo) {
	MT_LOCK;
	if (Action *a = setAction(p, t, false, 17)) {
		a->params["PortType"] = std::to_string(type);
		a->params["Alias"] = midiAliasName(alias);
		a->params["AssignTo"] = toString(env, assignTo);
	}
}

// ---- MTAMIDIRouterJNI

JNI(jlong, MTAMIDIRouterJNI, nInit)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	return handleOf(actionOf(p, t, in));
}

JNI(jint, MTAMIDIRouterJNI, nGetTypeOut)(JNIEnv *, jobject, jlong h) {
	MT_LOCK;
	return intParam(*orNone(h), "RouteType");
}

JNI(jint, MTAMIDIRouterJNI, nGetSourceIndex)(JNIEnv *, jobject, jlong h) {
	MT_LOCK;
	std::string alias = param(*orNone(h), "Source");
	return alias.empty() ? -1 : midiAliasIndex(alias);
}

JNI(jint, MTAMIDIRouterJNI, nGetDestinationIndex)(JNIEnv *, jobject, jlong h) {
	MT_LOCK;
	std::string alias = param(*orNone(h), "Destination");
	return alias.empty() ? -1 : midiAliasIndex(alias);
}

JNI(void, MTAMIDIRouterJNI, nSetOutgoingAction)(JNIEnv *, jclass, jint p, jint t, jint, jint type, jint src, jint dst) {
	MT_LOCK;
	if (Action *a = setAction(p, t, false, 18)) {
		a->params["RouteType"] = std::to_string(type);
		a->params["Source"] = midiAliasName(src);
		a->params["Destination"] = midiAliasName(dst);
	}
}

// ---- MTAAppActivationJNI

JNI(jlong, MTAAppActivationJNI, nInit)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	return handleOf(actionOf(p, t, in));
}

JNI(jint, MTAAppActivationJNI, nGetType)(JNIEnv *, jobject, jlong h) {
	MT_LOCK;
	return intParam(*orNone(h), "AppType");
}

JNI(jstring, MTAAppActivationJNI, nGetAppName)(JNIEnv *env, jobject, jlong h) {
	MT_LOCK;
	return toJava(env, param(*orNone(h), "AppName"));
}

JNI(void, MTAAppActivationJNI, nSetAction)(JNIEnv *env, jclass, jint p, jint t, jint, jboolean in, jint type, jstring app) {
	MT_LOCK;
	if (Action *a = setAction(p, t, in, 19)) {
		a->params["AppType"] = std::to_string(type);
		a->params["AppName"] = toString(env, app);
	}
}

// Stand-in for the running applications: the names of the processes running here.
JNI(jobjectArray, MTAAppActivationJNI, getApplicationList)(JNIEnv *env, jclass) {
	std::set<std::string> names;
	if (DIR *d = opendir("/proc")) {
		while (dirent *e = readdir(d)) {
			std::string name;
			std::ifstream f(std::string("/proc/") + e->d_name + "/comm");
			if (isdigit((unsigned char)e->d_name[0]) && std::getline(f, name) && !name.empty())
				names.insert(name);
		}
		closedir(d);
	}
	return toJavaArray(env, std::vector<std::string>(names.begin(), names.end()));
}

// ---- TTransExecuteFileAction

JNI(jlong, TTransExecuteFileAction, nInit)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	return handleOf(actionOf(p, t, in));
}

JNI(jstring, TTransExecuteFileAction, _1_1getFileName)(JNIEnv *env, jobject, jlong h) {
	MT_LOCK;
	return toJava(env, param(*orNone(h), "FileName"));
}

JNI(jstring, TTransExecuteFileAction, _1_1getParams)(JNIEnv *env, jobject, jlong h) {
	MT_LOCK;
	return toJava(env, param(*orNone(h), "Params"));
}

JNI(void, MTHighLevel, createExecuteFileTranslation)(JNIEnv *env, jclass, jint p, jint t, jstring file, jstring params) {
	MT_LOCK;
	if (Action *a = setAction(p, t, false, 10)) {
		a->params["FileName"] = toString(env, file);
		a->params["Params"] = toString(env, params);
	}
}

// ---- TTransUnknownAction: the stored lines of an action this build cannot edit

JNI(jlong, TTransUnknownAction, nInit)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	return handleOf(actionOf(p, t, in));
}

JNI(jstring, TTransUnknownAction, _1_1getExportString)(JNIEnv *env, jobject, jlong h) {
	MT_LOCK;
	Action *a = orNone(h);
	std::string s = std::string("Type=") + actionTypeNames[a->type];
	for (auto &kv : a->params)
		s += "\n" + kv.first + "=" + kv.second;
	return toJava(env, s);
}

// ---- OSCAction (no editor; data kept as it is)

JNI(jlong, OSCAction, nInit)(JNIEnv *, jclass, jint p, jint t, jint, jboolean in) {
	MT_LOCK;
	Action *a = actionOf(p, t, in);
	return a && a->type == 16 ? handleOf(a) : 0;
}

JNI(jlong, OSCAction, nCreate)(JNIEnv *, jclass, jint p, jint t, jint, jboolean in) {
	MT_LOCK;
	return handleOf(setAction(p, t, in, 16));
}

// ---- SerialPortAction (the port alias is kept by name)

JNI(jlong, SerialPortAction, nInit)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	Action *a = actionOf(p, t, in);
	return a && a->type == 14 ? handleOf(a) : 0;
}

JNI(jlong, SerialPortAction, nCreate)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	return handleOf(setAction(p, t, in, 14));
}

JNI(jint, SerialPortAction, nGetType)(JNIEnv *, jclass, jlong h) {
	MT_LOCK;
	return intParam(*orNone(h), "DataType");
}

JNI(jstring, SerialPortAction, nGetDataString)(JNIEnv *env, jclass, jlong h) {
	MT_LOCK;
	return toJava(env, param(*orNone(h), "Data"));
}

JNI(jstring, SerialPortAction, nSetDataString)(JNIEnv *env, jclass, jlong h, jstring text, jint type) {
	MT_LOCK;
	Action *a = actionByHandle(h);
	if (!a)
		return toJava(env, "Action not found.");
	std::string s = toString(env, text);
	if (param(*a, "Data") != s || intParam(*a, "DataType") != type) {
		a->params["Data"] = s;
		a->params["DataType"] = std::to_string(type);
		changed();
	}
	std::vector<Item> items;
	return toJava(env, parseSerial(s, type, items));
}

JNI(jstring, SerialPortAction, nGetDescription)(JNIEnv *env, jclass, jlong h) {
	MT_LOCK;
	return toJava(env, orNone(h)->description);
}

JNI(void, SerialPortAction, nSetDescription)(JNIEnv *env, jclass, jlong h, jstring description) {
	MT_LOCK;
	Action *a = actionByHandle(h);
	std::string d = toString(env, description);
	if (a && a->description != d) {
		a->description = d;
		changed();
	}
}

JNI(jlong, SerialPortAction, nGetDevice)(JNIEnv *, jclass, jlong h) {
	MT_LOCK;
	std::string port = param(*orNone(h), "SerialPort");
	return port.empty() ? 0 : serialDevice(port);
}

JNI(jboolean, SerialPortAction, nSetDevice)(JNIEnv *, jclass, jlong h, jlong device) {
	MT_LOCK;
	Action *a = actionByHandle(h);
	std::string name = device ? serialDeviceName(device) : "";
	if (!a || (device && name.empty()))
		return false;
	a->params["SerialPort"] = name;
	changed();
	return true;
}

JNI(jboolean, SerialPortAction, nIsDeviceSet)(JNIEnv *, jclass, jlong h) {
	MT_LOCK;
	return !param(*orNone(h), "SerialPort").empty();
}

JNI(void, SerialPortAction, nTestExecute)(JNIEnv *, jclass, jlong h) {
	MT_LOCK;
	Vars vars;
	if (Action *a = actionByHandle(h))
		actionExecute(*a, vars);
}

JNI(void, SerialPortAction, nStartCapture)(JNIEnv *, jclass, jlong device, jint type) {
	MT_LOCK;
	serialCaptureDevice = device;
	serialCaptureType = type;
}

JNI(void, SerialPortAction, stopCapture)(JNIEnv *, jclass) {
	MT_LOCK;
	serialCaptureDevice = 0;
}

// ---- AppleScriptAction: stored, shown and saved; off macOS running it does nothing.

JNI(jlong, AppleScriptAction, nInit)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	Action *a = actionOf(p, t, in);
	return a && a->type == 15 ? handleOf(a) : 0;
}

JNI(jlong, AppleScriptAction, nCreate)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	return handleOf(setAction(p, t, in, 15));
}

static jstring setText(JNIEnv *env, jlong h, const char *key, jstring value) {
	MT_LOCK;
	Action *a = actionByHandle(h);
	std::string v = toString(env, value);
	if (a && (key ? param(*a, key) : a->description) != v) {
		(key ? a->params[key] : a->description) = v;
		changed();
	}
	return toJava(env, "");
}

JNI(jstring, AppleScriptAction, nGetScript)(JNIEnv *env, jclass, jlong h) {
	MT_LOCK;
	return toJava(env, param(*orNone(h), "Script"));
}

JNI(jstring, AppleScriptAction, nSetScript)(JNIEnv *env, jclass, jlong h, jstring s) { return setText(env, h, "Script", s); }

JNI(jstring, AppleScriptAction, nGetDescription)(JNIEnv *env, jclass, jlong h) {
	MT_LOCK;
	return toJava(env, orNone(h)->description);
}

JNI(void, AppleScriptAction, nSetDescription)(JNIEnv *env, jclass, jlong h, jstring s) { setText(env, h, nullptr, s); }

JNI(jstring, AppleScriptAction, nGetParams)(JNIEnv *env, jclass, jlong h) {
	MT_LOCK;
	return toJava(env, param(*orNone(h), "Params"));
}

JNI(jstring, AppleScriptAction, nSetParams)(JNIEnv *env, jclass, jlong h, jstring s) { return setText(env, h, "Params", s); }

JNI(jstring, AppleScriptAction, nGetScriptName)(JNIEnv *env, jclass, jlong h) {
	MT_LOCK;
	return toJava(env, param(*orNone(h), "ScriptName"));
}

JNI(jstring, AppleScriptAction, nSetScriptName)(JNIEnv *env, jclass, jlong h, jstring s) { return setText(env, h, "ScriptName", s); }

JNI(void, AppleScriptAction, nTestExecute)(JNIEnv *, jclass, jlong) {}

JNI(jstring, AppleScriptAction, getGlobalAppleScript)(JNIEnv *env, jclass) {
	MT_LOCK;
	auto it = project().params.find("GlobalAppleScript");
	return toJava(env, it == project().params.end() ? "" : it->second);
}

JNI(void, AppleScriptAction, setGlobalAppleScript)(JNIEnv *env, jclass, jstring script) {
	MT_LOCK;
	std::string s = toString(env, script);
	if (project().params["GlobalAppleScript"] != s) {
		project().params["GlobalAppleScript"] = s;
		changed();
	}
}
