// Screens (touch-control layouts shown in visualizer windows) with their controls, and the outgoing
// "Screen" action (TTransType 13): JNI exports of ScreenManager, Screen, ScreenControl, ScreenAction.
//
// The screens are kept in the project param "Screens" (so they are saved, loaded and copied with the
// project) as text lines; a control's lines are also its clipboard text (nToXMLString):
//   [Screen]   Name, Background
//   [Control]  Type (ScreenControl.Type index), then the initial value of each of the 18 params
// Live values are only in memory; they start as the initial values whenever the project's screens are
// (re)read. Screen and control IDs are handed out per session. Screen action params: ScreenType
// (0 show, 1 hide, 2 set control), Window, Screen, Control, Param (ScreenControl.Param index), Value.
#include "actions.h"

#include <cmath>
#include <cstdlib>
#include <set>
#include <sstream>

using namespace mt;

#define SJNI(ret, cls, name) extern "C" JNIEXPORT ret JNICALL Java_com_selrimex_mt_jni_screens_##cls##_##name

namespace {

const int paramCount = 18;
const char *const paramKeys[paramCount] = {"Name", "X", "Y", "Width", "Height", "Caption", "Color", "Visible", "Value",
	"Value2", "Disabled", "Description", "MinValue", "MaxValue", "Horizontal", "Filename", "Circular", "Count"};
const char *const paramDefaults[paramCount] = {"", "0", "0", "0.2", "0.15", "", "-8882056", "1", "0",
	"0", "0", "", "0", "127", "0", "", "0", "1"};
enum { pX = 1, pY = 2, pWidth = 3, pHeight = 4, pColor = 6, pVisible = 7, pValue = 8, pValue2 = 9, pDisabled = 10, pHorizontal = 14, pCircular = 16 };

struct Control {
	int id = 0, type = 0;
	std::string init[paramCount], live[paramCount];   // values as text
};

struct Screen {
	int id = 0;
	std::string name, background;
	std::vector<Control> controls;
};

std::vector<Screen> screens;
std::string synced;    // the project's "Screens" text that `screens` was read from or written to
int nextId = 1;

std::string esc(const std::string &s) {
	std::string r;
	for (char c : s)
		r += c == '\\' ? "\\\\" : c == '\n' ? "\\n" : c == '\r' ? "\\r" : std::string(1, c);
	return r;
}

std::string unesc(const std::string &s) {
	std::string r;
	for (size_t i = 0; i < s.size(); i++)
		if (s[i] == '\\' && i + 1 < s.size()) {
			char c = s[++i];
			r += c == 'n' ? '\n' : c == 'r' ? '\r' : c;
		} else
			r += s[i];
	return r;
}

std::string controlText(const Control &c) {
	std::string s = "[Control]\nType=" + std::to_string(c.type) + "\n";
	for (int i = 0; i < paramCount; i++)
		s += std::string(paramKeys[i]) + "=" + esc(c.init[i]) + "\n";
	return s;
}

Control newControl(int type) {
	Control c;
	c.id = nextId++;
	c.type = type;
	for (int i = 0; i < paramCount; i++)
		c.init[i] = c.live[i] = paramDefaults[i];
	return c;
}

// Reads screen/control lines; controls before any [Screen] go to a screen without name.
std::vector<Screen> parse(const std::string &text) {
	std::vector<Screen> v;
	Control *c = nullptr;
	std::istringstream in(text);
	for (std::string line; std::getline(in, line);) {
		if (!line.empty() && line.back() == '\r')
			line.pop_back();
		if (line == "[Screen]" || (line == "[Control]" && v.empty())) {
			v.emplace_back();
			v.back().id = nextId++;
			c = nullptr;
		}
		if (line == "[Control]") {
			v.back().controls.push_back(newControl(0));
			c = &v.back().controls.back();
		}
		size_t eq = line.find('=');
		if (eq == std::string::npos || v.empty())
			continue;
		std::string k = line.substr(0, eq), val = unesc(line.substr(eq + 1));
		if (!c) {
			if (k == "Name")
				v.back().name = val;
			else if (k == "Background")
				v.back().background = val;
		} else if (k == "Type")
			c->type = std::atoi(val.c_str());
		else
			for (int i = 0; i < paramCount; i++)
				if (k == paramKeys[i])
					c->init[i] = c->live[i] = val;
	}
	return v;
}

// Brings `screens` in line with the project (after it was opened, closed or replaced); `reread` also
// when the text is the same, so a reopened project starts with its initial values again.
void sync(bool reread = false) {
	auto &params = project().params;
	auto it = params.find("Screens");
	const std::string &text = it == params.end() ? std::string() : it->second;
	if (text == synced && !reread)
		return;
	screens = parse(text);
	synced = text;
	postEvent(15, "", 1);
	postEvent(15, "", 2);
}

// Writes the screens (initial values) to the project: called after every change to be saved.
void save() {
	std::string s;
	for (auto &sc : screens) {
		s += "[Screen]\nName=" + esc(sc.name) + "\nBackground=" + esc(sc.background) + "\n";
		for (auto &c : sc.controls)
			s += controlText(c);
	}
	if (s.empty())
		project().params.erase("Screens");
	else
		project().params["Screens"] = s;
	synced = s;
	changed();
}

Screen *screenAt(int s) {
	sync();
	return s >= 0 && s < (int)screens.size() ? &screens[s] : nullptr;
}

Control *controlAt(int s, int c) {
	Screen *sc = screenAt(s);
	return sc && c >= 0 && c < (int)sc->controls.size() ? &sc->controls[c] : nullptr;
}

int screenIndexOf(const std::string &name) {
	sync();
	for (size_t i = 0; i < screens.size(); i++)
		if (screens[i].name == name)
			return int(i);
	return -1;
}

int controlIndexOf(const Screen &sc, const std::string &name) {
	for (size_t i = 0; i < sc.controls.size(); i++)
		if (sc.controls[i].init[0] == name)
			return int(i);
	return -1;
}

void screenChanged(int s) { postEvent(16, "", s, 2); }

// Event 17: op 1 value, 2 value 2 (v2 = the new value), 3 anything changed.
void controlChanged(int s, int c, int param, bool initial) {
	Control *ctl = controlAt(s, c);
	int op = !initial && param == pValue ? 1 : !initial && param == pValue2 ? 2 : 3;
	postEvent(17, "", s, op << 24 | (c & 0xffffff), op < 3 ? std::atoi(ctl->live[param].c_str()) : 0);
}

std::string doubleText(double d) {
	char buf[32];
	snprintf(buf, sizeof buf, "%.15g", d);
	if (std::strtod(buf, nullptr) != d)
		snprintf(buf, sizeof buf, "%.17g", d);
	return buf;
}

bool setParam(int s, int c, int param, const std::string &value, bool initial, bool fire) {
	Control *ctl = controlAt(s, c);
	if (!ctl || param < 0 || param >= paramCount)
		return false;
	std::string &slot = initial ? ctl->init[param] : ctl->live[param];
	if (slot != value) {
		slot = value;
		if (initial)
			save();
	}
	if (fire)
		controlChanged(s, c, param, initial);
	return true;
}

const std::string *getParam(int s, int c, int param, bool initial) {
	Control *ctl = controlAt(s, c);
	if (!ctl || param < 0 || param >= paramCount)
		return nullptr;
	return initial ? &ctl->init[param] : &ctl->live[param];
}

int paramKind(int param) {   // 0 string, 1 double, 2 int, 3 boolean, 4 color
	return param == 0 || param == 5 || param == 11 || param == 15 ? 0 : param >= 1 && param <= 4 ? 1
		: param == pColor ? 4 : param == pVisible || param == pDisabled || param == pHorizontal || param == pCircular ? 3 : 2;
}

// The value text an action shows for a control's value (the editor's value box entries).
std::string displayValue(int param, const std::string &v) {
	switch (paramKind(param)) {
	case 1: return std::to_string(std::lround(std::strtod(v.c_str(), nullptr) * 1000000));
	case 3: return std::atoi(v.c_str()) ? "TRUE (1)" : "FALSE (0)";
	case 4: {
		char buf[16];
		snprintf(buf, sizeof buf, "0x%06X", (unsigned)std::atoi(v.c_str()) & 0xffffff);
		return buf;
	}
	}
	return v;
}

Action *createScreenAction(int p, int t, int type) {
	Action *a = setAction(p, t, false, 13);
	if (a)
		a->params["ScreenType"] = std::to_string(type);
	return a;
}

} // namespace

