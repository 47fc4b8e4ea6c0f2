// TabletJNI and TTransTabletAction: tablet and pen mapping (mapped slots #1..#5 -> device indices),
// capturing tablets, whose pen data then drives the tablet preview (GUI events 12 pen in/out,
// 13 position, 14 capture state / list changed) and the incoming tablet actions, and the tablet actions
// of the project (kept in Action::params). The devices themselves come from stubs/tablet.cpp.
#include "core.h"
#include "model.h"
#include "runtime.h"
#include <chrono>
#include <cmath>
#include <cstdlib>
#include <thread>

using namespace mt;

namespace {

const int kSlots = 5; // mapped tablets and pens: the Java combos offer #1..#5
const int kTypeCount = 9;
const char *const typeLabels[kTypeCount] = {"Pen Movement", "Pen Proximity", "Pen Buttons", "Express Key",
	"Touch Strip", "Touch Ring", "Express Key Display(Text)", "Express Key Display(Image)", "Capture Tablet"};
const int kPenDataCount = 8;
const char *const penDataNames[kPenDataCount] = {"X Position", "Y Position", "Pressure", "Tilt X", "Tilt Y",
	"Rotation", "Tangential Pressure", "Z Position"};
const char *const penDataScales[] = {"0-127", "0-16383", "0-100", "0-1000"};
const int scaleMax[] = {127, 16383, 100, 1000};

// Capture state of one device; all tablet state is under MT_LOCK.
struct Tablet {
	bool captured = false, autoRelease = false, penIn = false;
	double area[4] = {0, 0, 1, 1}; // active area x, y, width, height as parts of the screen
	PenState last;
};
std::map<int, Tablet> tablets;
bool polling = false;

int setting(const std::string &key, int def) { return atoi(getSetting("Tablet", key, std::to_string(def)).c_str()); }

int tabletOfSlot(int slot)
{
	int t = slot < 0 || slot >= kSlots ? -1 : setting("TabletMapping", 0) ? setting("Tablet" + std::to_string(slot), slot) : slot;
	return t >= 0 && t < tabletDeviceCount() ? t : -1;
}

int slotOfTablet(int t)
{
	for (int s = 0; s < kSlots; s++)
		if (tabletOfSlot(s) == t)
			return s;
	return -1;
}

int penOfSlot(int t, int slot)
{
	std::string key = "Pen" + std::to_string(t) + "_" + std::to_string(slot);
	int p = slot < 0 || slot >= kSlots ? -1 : setting("PenMapping", 0) ? setting(key, slot) : slot;
	return t >= 0 && p >= 0 && p < int(tabletPenNames(t).size()) ? p : -1;
}

int slotOfPen(int t, int pen)
{
	for (int s = 0; s < kSlots; s++)
		if (penOfSlot(t, s) == pen)
			return s;
	return -1;
}

void listChanged() { postEvent(14, "", 1 << 16 | 0xffff); }

// The tablets a mapped index addresses: -1 = all.
std::vector<int> addressed(int slot)
{
	std::vector<int> v;
	for (int t = 0; t < tabletDeviceCount(); t++)
		if (slot < 0 || tabletOfSlot(slot) == t)
			v.push_back(t);
	return v;
}

void pollPens();

void setCaptured(int t, bool on)
{
	Tablet &tb = tablets[t];
	if (tb.captured == on)
		return;
	tb.captured = on;
	postEvent(14, "", t & 0xffff, on);
	if (!on && tb.penIn) {
		tb.penIn = false;
		if (slotOfTablet(t) >= 0)
			postEvent(12, "", 1 << 16 | t);
	}
	if (on && !polling) {
		polling = true;
		std::thread(pollPens).detach();
	}
}

// An incoming tablet event for the runtime; data = {pen slot, pen type + 1, tip down, button,
// then the pen data values 0..65535, two bytes each, high first}.
void inject(int t, int kind, int flag, int button, const PenState &s, const double *v)
{
	Event e;
	e.type = 12;
	e.port = slotOfTablet(t);
	e.value = kind;
	e.value2 = flag;
	e.data = {(unsigned char)slotOfPen(t, 0), 1, s.tipDown, (unsigned char)button};
	for (int i = 0; i < kPenDataCount; i++) {
		int q = int(std::lround(std::min(1.0, std::max(0.0, v[i])) * 65535));
		e.data.push_back((unsigned char)(q >> 8));
		e.data.push_back((unsigned char)q);
	}
	injectEvent(e);
}

void step(int t, Tablet &tb)
{
	PenState s;
	bool ok = readPen(t, 0, s);
	int slot = slotOfTablet(t);
	double ax = (s.x - tb.area[0]) / tb.area[2], ay = (s.y - tb.area[1]) / tb.area[3];
	bool in = ok && ax >= 0 && ax <= 1 && ay >= 0 && ay <= 1;
	// the tablet's y axis points up
	double v[kPenDataCount] = {ax, 1 - ay, s.pressure, 0.5, 0.5, 0, 0, s.tipDown ? 0.0 : 1.0};
	if (in != tb.penIn) {
		tb.penIn = in;
		if (slot >= 0)
			postEvent(12, "", (in ? 0 : 1) << 16 | t, slot, 0);
		inject(t, 1, in, 0, s, v);
		if (!in && tb.autoRelease)
			setCaptured(t, false);
	}
	if (!in)
		return;
	if (s.x != tb.last.x || s.y != tb.last.y || s.pressure != tb.last.pressure || s.tipDown != tb.last.tipDown) {
		if (slot >= 0)
			postEvent(13, "", t & 0xffff, int(unsigned(std::lround(v[0] * 65535)) << 16 | unsigned(std::lround(v[1] * 65535))),
			          int(std::lround(v[2] * 65535)));
		inject(t, 0, 0, 0, s, v);
	}
	for (int b = 0; b < 2; b++)
		if ((s.buttons ^ tb.last.buttons) >> b & 1)
			inject(t, 2, s.buttons >> b & 1, b, s, v);
	tb.last = s;
}

// Reads the captured tablets' pens until none is captured.
void pollPens()
{
	for (;;) {
		{
			MT_LOCK;
			bool any = false;
			for (auto &t : tablets)
				if (t.second.captured) {
					any = true;
					step(t.first, t.second);
				}
			if (!any) {
				polling = false;
				return;
			}
		}
		std::this_thread::sleep_for(std::chrono::milliseconds(10));
	}
}

int num(const Action &a, const char *key, int def)
{
	auto i = a.params.find(key);
	return i == a.params.end() ? def : atoi(i->second.c_str());
}

std::vector<int> list(const Action &a, const char *key)
{
	std::vector<int> v;
	auto i = a.params.find(key);
	for (const char *s = i == a.params.end() ? "" : i->second.c_str(); *s;) {
		char *end;
		v.push_back(int(strtol(s, &end, 10)));
		s = *end ? end + 1 : end;
	}
	return v;
}

std::string joined(JNIEnv *env, jintArray a)
{
	std::string s;
	jsize n = a ? env->GetArrayLength(a) : 0;
	std::vector<jint> v(n);
	if (n)
		env->GetIntArrayRegion(a, 0, n, v.data());
	for (jint x : v)
		s += (s.empty() ? "" : ",") + std::to_string(x);
	return s;
}

std::string number(int i) { return "#" + std::to_string(i + 1); }

std::string describe(const Action &a)
{
	int kind = num(a, "Kind", 0), tablet = num(a, "Tablet", -1), pen = num(a, "Pen", -1);
	std::string s = typeLabels[kind];
	if (tablet >= 0)
		s += " tablet " + number(tablet);
	if (kind <= 2 && pen >= 0)
		s += " pen " + number(pen);
	std::string updown = num(a, "Down", 0) ? " down" : " up";
	switch (kind) {
	case 0: {
		std::vector<int> p = list(a, "Params"), v = list(a, "Vars");
		for (size_t i = 0; i < p.size() && i < v.size(); i++)
			s += std::string(i ? ", " : ": ") + (p[i] >= 0 && p[i] < kPenDataCount ? penDataNames[p[i]] : "?") + "->" + variableName(v[i]);
		break;
	}
	case 1: return s + (num(a, "PenIn", 0) ? " enter" : " exit");
	case 2: return s + " button " + number(num(a, "Button", 0)) + updown;
	case 3: return s + " key " + number(num(a, "Key", 0)) + updown;
	case 4:
	case 5: return s + " " + number(num(a, "Index", 0)) + "->" + variableName(num(a, "Var", -1));
	case 6:
	case 7: return s + " key " + number(num(a, "Key", 0)) + ": " + a.params.at("Text");
	case 8: return s + (num(a, "Down", 0) ? ": capture" : ": release");
	}
	return s;
}

// A new tablet action of that kind; kinds 0..5 are incoming, 6..8 outgoing. Caller holds MT_LOCK.
Action *create(int p, int t, int kind, int tablet, std::map<std::string, std::string> params)
{
	Action *a = setAction(p, t, kind < 6, 12);
	if (!a)
		return nullptr;
	a->params = std::move(params);
	a->params["Kind"] = std::to_string(kind);
	a->params["Tablet"] = std::to_string(tablet);
	a->description = describe(*a);
	return a;
}

std::string str(int i) { return std::to_string(i); }

} // namespace

