// Keystroke actions (TTransKeyAction) and mouse actions (TTransMouseAction): data, display texts,
// matching of incoming keystrokes, output through the host (runtime.h sendKey/sendText/sendMouse)
// and key capture (runtime.h keyCaptureHook).
// Key params: KeyType (0 text, 1 physical, 2 down, 3 up, 4 shortcut), Keys ("k<Java VK code>" or
// "c<character code>" separated by spaces), Modifiers (modFlags 0x08 Shift, 0x10 Ctrl, 0x20 Alt,
// 0x40 Win, 0x80 Fn, 0x100 swap Win/Ctrl), Repeat, RepeatDelay, RepeatSpeed, Slowness (ms as
// VarOrNumber text), TargetWindow.
// Mouse params: MouseType, Ref, X, Y, Wheel (VarOrNumber texts, "" = not given), Button, TargetWindow.
#include "actions.h"

#include <chrono>
#include <cstring>
#include <deque>
#include <map>
#include <mutex>
#include <sstream>
#include <thread>

using namespace mt;

namespace {

struct Entry {
	bool isChar;
	int v;
};

struct KeyName {
	int code;
	const char *name;
};
// Keys offered in the special key list, then the other named keys.
const KeyName specialKeys[] = {{10, "Enter"}, {9, "Tab"}, {27, "Escape"}, {8, "Backspace"}, {127, "Delete"}, {155, "Insert"},
	{36, "Home"}, {35, "End"}, {33, "Page Up"}, {34, "Page Down"}, {37, "Left"}, {39, "Right"}, {38, "Up"}, {40, "Down"},
	{32, "Space"}, {16, "Shift"}, {17, "Ctrl"}, {18, "Alt"}, {524, "Windows"}, {157, "Meta"}, {65406, "Alt Graph"},
	{20, "Caps Lock"}, {144, "Num Lock"}, {145, "Scroll Lock"}, {154, "Print Screen"}, {19, "Pause"}, {3, "Cancel"},
	{12, "Clear"}, {156, "Help"}, {525, "Context Menu"}, {106, "NumPad *"}, {107, "NumPad +"}, {108, "NumPad Separator"},
	{109, "NumPad -"}, {110, "NumPad ."}, {111, "NumPad /"}};
const KeyName otherKeys[] = {{44, ","}, {45, "-"}, {46, "."}, {47, "/"}, {59, ";"}, {61, "="}, {91, "["}, {92, "\\"},
	{93, "]"}, {192, "`"}, {222, "'"}, {153, "<"}};
const char unshifted[] = ",-./;=[\\]` '", shifted[] = "<_>?:+{|}~ \"";   // otherKeys' characters, with Shift
const int unshiftedCodes[] = {44, 45, 46, 47, 59, 61, 91, 92, 93, 192, 32, 222};

std::string keyName(int c) {
	if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z'))
		return std::string(1, char(c));
	if (c >= 0x60 && c <= 0x69)
		return "NumPad " + std::to_string(c - 0x60);
	if (c >= 0x70 && c <= 0x7B)
		return "F" + std::to_string(c - 0x6F);
	if (c >= 0xF000 && c <= 0xF00B)
		return "F" + std::to_string(c - 0xF000 + 13);
	for (auto &k : specialKeys)
		if (k.code == c)
			return k.name;
	for (auto &k : otherKeys)
		if (k.code == c)
			return k.name;
	return "";
}

bool isModifier(int code) { return code == 16 || code == 17 || code == 18 || code == 524 || code == 157; }

int charOf(int code, bool shift) {   // the character a key types (US layout), 0 for none
	if (code >= 'A' && code <= 'Z')
		return shift ? code : code + 32;
	if (code >= '0' && code <= '9')
		return shift ? ")!@#$%^&*("[code - '0'] : code;
	if (code >= 0x60 && code <= 0x69)
		return '0' + code - 0x60;
	for (int i = 0; i < 12; i++)
		if (unshiftedCodes[i] == code)
			return shift ? shifted[i] : unshifted[i];
	return code >= 106 && code <= 111 && code != 108 ? "*+ -./"[code - 106] : 0;
}

std::string utf8(int u) {
	if (u < 0x80)
		return std::string(1, char(u));
	if (u < 0x800)
		return {char(0xC0 | u >> 6), char(0x80 | (u & 0x3F))};
	return {char(0xE0 | u >> 12), char(0x80 | (u >> 6 & 0x3F)), char(0x80 | (u & 0x3F))};
}

std::vector<Entry> entries(const Action &a) {
	std::vector<Entry> v;
	std::istringstream in(param(a, "Keys"));
	std::string tok;
	while (in >> tok)
		if (tok.size() > 1)
			v.push_back({tok[0] == 'c', std::atoi(tok.c_str() + 1)});
	return v;
}

void setEntries(Action &a, const std::vector<Entry> &v) {
	std::string s;
	for (auto &e : v)
		s += (s.empty() ? "" : " ") + std::string(e.isChar ? "c" : "k") + std::to_string(e.v);
	a.params["Keys"] = s;
}

bool shortModifiers = false;   // setting "Display short names of modifier keys"

std::string keyStroke(const Action &a) {
	int type = intParam(a, "KeyType"), mods = intParam(a, "Modifiers");
	std::vector<Entry> keys = entries(a);
	std::string s;
	if (type == 4) {
		const char *const longNames[] = {"Shift+", "Ctrl+", "Alt+", "Win+", "Fn+"}, *const shortNames[] = {"\u21e7", "\u2303", "\u2325", "\u2756", "fn"};
		for (int i = 0; i < 5; i++)
			if (mods & (8 << i))
				s += shortModifiers ? shortNames[i] : longNames[i];
	}
	for (auto &e : keys) {
		std::string k = e.isChar ? utf8(e.v) : keyName(e.v);
		if (type == 0)
			s += e.isChar ? k : "<" + k + ">";
		else
			s += (type == 1 && &e != &keys[0] ? ", " : "") + k;
	}
	return s;
}

Action *keySlot(int p, int t, bool in) {   // the key action there, or a new one
	Action *a = actionOf(p, t, in);
	if (a && a->type == 2)
		return a;
	a = setAction(p, t, in, 2);
	if (a)
		a->params["KeyType"] = in ? "1" : "0";
	return a;
}

void trim(std::vector<Entry> &keys, int type) {   // down, up and shortcut have one key
	if (type >= 2 && keys.size() > 1)
		keys.erase(keys.begin(), keys.end() - 1);
}

// A special key (flag 0x1) that repeats the last key is that key (KeyStrokeAction sends it twice).
void addKey(std::vector<Entry> &keys, Entry e, int type, bool special) {
	if (!(special && !keys.empty() && !keys.back().isChar && !e.isChar && keys.back().v == e.v))
		keys.push_back(e);
	trim(keys, type);
}

std::vector<int> specialCodes() {   // the keys of TTransKeyAction.getSpecialKeys, in its order
	std::vector<int> v;
	for (auto &k : specialKeys)
		v.push_back(k.code);
	for (int i = 0; i < 24; i++)
		v.push_back(i < 12 ? 0x70 + i : 0xF000 + i - 12);
	for (int i = 0; i <= 9; i++)
		v.push_back(0x60 + i);
	return v;
}

// Key capture into one action (KeyStrokeAction's key field).
long long captureHandle = 0;

void onCapturedKey(int code, bool down, int mods) {
	MT_LOCK;
	Action *a = actionByHandle(captureHandle);
	if (!a || !down || keyName(code).empty())
		return;
	int type = intParam(*a, "KeyType");
	std::vector<Entry> keys = entries(*a);
	if (type == 0) {
		if (isModifier(code))
			return;
		int c = charOf(code, mods & 0x08);
		keys.push_back(c ? Entry{true, c} : Entry{false, code});
	} else if (type == 4) {
		if (isModifier(code))
			return;
		keys = {{false, code}};
		a->params["Modifiers"] = std::to_string((mods & 0xF8) | (intParam(*a, "Modifiers") & 0x100));
	} else
		addKey(keys, {false, code}, type, false);
	setEntries(*a, keys);
	changed();
	postEvent(2, "", 0);   // InstanceMessage.KeyCaptured
}

struct Typed {
	int code;
	std::string text;
};
std::deque<Typed> typed;   // recent incoming key presses
int keyTracked = -1;

bool entryMatches(const Entry &e, const Typed &k) {
	if (!e.isChar)
		return e.v == k.code;
	return k.text.empty() ? charOf(k.code, false) == e.v || charOf(k.code, true) == e.v : k.text == utf8(e.v);
}

int mouseValue(const Action &a, const char *key, const Vars &vars) {
	return param(a, key).empty() ? -1 : vonValue(param(a, key), vars, -1);
}

} // namespace