namespace mt {

bool screenActionExecute(const Action &a, Vars &vars) {
	if (a.type != 13)
		return false;
	int type = intParam(a, "ScreenType");
	if (type == 1) {
		postEvent(18, param(a, "Window"), 0);
		return true;
	}
	int s = screenIndexOf(param(a, "Screen"));
	if (s < 0) {
		logWarning("Screen \"" + param(a, "Screen") + "\" not found");
		return true;
	}
	if (type == 0) {
		postEvent(18, param(a, "Window"), 1, s);
		return true;
	}
	int c = controlIndexOf(screens[s], param(a, "Control")), p = intParam(a, "Param", pValue);
	std::string v = param(a, "Value"), value;
	switch (paramKind(p)) {
	case 0: value = expandVars(v, vars); break;
	case 1: value = doubleText(vonValue(v, vars, 0) / 1000000.0); break;
	case 3: value = v.compare(0, 4, "TRUE") == 0 || vonValue(v, vars, 0) ? "1" : "0"; break;
	case 4: value = std::to_string(vonValue(v, vars, 0) | (int)0xff000000); break;
	default: value = std::to_string(vonValue(v, vars, 0));
	}
	if (!setParam(s, c, p, value, false, true))
		logWarning("Screen control \"" + param(a, "Control") + "\" not found in screen \"" + param(a, "Screen") + "\"");
	return true;
}

std::string screenActionText(const Action &a) {
	switch (intParam(a, "ScreenType")) {
	case 0: return "Show screen " + quoted(param(a, "Screen")) + " in window " + quoted(param(a, "Window"));
	case 1: return "Hide window " + quoted(param(a, "Window"));
	}
	int p = intParam(a, "Param", pValue);
	return "Set " + quoted(param(a, "Screen")) + "/" + quoted(param(a, "Control")) + " "
		+ (p >= 0 && p < paramCount ? paramKeys[p] : "?") + " = " + param(a, "Value");
}

void screensReload() {
	sync(true);
}

bool screenControlContains(int screen, int control, double x, double y) {
	MT_LOCK;
	Control *c = controlAt(screen, control);
	if (!c)
		return false;
	double left = std::atof(c->live[pX].c_str()), top = std::atof(c->live[pY].c_str());
	return x >= left && y >= top && x <= left + std::atof(c->live[pWidth].c_str()) && y <= top + std::atof(c->live[pHeight].c_str());
}

} // namespace mt