namespace mt {

bool tabletMatches(const Action &a, const Event &e, Vars &vars)
{
	int kind = num(a, "Kind", 0), tablet = num(a, "Tablet", -1);
	if (e.type != 12 || e.value != kind || e.data.size() < 4 + 2 * kPenDataCount || (tablet >= 0 && tablet != e.port))
		return false;
	int pen = num(a, "Pen", -1), penType = num(a, "PenType", -1), position = num(a, "Position", -1);
	if (kind <= 2 && ((pen >= 0 && pen != e.data[0]) || (penType >= 0 && penType != e.data[1] - 1)))
		return false;
	// a region: the pen is on that control of the screen, which spans the tablet's area
	auto penData = [&e](int i) { return e.data[4 + 2 * i] << 8 | e.data[5 + 2 * i]; };
	int screen = num(a, "Screen", -1), control = num(a, "Control", -1);
	if (kind <= 2 && screen >= 0 && control >= 0 && !screenControlContains(screen, control, penData(0) / 65535.0, 1 - penData(1) / 65535.0))
		return false;
	switch (kind) {
	case 0: {
		if (position >= 0 && position != e.data[2])
			return false;
		std::vector<int> p = list(a, "Params"), s = list(a, "Scales"), v = list(a, "Vars");
		for (size_t i = 0; i < p.size() && i < s.size() && i < v.size(); i++)
			if (p[i] >= 0 && p[i] < kPenDataCount && s[i] >= 0 && s[i] < 4) {
				int q = penData(p[i]);
				setVariable(vars, v[i], int(std::lround(q * double(scaleMax[s[i]]) / 65535)));
			}
		return true;
	}
	case 1: return num(a, "PenIn", 0) == e.value2;
	case 2: return num(a, "Button", 0) == e.data[3] && num(a, "Down", 0) == e.value2;
	case 3: return num(a, "Key", 0) == e.data[3] && num(a, "Down", 0) == e.value2;
	case 4:
	case 5:
		if (num(a, "Index", 0) != e.data[3])
			return false;
		setVariable(vars, num(a, "Var", -1), e.value2);
		return true;
	}
	return false;
}

void tabletExecute(const Action &a, Vars &)
{
	MT_LOCK;
	if (num(a, "Kind", 0) == 8) // the stand-in tablet has no express key display for kinds 6 and 7
		for (int t : addressed(num(a, "Tablet", -1)))
			setCaptured(t, num(a, "Down", 0));
}

} // namespace mt