namespace mt {

bool keyMatches(const Action &a, const Event &e) {
	if (e.type != 2)
		return false;
	if (e.value2 && eventSerial() != keyTracked) {
		keyTracked = eventSerial();
		typed.push_back({e.value, e.text});
		if (typed.size() > 64)
			typed.pop_front();
	}
	int type = intParam(a, "KeyType");
	std::vector<Entry> keys = entries(a);
	if (keys.empty() || !!e.value2 == (type == 3))
		return false;
	if (type >= 2)
		return entryMatches(keys.back(), {e.value, e.text}) && (type != 4 || (e.port & 0x78) == (intParam(a, "Modifiers") & 0x78));
	std::vector<Typed> seq;   // the presses to compare with, newest last; text ignores modifier keys
	for (auto &k : typed)
		if (type == 1 || !isModifier(k.code))
			seq.push_back(k);
	if (seq.size() < keys.size())
		return false;
	for (size_t i = 0; i < keys.size(); i++)
		if (!entryMatches(keys[i], seq[seq.size() - keys.size() + i]))
			return false;
	return true;
}

void keyExecute(const Action &a, Vars &vars) {
	if (keyOutSuppressed())
		return;
	int type = intParam(a, "KeyType"), mods = intParam(a, "Modifiers"), slow = vonValue(param(a, "Slowness"), vars, 0);
	std::vector<Entry> keys = entries(a);
	auto pause = [slow] { // the engine is free meanwhile: nothing here reads the action after its keys
		if (slow > 0) {
			engineLock().unlock();
			std::this_thread::sleep_for(std::chrono::milliseconds(slow));
			engineLock().lock();
		}
	};
	auto tap = [&](const Entry &e) {
		if (e.isChar)
			sendText(utf8(e.v));
		else {
			sendKey(e.v, true);
			pause();
			sendKey(e.v, false);
		}
		pause();
	};
	if (keys.empty())
		return;
	if (type == 2 || type == 3) {
		// A key down with repeat presses the key again until a key up of that key (or another
		// key down of it) ends the repeat: each of them starts a new generation of the key.
		static std::mutex &lock = *new std::mutex;
		static std::map<int, int> &generations = *new std::map<int, int>;
		int key = keys.back().v, generation;
		{
			std::lock_guard<std::mutex> g(lock);
			generation = ++generations[key];
			sendKey(key, type == 2);
		}
		if (type == 2 && intParam(a, "Repeat"))
			std::thread([key, generation, delay = intParam(a, "RepeatDelay", 500), rate = std::max(1, intParam(a, "RepeatSpeed", 30))] {
				std::this_thread::sleep_for(std::chrono::milliseconds(delay));
				for (;;) {
					{
						std::lock_guard<std::mutex> g(lock);
						if (generations[key] != generation)
							return;
						if (!keyOutSuppressed()) { // released first: a press of a key that is down is dropped
							sendKey(key, false);
							sendKey(key, true);
						}
					}
					std::this_thread::sleep_for(std::chrono::milliseconds(1000 / rate));
				}
			}).detach();
	} else if (type == 4) {
		bool swap = mods & 0x100;
		int codes[] = {16, swap ? 524 : 17, 18, swap ? 17 : 524}, held[4], n = 0;
		for (int i = 0; i < 4; i++)
			if (mods & (8 << i))
				sendKey(held[n++] = codes[i], true);
		tap(keys.back());
		while (n)
			sendKey(held[--n], false);
	} else {
		std::vector<int> held;   // physical: modifier keys stay down until the next other key is up
		for (auto &e : keys) {
			if (type == 1 && !e.isChar && isModifier(e.v)) {
				sendKey(e.v, true);
				held.push_back(e.v);
				continue;
			}
			tap(e);
			for (auto it = held.rbegin(); it != held.rend(); ++it)
				sendKey(*it, false);
			held.clear();
		}
		for (auto it = held.rbegin(); it != held.rend(); ++it)
			sendKey(*it, false);
	}
}

std::string keyText(const Action &a) {
	static const char *const types[] = {"Text: ", "Keys: ", "Key down: ", "Key up: ", "Shortcut: "};
	return types[intParam(a, "KeyType") % 5] + keyStroke(a);
}

void mouseExecute(const Action &a, Vars &vars) {
	sendMouse(intParam(a, "MouseType"), mouseValue(a, "X", vars), mouseValue(a, "Y", vars), intParam(a, "Button"),
		vonValue(param(a, "Wheel"), vars, 0));
}

std::string mouseText(const Action &a) {
	static const char *const buttons[] = {"Left", "Right", "Middle", "Button 4", "Button 5", "Button 6"};
	static const char *const kinds[] = {"click", "down", "up"};
	int type = intParam(a, "MouseType");
	std::string at = param(a, "X").empty() ? "" : " at " + param(a, "X") + ", " + param(a, "Y");
	switch (type) {
	case 0: return "Move mouse by " + param(a, "X") + ", " + param(a, "Y");
	case 1: return "Move mouse to " + param(a, "X") + ", " + param(a, "Y");
	case 2: case 3: case 4: return std::string("Mouse ") + buttons[intParam(a, "Button") % 6] + " " + kinds[type - 2] + at;
	}
	return (type == 6 ? "Mouse wheel 2 " : "Mouse wheel ") + param(a, "Wheel");
}

} // namespace mt