// ---- ScreenManager

SJNI(jboolean, ScreenManager, hasScreens)(JNIEnv *, jclass) {
	return true;
}

SJNI(jint, ScreenManager, nGetScreenCount)(JNIEnv *, jclass) {
	MT_LOCK;
	sync();
	return screens.size();
}

SJNI(jint, ScreenManager, nGetScreenID)(JNIEnv *, jclass, jint index) {
	MT_LOCK;
	Screen *sc = screenAt(index);
	return sc ? sc->id : -1;
}

SJNI(jint, ScreenManager, nAdd)(JNIEnv *env, jclass, jstring name) {
	MT_LOCK;
	sync();
	screens.emplace_back();
	screens.back().id = nextId++;
	screens.back().name = toString(env, name);
	save();
	postEvent(15, "", 1);
	postEvent(15, "", 2);
	return screens.back().id;
}

SJNI(jboolean, ScreenManager, nRemoveByID)(JNIEnv *, jclass, jint id) {
	MT_LOCK;
	sync();
	for (size_t i = 0; i < screens.size(); i++)
		if (screens[i].id == id) {
			screens.erase(screens.begin() + i);
			save();
			postEvent(15, "", 1);
			postEvent(15, "", 2);
			return true;
		}
	return false;
}

// ---- Screen

SJNI(jint, Screen, nGetControlCount)(JNIEnv *, jclass, jint s) {
	MT_LOCK;
	Screen *sc = screenAt(s);
	return sc ? sc->controls.size() : 0;
}

SJNI(jstring, Screen, nGetName)(JNIEnv *env, jclass, jint s) {
	MT_LOCK;
	Screen *sc = screenAt(s);
	return toJava(env, sc ? sc->name : "");
}

SJNI(jstring, Screen, nGetBackgroundImage)(JNIEnv *env, jclass, jint s) {
	MT_LOCK;
	Screen *sc = screenAt(s);
	return toJava(env, sc ? sc->background : "");
}

SJNI(void, Screen, nSetBackgroundImage)(JNIEnv *env, jclass, jint s, jstring image, jboolean fire) {
	MT_LOCK;
	Screen *sc = screenAt(s);
	if (!sc)
		return;
	sc->background = toString(env, image);
	save();
	if (fire)
		screenChanged(s);
}

SJNI(jint, Screen, nAddControl)(JNIEnv *, jclass, jint s, jint type) {
	MT_LOCK;
	Screen *sc = screenAt(s);
	if (!sc)
		return -1;
	sc->controls.push_back(newControl(type));
	save();
	screenChanged(s);
	return sc->controls.back().id;
}