#define TJ(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_selrimex_mt_jni_TabletJNI_##name

TJ(jboolean, hasTablet)(JNIEnv *, jclass) { return tabletDeviceCount() > 0; }
TJ(jint, getTabletCount)(JNIEnv *, jclass) { return tabletDeviceCount(); }
TJ(jstring, getTabletName)(JNIEnv *env, jclass, jint i) { return toJava(env, tabletDeviceName(i)); }

TJ(jstring, getMappedTabletName)(JNIEnv *env, jclass, jint slot)
{
	MT_LOCK;
	int t = tabletOfSlot(slot);
	return toJava(env, t < 0 ? "" : tabletDeviceName(t));
}

TJ(jstring, getMappedPenName)(JNIEnv *env, jclass, jint slot, jint penSlot)
{
	MT_LOCK;
	int t = tabletOfSlot(slot), p = penOfSlot(t, penSlot);
	return toJava(env, p < 0 ? "" : tabletPenNames(t)[p]);
}

TJ(jboolean, setMappedActiveArea)(JNIEnv *, jclass, jint slot, jdouble x, jdouble y, jdouble w, jdouble h)
{
	MT_LOCK;
	if (w <= 0 || h <= 0)
		return false;
	for (int t : addressed(slot)) {
		double *a = tablets[t].area;
		a[0] = x, a[1] = y, a[2] = w, a[3] = h;
	}
	return true;
}

TJ(void, setMappedTabletEnabled)(JNIEnv *, jclass, jint slot, jboolean on)
{
	MT_LOCK;
	for (int t : addressed(slot))
		setCaptured(t, on);
}

TJ(jboolean, isMappedTabletEnabled)(JNIEnv *, jclass, jint slot)
{
	MT_LOCK;
	for (int t : addressed(slot))
		if (tablets[t].captured)
			return true;
	return false;
}