// ---- TTransKeyAction

JNI(jlong, TTransKeyAction, nInit)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	return handleOf(actionOf(p, t, in));
}

#define KEY_GET(ret, name, expr) \
	JNI(ret, TTransKeyAction, name)(JNIEnv *env, jclass, jlong h) { \
		MT_LOCK; \
		Action none, *a = actionByHandle(h); \
		const Action &x = a ? *a : none; \
		(void)env; \
		return expr; \
	}
KEY_GET(jint, nGetKeyType, intParam(x, "KeyType"))
KEY_GET(jboolean, nGetRepeatEnabled, intParam(x, "Repeat") != 0)
KEY_GET(jint, nGetRepeatDelay, intParam(x, "RepeatDelay", 500))
KEY_GET(jint, nGetRepeatSpeed, intParam(x, "RepeatSpeed", 30))
KEY_GET(jstring, nGetKeyStroke, toJava(env, keyStroke(x)))
// Java parses it as VarOrNumber, which rejects "": no slowness reads as 0
KEY_GET(jstring, nGetSlownessMs, toJava(env, param(x, "Slowness").empty() ? "0" : param(x, "Slowness")))
KEY_GET(jint, nGetModifierFlags, intParam(x, "Modifiers"))
KEY_GET(jboolean, nIsSwappingWindowsForControlKeys, (intParam(x, "Modifiers") & 0x100) != 0)
KEY_GET(jstring, nGetWindowsTargetWindow, toJava(env, param(x, "TargetWindow")))