SJNI(jint, Screen, nAddControlFromXMLString)(JNIEnv *env, jclass, jint s, jstring xml, jboolean fire) {
	MT_LOCK;
	Screen *sc = screenAt(s);
	std::vector<Screen> v = parse(toString(env, xml));
	if (!sc || v.empty() || v[0].controls.empty())
		return -1;
	sc->controls.push_back(v[0].controls[0]);
	save();
	if (fire)
		screenChanged(s);
	return sc->controls.size() - 1;
}

SJNI(jint, Screen, nDuplicateControl)(JNIEnv *, jclass, jint s, jint c) {
	MT_LOCK;
	Control *ctl = controlAt(s, c);
	if (!ctl)
		return -1;
	Control copy = *ctl;
	copy.id = nextId++;
	screens[s].controls.push_back(copy);
	save();
	screenChanged(s);
	return copy.id;
}

SJNI(void, Screen, nFireChangeEvent)(JNIEnv *, jclass, jint s) {
	screenChanged(s);
}

SJNI(jboolean, Screen, nRemoveControl)(JNIEnv *, jclass, jint s, jint c, jboolean) {
	MT_LOCK;
	if (!controlAt(s, c))
		return false;
	screens[s].controls.erase(screens[s].controls.begin() + c);
	save();
	screenChanged(s);
	return true;
}

SJNI(jboolean, Screen, nMoveControl)(JNIEnv *, jclass, jint s, jint from, jint to, jboolean fire) {
	MT_LOCK;
	Control *ctl = controlAt(s, from);
	if (!ctl || to < 0 || to >= (int)screens[s].controls.size())
		return false;
	auto &v = screens[s].controls;
	Control moved = *ctl;
	v.erase(v.begin() + from);
	v.insert(v.begin() + to, moved);
	save();
	if (fire)
		screenChanged(s);
	return true;
}

// ---- ScreenControl

SJNI(jint, ScreenControl, nGetID)(JNIEnv *, jclass, jint s, jint c) {
	MT_LOCK;
	Control *ctl = controlAt(s, c);
	return ctl ? ctl->id : -1;
}

SJNI(jint, ScreenControl, nGetType)(JNIEnv *, jclass, jint s, jint c) {
	MT_LOCK;
	Control *ctl = controlAt(s, c);
	return ctl ? ctl->type : -1;
}

SJNI(jint, ScreenControl, nGetIntParam)(JNIEnv *, jclass, jint s, jint c, jint param, jboolean initial) {
	MT_LOCK;
	const std::string *v = getParam(s, c, param, initial);
	return v ? (jint)std::strtoll(v->c_str(), nullptr, 10) : 0;
}

SJNI(jdouble, ScreenControl, nGetDoubleParam)(JNIEnv *, jclass, jint s, jint c, jint param, jboolean initial) {
	MT_LOCK;
	const std::string *v = getParam(s, c, param, initial);
	return v ? std::strtod(v->c_str(), nullptr) : 0;
}

SJNI(jstring, ScreenControl, nGetStringParam)(JNIEnv *env, jclass, jint s, jint c, jint param, jboolean initial) {
	MT_LOCK;
	const std::string *v = getParam(s, c, param, initial);
	return toJava(env, v ? *v : "");
}

SJNI(jboolean, ScreenControl, nSetIntParam)(JNIEnv *, jclass, jint s, jint c, jint param, jint value, jboolean initial, jboolean fire) {
	MT_LOCK;
	return setParam(s, c, param, std::to_string(value), initial, fire);
}

SJNI(jboolean, ScreenControl, nSetDoubleParam)(JNIEnv *, jclass, jint s, jint c, jint param, jdouble value, jboolean initial, jboolean fire) {
	MT_LOCK;
	return setParam(s, c, param, doubleText(value), initial, fire);
}

SJNI(jboolean, ScreenControl, nSetStringParam)(JNIEnv *env, jclass, jint s, jint c, jint param, jstring value, jboolean initial, jboolean fire) {
	MT_LOCK;
	return setParam(s, c, param, toString(env, value), initial, fire);
}

SJNI(void, ScreenControl, nFireChangeEvent)(JNIEnv *, jclass, jint s, jint c, jboolean initial) {
	MT_LOCK;
	if (controlAt(s, c))
		controlChanged(s, c, -1, initial);
}

SJNI(jstring, ScreenControl, nToXMLString)(JNIEnv *env, jclass, jint s, jint c) {
	MT_LOCK;
	Control *ctl = controlAt(s, c);
	return toJava(env, ctl ? controlText(*ctl) : "");
}