TJ(void, setMappedAutoRelease)(JNIEnv *, jclass, jint slot, jboolean on)
{
	MT_LOCK;
	for (int t : addressed(slot))
		tablets[t].autoRelease = on;
}

TJ(jobjectArray, getPensNameOfTablet)(JNIEnv *env, jclass, jint t) { return toJavaArray(env, tabletPenNames(t)); }

TJ(void, setTabletMapping)(JNIEnv *, jclass, jint slot, jint t)
{
	setSetting("Tablet", "Tablet" + std::to_string(slot), std::to_string(t));
	listChanged();
}

TJ(jint, getIndexFromMappedIndex)(JNIEnv *, jclass, jint slot) { return tabletOfSlot(slot); }
TJ(jboolean, isTabletMappingEnabled)(JNIEnv *, jclass) { return setting("TabletMapping", 0) != 0; }

TJ(void, setTabletMappingEnabled)(JNIEnv *, jclass, jboolean on)
{
	setSetting("Tablet", "TabletMapping", on ? "1" : "0");
	listChanged();
}

TJ(jboolean, isPenMappingEnabled)(JNIEnv *, jclass) { return setting("PenMapping", 0) != 0; }

TJ(void, setPenMappingEnabled)(JNIEnv *, jclass, jboolean on)
{
	setSetting("Tablet", "PenMapping", on ? "1" : "0");
	listChanged();
}

TJ(void, setPenMapping)(JNIEnv *, jclass, jint t, jint slot, jint pen)
{
	setSetting("Tablet", "Pen" + std::to_string(t) + "_" + std::to_string(slot), std::to_string(pen));
	listChanged();
}

TJ(jint, getTabletPenCount)(JNIEnv *, jclass, jint t) { return jint(tabletPenNames(t).size()); }
TJ(jint, getMappedTabletPenCount)(JNIEnv *, jclass, jint slot) { return jint(tabletPenNames(tabletOfSlot(slot)).size()); }
TJ(jint, getPenIndexFromMappedIndex)(JNIEnv *, jclass, jint t, jint slot) { return penOfSlot(t, slot); }

TJ(void, nCreateTabletPenDataTranslation)(JNIEnv *env, jclass, jint p, jint t, jint tablet, jint pen, jint penType,
                                          jint position, jint screen, jint control, jintArray params, jintArray scales, jintArray vars)
{
	MT_LOCK;
	create(p, t, 0, tablet, {{"Pen", str(pen)}, {"PenType", str(penType)}, {"Position", str(position)}, {"Screen", str(screen)},
	                         {"Control", str(control)}, {"Params", joined(env, params)}, {"Scales", joined(env, scales)}, {"Vars", joined(env, vars)}});
}

TJ(void, nCreateTabletPenProximityTranslation)(JNIEnv *, jclass, jint p, jint t, jint tablet, jint pen, jint penType,
                                               jint screen, jint control, jboolean in)
{
	MT_LOCK;
	create(p, t, 1, tablet, {{"Pen", str(pen)}, {"PenType", str(penType)}, {"Screen", str(screen)}, {"Control", str(control)}, {"PenIn", str(in)}});
}

TJ(void, nCreateTabletPenButtonsTranslation)(JNIEnv *, jclass, jint p, jint t, jint tablet, jint pen, jint screen, jint control,
                                             jint button, jboolean down)
{
	MT_LOCK;
	create(p, t, 2, tablet, {{"Pen", str(pen)}, {"Screen", str(screen)}, {"Control", str(control)}, {"Button", str(button)}, {"Down", str(down)}});
}

TJ(void, createTabletExpressKeyTranslation)(JNIEnv *, jclass, jint p, jint t, jint tablet, jint key, jboolean down)
{
	MT_LOCK;
	create(p, t, 3, tablet, {{"Key", str(key)}, {"Down", str(down)}});
}

TJ(void, createTabletTouchStripTranslation)(JNIEnv *, jclass, jint p, jint t, jint tablet, jint strip, jint var)
{
	MT_LOCK;
	create(p, t, 4, tablet, {{"Index", str(strip)}, {"Var", str(var)}});
}

TJ(void, createTabletTouchRingTranslation)(JNIEnv *, jclass, jint p, jint t, jint tablet, jint ring, jint var)
{
	MT_LOCK;
	create(p, t, 5, tablet, {{"Index", str(ring)}, {"Var", str(var)}});
}