JNI(void, TTransKeyAction, nSetWindowsTargetWindow)(JNIEnv *env, jclass, jlong h, jstring w) {
	MT_LOCK;
	Action *a = actionByHandle(h);
	std::string s = toString(env, w);
	if (a && param(*a, "TargetWindow") != s) {
		a->params["TargetWindow"] = s;
		changed();
	}
}

// The display's key auto-repeat: initial delay (ms) and rate (characters per second).
JNI(jint, TTransKeyAction, nGetDefaultKeyRepeatInitialDelay)(JNIEnv *, jclass) {
	int delay = 500, rate = 30;
	keyRepeat(delay, rate);
	return delay;
}

JNI(jint, TTransKeyAction, nGetDefaultKeyRepeatSpeed)(JNIEnv *, jclass) {
	int delay = 500, rate = 30;
	keyRepeat(delay, rate);
	return rate;
}

// Arguments as KeyStrokeAction passes them: modifier flags (0x1 = special key), key code (-1 = no
// new key, 0 = the character keyChar), key char, type, repeat, repeat rate, repeat delay, slowness.
JNI(jstring, TTransKeyAction, nCreateKeyAction)(JNIEnv *env, jclass, jint p, jint t, jboolean in, jint modFlags, jint keyCode, jchar keyChar,
	jint keyType, jboolean repeat, jint repeatRate, jint repeatDelay, jboolean slowIsVar, jint slowValue) {
	MT_LOCK;
	if (keyCode > 0 && keyName(keyCode).empty()) {
		throwJava(env, "java/lang/Exception", "unknown key code " + std::to_string(keyCode));
		return nullptr;
	}
	Action *a = keySlot(p, t, in);
	if (!a)
		return toJava(env, "");
	std::vector<Entry> keys = entries(*a);
	if (keyCode > 0)
		addKey(keys, {false, keyCode}, keyType, modFlags & 1);
	else if (keyCode == 0 && keyChar)
		addKey(keys, {true, keyChar}, keyType, false);
	else
		trim(keys, keyType);
	setEntries(*a, keys);
	int mods = keyType == 4 ? modFlags & ~1 : (intParam(*a, "Modifiers") & 0xF8) | (modFlags & 0x100);
	a->params["KeyType"] = std::to_string(keyType);
	a->params["Modifiers"] = std::to_string(mods);
	a->params["Repeat"] = repeat ? "1" : "0";
	a->params["RepeatSpeed"] = std::to_string(repeatRate);
	a->params["RepeatDelay"] = std::to_string(repeatDelay);
	a->params["Slowness"] = slowIsVar || slowValue ? vonText(slowIsVar, slowValue) : "";
	changed();
	return toJava(env, keyStroke(*a));
}