// Paste properties: every param but the name and the position; the control keeps its type and ID.
SJNI(jboolean, ScreenControl, nApplyXMLString)(JNIEnv *env, jclass, jint s, jint c, jstring xml, jboolean, jboolean, jboolean, jboolean, jboolean) {
	MT_LOCK;
	Control *ctl = controlAt(s, c);
	std::vector<Screen> v = parse(toString(env, xml));
	if (!ctl || v.empty() || v[0].controls.empty())
		return false;
	const Control &from = v[0].controls[0];
	for (int i = 0; i < paramCount; i++)
		if (i != 0 && i != pX && i != pY) {
			ctl->init[i] = from.init[i];
			if (i != pValue && i != pValue2)
				ctl->live[i] = from.init[i];
		}
	save();
	controlChanged(s, c, -1, false);
	return true;
}

// ---- ScreenAction

SJNI(jlong, ScreenAction, nGetInstance)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	return handleOf(actionOf(p, t, in));
}

#define SA_INT(name, key, def) \
	SJNI(jint, ScreenAction, name)(JNIEnv *, jclass, jlong h) { \
		MT_LOCK; \
		Action *a = actionByHandle(h); \
		return a ? intParam(*a, key, def) : def; \
	}
#define SA_STR(name, key) \
	SJNI(jstring, ScreenAction, name)(JNIEnv *env, jclass, jlong h) { \
		MT_LOCK; \
		Action *a = actionByHandle(h); \
		return toJava(env, a ? param(*a, key) : ""); \
	}
SA_INT(nGetType, "ScreenType", 0)
SA_INT(nGetControlParam, "Param", pValue)
SA_STR(nGetScreenName, "Screen")
SA_STR(nGetWindowName, "Window")
SA_STR(nGetControlName, "Control")
SA_STR(nGetControlStrValue, "Value")

// The caller passes (window, screen), although Java names them the other way round.
SJNI(void, ScreenAction, nCreateShowTranslation)(JNIEnv *env, jclass, jint p, jint t, jstring window, jstring screen) {
	MT_LOCK;
	if (Action *a = createScreenAction(p, t, 0)) {
		a->params["Window"] = toString(env, window);
		a->params["Screen"] = toString(env, screen);
	}
}

SJNI(void, ScreenAction, nCreateHideTranslation)(JNIEnv *env, jclass, jint p, jint t, jstring window) {
	MT_LOCK;
	if (Action *a = createScreenAction(p, t, 1))
		a->params["Window"] = toString(env, window);
}

// A null value takes the control's current (initial) value of that param.
SJNI(void, ScreenAction, nCreateSetControlStrValueTranslation)(JNIEnv *env, jclass, jint p, jint t, jstring screen, jstring control, jint param, jstring value) {
	MT_LOCK;
	std::string scr = toString(env, screen), ctl = toString(env, control), v = toString(env, value);
	if (!value) {
		int s = screenIndexOf(scr);
		const std::string *cur = s < 0 ? nullptr : getParam(s, controlIndexOf(screens[s], ctl), param, true);
		v = cur ? displayValue(param, *cur) : "";
	}
	if (Action *a = createScreenAction(p, t, 2)) {
		a->params["Screen"] = scr;
		a->params["Control"] = ctl;
		a->params["Param"] = std::to_string(param);
		a->params["Value"] = v;
	}
}

SJNI(void, ScreenAction, nCreateSetControlIntValueTranslation)(JNIEnv *env, jclass cls, jint p, jint t, jstring screen, jstring control, jint param, jboolean isVar, jint value) {
	Java_com_selrimex_mt_jni_screens_ScreenAction_nCreateSetControlStrValueTranslation(env, cls, p, t, screen, control, param, toJava(env, vonText(isVar, value)));
}

SJNI(jstring, ScreenAction, nGetControlDisplayValue)(JNIEnv *env, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	Action *a = actionOf(p, t, in);
	return toJava(env, a ? param(*a, "Value") : "");
}

SJNI(jobjectArray, ScreenAction, getProjectWindowNames)(JNIEnv *env, jclass) {
	MT_LOCK;
	std::set<std::string> names;
	for (auto &ps : project().presets)
		for (auto &tr : ps->translators)
			if (tr->out && tr->out->type == 13 && !param(*tr->out, "Window").empty())
				names.insert(param(*tr->out, "Window"));
	return toJavaArray(env, std::vector<std::string>(names.begin(), names.end()));
}