TJ(void, createTabletExpressKeyTextTranslation)(JNIEnv *env, jclass, jint p, jint t, jint tablet, jint key, jstring text)
{
	MT_LOCK;
	create(p, t, 6, tablet, {{"Key", str(key)}, {"Text", toString(env, text)}});
}

TJ(void, createTabletExpressKeyImageTranslation)(JNIEnv *env, jclass, jint p, jint t, jint tablet, jint key, jstring file)
{
	MT_LOCK;
	create(p, t, 7, tablet, {{"Key", str(key)}, {"Text", toString(env, file)}});
}

TJ(void, createTabletCaptureTabletTranslation)(JNIEnv *, jclass, jint p, jint t, jint tablet, jboolean capture)
{
	MT_LOCK;
	create(p, t, 8, tablet, {{"Down", str(capture)}});
}

#define TA(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_selrimex_mt_jni_TTransTabletAction_##name
#define TA_INT(name, key, def) \
	TA(jint, name)(JNIEnv *, jobject, jlong h) { MT_LOCK; Action *a = actionByHandle(h); return a ? num(*a, key, def) : def; }
#define TA_LIST(name, key) \
	TA(jintArray, name)(JNIEnv *env, jobject, jlong h) { MT_LOCK; Action *a = actionByHandle(h); return toJavaIntArray(env, a ? list(*a, key) : std::vector<int>()); }

TA(jlong, nInit)(JNIEnv *, jclass, jint p, jint t, jboolean in)
{
	MT_LOCK;
	return handleOf(actionOf(p, t, in));
}

TA(jint, _1_1getTabletType)(JNIEnv *, jobject, jlong h)
{
	MT_LOCK;
	Action *a = actionByHandle(h);
	int kind = a ? num(*a, "Kind", 0) : 0;
	return kind >= 0 && kind < kTypeCount ? kind : 0;
}

TA_INT(_1_1getMappedTabletIndex, "Tablet", -1)
TA_INT(_1_1getPenIndex, "Pen", -1)
TA_INT(_1_1getPenType, "PenType", -1)
TA_INT(nGetPenPosition, "Position", -1)
TA_INT(nGetRegionScreenIndex, "Screen", -1)
TA_INT(nGetRegionScreenControlIndex, "Control", -1)
TA_LIST(_1_1getPenDataParameters, "Params")
TA_LIST(_1_1getPenDataScales, "Scales")
TA_LIST(_1_1getPenDataVariables, "Vars")
TA_INT(nGetButtonIndex, "Button", 0)
TA_INT(nGetExpressButtonIndex, "Key", 0)
TA_INT(nGetTouchRingIndex, "Index", 0)
TA_INT(nGetTouchRingVarIndex, "Var", -1)
TA_INT(nGetTouchStripIndex, "Index", 0)
TA_INT(nGetTouchStripVarIndex, "Var", -1)

TA(jint, _1_1getArrayLength)(JNIEnv *, jobject, jlong h)
{
	MT_LOCK;
	Action *a = actionByHandle(h);
	return a ? jint(list(*a, "Params").size()) : 0;
}

TA(jboolean, _1_1isPenIn)(JNIEnv *, jobject, jlong h)
{
	MT_LOCK;
	Action *a = actionByHandle(h);
	return a && num(*a, "PenIn", 0);
}

TA(jboolean, nIsButtonDown)(JNIEnv *, jobject, jlong h)
{
	MT_LOCK;
	Action *a = actionByHandle(h);
	return a && num(*a, "Down", 0);
}

TA(jboolean, nIsExpressButtonDown)(JNIEnv *, jobject, jlong h)
{
	MT_LOCK;
	Action *a = actionByHandle(h);
	return a && num(*a, "Down", 0);
}

TA(jstring, _1_1getDescription)(JNIEnv *env, jobject, jlong h)
{
	MT_LOCK;
	Action *a = actionByHandle(h);
	return toJava(env, a ? a->description : "");
}

TA(jstring, nGetExpressButtonText)(JNIEnv *env, jobject, jlong h)
{
	MT_LOCK;
	Action *a = actionByHandle(h);
	return toJava(env, a && a->params.count("Text") ? a->params.at("Text") : "");
}

TA(jobjectArray, getAllPenDataParameters)(JNIEnv *env, jclass)
{
	return toJavaArray(env, std::vector<std::string>(penDataNames, penDataNames + kPenDataCount));
}

TA(jobjectArray, getAllPenDataScales)(JNIEnv *env, jclass)
{
	return toJavaArray(env, std::vector<std::string>(std::begin(penDataScales), std::end(penDataScales)));
}