JNI(void, TTransKeyAction, clearKeyTranslation)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	Action *a = actionOf(p, t, in);
	if (!a || a->type != 2)
		return;
	a->params["Keys"] = "";
	a->params["Modifiers"] = std::to_string(intParam(*a, "Modifiers") & 0x100);
	changed();
}

JNI(jobjectArray, TTransKeyAction, getSpecialKeys)(JNIEnv *env, jclass) {
	std::vector<std::string> v;
	for (int c : specialCodes())
		v.push_back(keyName(c));
	return toJavaArray(env, v);
}

// Adds the named special key; the new display text, or null if the name is not a key.
JNI(jstring, TTransKeyAction, addSpecialKey)(JNIEnv *env, jclass, jint p, jint t, jboolean in, jstring name, jboolean, jboolean) {
	MT_LOCK;
	std::string n = toString(env, name);
	int code = 0;
	for (int c : specialCodes())
		if (strcasecmp(keyName(c).c_str(), n.c_str()) == 0)
			code = c;
	Action *a = code ? keySlot(p, t, in) : nullptr;
	if (!a)
		return nullptr;
	std::vector<Entry> keys = entries(*a);
	addKey(keys, {false, code}, intParam(*a, "KeyType"), false);
	setEntries(*a, keys);
	changed();
	return toJava(env, keyStroke(*a));
}

JNI(void, TTransKeyAction, nStartCapture)(JNIEnv *, jclass, jlong h) {
	MT_LOCK;
	captureHandle = h;
	keyCaptureHook = onCapturedKey;
}

JNI(void, TTransKeyAction, nStopCapture)(JNIEnv *, jclass, jlong h) {
	MT_LOCK;
	if (captureHandle == h) {
		captureHandle = 0;
		keyCaptureHook = nullptr;
	}
}

JNI(void, TTransKeyAction, modifierDisplayModeChanged)(JNIEnv *, jclass) {
	MT_LOCK;
	shortModifiers = getSetting("Current", "DisplayShortModifiers", "false") == "true";
}

// ---- TTransMouseAction

JNI(jlong, TTransMouseAction, nInit)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	return handleOf(actionOf(p, t, in));
}

#define MOUSE_GET(ret, name, expr) \
	JNI(ret, TTransMouseAction, name)(JNIEnv *env, jclass, jlong h) { \
		MT_LOCK; \
		Action none, *a = actionByHandle(h); \
		const Action &x = a ? *a : none; \
		(void)env; \
		return expr; \
	}
MOUSE_GET(jint, nGetActionType, intParam(x, "MouseType"))
MOUSE_GET(jint, nGetButtonIndex, intParam(x, "Button"))
MOUSE_GET(jint, nGetPointOfReference, intParam(x, "Ref"))
MOUSE_GET(jstring, nGetWindowsTargetWindow, toJava(env, param(x, "TargetWindow")))

static const char *mouseSlot(int slot) { return slot == 0 ? "X" : slot == 1 ? "Y" : "Wheel"; }

// slot 0 x, 1 y, 2 wheel delta; a value not given reads as the invalid variable (true, -1)
JNI(jboolean, TTransMouseAction, nVarOrNumberIsVar)(JNIEnv *, jclass, jlong h, jint slot) {
	MT_LOCK;
	Action *a = actionByHandle(h);
	bool isVar = true;
	int v;
	return !a || !vonParse(param(*a, mouseSlot(slot)), isVar, v) || isVar;
}

JNI(jint, TTransMouseAction, nVarOrNumberValue)(JNIEnv *, jclass, jlong h, jint slot) {
	MT_LOCK;
	Action *a = actionByHandle(h);
	bool isVar;
	int v;
	return a && vonParse(param(*a, mouseSlot(slot)), isVar, v) ? v : -1;
}

JNI(void, TTransMouseAction, nSetWindowsTargetWindow)(JNIEnv *env, jclass, jlong h, jstring w) {
	MT_LOCK;
	Action *a = actionByHandle(h);
	std::string s = toString(env, w);
	if (a && param(*a, "TargetWindow") != s) {
		a->params["TargetWindow"] = s;
		changed();
	}
}

JNI(jlong, TTransMouseAction, nCreateTranslation)(JNIEnv *, jclass, jint p, jint t, jboolean in, jint type, jint ref, jboolean xVar, jint x,
	jboolean yVar, jint y, jint button, jboolean wVar, jint w) {
	MT_LOCK;
	Action *a = actionOf(p, t, in);
	std::string target = a && a->type == 3 ? param(*a, "TargetWindow") : "";
	a = setAction(p, t, in, 3);
	if (!a)
		return 0;
	a->params["MouseType"] = std::to_string(type);
	a->params["Ref"] = std::to_string(ref);
	a->params["X"] = xVar && x < 0 ? "" : vonText(xVar, x);
	a->params["Y"] = yVar && y < 0 ? "" : vonText(yVar, y);
	a->params["Button"] = std::to_string(button);
	a->params["Wheel"] = vonText(wVar, w);
	a->params["TargetWindow"] = target;
	return handleOf(a);
}
