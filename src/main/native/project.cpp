// JNI exports of the project model: ProjectJNI, PresetJNI, TranslatorJNI, TTransMsg, TTransAction,
// TTransNoneAction and the model helpers of MTHighLevel.
#include "core.h"
#include "model.h"
#include "runtime.h"

#include <algorithm>
#include <stdexcept>

using namespace mt;

#define JNI(ret, cls, name) extern "C" JNIEXPORT ret JNICALL Java_com_selrimex_mt_jni_##cls##_##name

namespace {

template <class T> int insertAt(std::vector<std::unique_ptr<T>> &v, int at, std::unique_ptr<T> x) {
	if (at < 0 || at > (int)v.size())
		at = v.size();
	v.insert(v.begin() + at, std::move(x));
	return at;
}

template <class T> bool moveItem(std::vector<std::unique_ptr<T>> &v, int from, int to) {
	if (from < 0 || from >= (int)v.size() || to < 0)
		return false;
	std::unique_ptr<T> x = std::move(v[from]);
	v.erase(v.begin() + from);
	insertAt(v, to, std::move(x));
	changed();
	return true;
}

std::vector<std::pair<std::string, std::string>>::iterator findProperty(const std::string &key) {
	auto &v = project().properties;
	return std::find_if(v.begin(), v.end(), [&key](const std::pair<std::string, std::string> &kv) { return kv.first == key; });
}

std::vector<std::string> rowOf(const Translator &t) {
	return {t.enabled ? "1" : "0", t.name, actionText(t.in.get()), actionText(t.out.get()), optionsText(t)};
}

} // namespace

// ---- ProjectJNI

JNI(void, ProjectJNI, openProject)(JNIEnv *env, jclass, jstring fileName, jstring projectFileLocation) {
	MT_LOCK;
	// projectFileLocation: an auto-save copy to read instead of fileName ("" = read fileName)
	std::string name = toString(env, fileName), from = toString(env, projectFileLocation);
	Project pr;
	try {
		loadProjectFile(from.empty() ? name : from, pr);
	} catch (const std::exception &e) {
		// the GUI has already discarded the old project: leave an empty untitled one, as close does
		project() = Project();
		screensReload();
		postEvent(3, "", 2);
		throwJava(env, "java/lang/Exception", e.what());
		return;
	}
	pr.fileName = name;
	pr.dirty = !from.empty();
	postEvent(27, name, 4);
	project() = std::move(pr);
	screensReload();
	postEvent(27, name, 5);
}

JNI(jstring, ProjectJNI, getLoadedFilename)(JNIEnv *env, jclass) {
	MT_LOCK;
	return toJava(env, project().fileName);
}

JNI(jobjectArray, ProjectJNI, getPresets)(JNIEnv *env, jclass) {
	MT_LOCK;
	std::vector<std::string> v;
	for (auto &ps : project().presets) {
		v.push_back(ps->active ? "1" : "0");
		v.push_back(ps->name);
	}
	return toJavaArray(env, v);
}

JNI(jobjectArray, ProjectJNI, getPresetNames)(JNIEnv *env, jclass) {
	MT_LOCK;
	std::vector<std::string> v;
	for (auto &ps : project().presets)
		v.push_back(ps->name);
	return toJavaArray(env, v);
}

JNI(jboolean, ProjectJNI, hasProjectUnassignedAliasesToBeQueried)(JNIEnv *, jclass) {
	MT_LOCK;
	return midiAliasesToQuery();
}

JNI(jboolean, ProjectJNI, startProject)(JNIEnv *, jclass) {
	MT_LOCK;
	project().started = true;
	projectStarted();
	postEvent(27, project().fileName, 6);
	return true;
}

JNI(void, ProjectJNI, restartProject)(JNIEnv *env, jclass cls) {
	Java_com_selrimex_mt_jni_ProjectJNI_startProject(env, cls);
}

JNI(jboolean, ProjectJNI, isProjectStarted)(JNIEnv *, jclass) {
	MT_LOCK;
	return project().started;
}

JNI(jboolean, ProjectJNI, saveProject)(JNIEnv *env, jclass, jstring filePath) {
	MT_LOCK;
	Project &pr = project();
	std::string path = toString(env, filePath);
	if (!writeLines(path, projectLines(pr)))
		return false;
	pr.fileName = path;
	pr.dirty = false;
	pr.fileVersion = kProjectFileVersion;
	return true;
}

JNI(jboolean, ProjectJNI, saveProjectCopyToTempFile)(JNIEnv *env, jclass, jstring filePath) {
	MT_LOCK;
	return writeLines(toString(env, filePath), projectLines(project(), true));
}

JNI(void, ProjectJNI, saveProjectAsTextFile)(JNIEnv *env, jclass, jstring filePath) {
	MT_LOCK;
	writeLines(toString(env, filePath), projectLines(project()));
}

JNI(void, ProjectJNI, closeProject)(JNIEnv *, jclass) {
	MT_LOCK;
	project() = Project();
	screensReload();
	postEvent(3, "", 2);
	postEvent(27, "", 7);
}

JNI(jboolean, ProjectJNI, hasProjectMIDIActionsPortsSet)(JNIEnv *, jclass) {
	MT_LOCK;
	return midiActionPortsSet();
}

JNI(jboolean, ProjectJNI, hasProjectProperty)(JNIEnv *env, jclass, jstring key) {
	MT_LOCK;
	return findProperty(toString(env, key)) != project().properties.end();
}

JNI(jstring, ProjectJNI, getProjectProperty)(JNIEnv *env, jclass, jstring key) {
	MT_LOCK;
	auto it = findProperty(toString(env, key));
	return toJava(env, it != project().properties.end() ? it->second : "");
}

JNI(jobjectArray, ProjectJNI, getProjectPropertyKeys)(JNIEnv *env, jclass) {
	MT_LOCK;
	std::vector<std::string> v;
	for (auto &kv : project().properties)
		v.push_back(kv.first);
	return toJavaArray(env, v);
}

JNI(jobjectArray, ProjectJNI, getProjectPropertyValues)(JNIEnv *env, jclass) {
	MT_LOCK;
	std::vector<std::string> v;
	for (auto &kv : project().properties)
		v.push_back(kv.second);
	return toJavaArray(env, v);
}

JNI(jboolean, ProjectJNI, setProjectProperty)(JNIEnv *env, jclass, jstring key, jstring value) {
	MT_LOCK;
	std::string k = toString(env, key), v = toString(env, value);
	auto it = findProperty(k);
	if (it == project().properties.end())
		project().properties.emplace_back(k, v);
	else if (it->second == v)
		return false;
	else
		it->second = v;
	changed();
	return true;
}

JNI(jboolean, ProjectJNI, deleteProjectProperty)(JNIEnv *env, jclass, jstring key) {
	MT_LOCK;
	auto it = findProperty(toString(env, key));
	if (it == project().properties.end())
		return false;
	project().properties.erase(it);
	changed();
	return true;
}

JNI(jint, ProjectJNI, getLoadedProjectFileVersion)(JNIEnv *, jclass) {
	MT_LOCK;
	return project().fileVersion;
}

JNI(jint, ProjectJNI, getSupportedProjectFileVersion)(JNIEnv *, jclass) {
	return kProjectFileVersion;
}

JNI(jboolean, ProjectJNI, hasPendingVirtualPorts)(JNIEnv *, jclass) {
	MT_LOCK;
	return midiPendingVirtualPorts();
}

JNI(jboolean, ProjectJNI, addPendingVirtualPorts)(JNIEnv *, jclass) {
	MT_LOCK;
	return addMidiPendingVirtualPorts();
}

JNI(jint, ProjectJNI, convertProjectToSimpleMIDI)(JNIEnv *, jclass) {
	MT_LOCK;
	return mt::convertProjectToSimpleMidi();
}

// ---- PresetJNI

JNI(jint, PresetJNI, getPresetCount)(JNIEnv *, jclass) {
	MT_LOCK;
	return project().presets.size();
}

JNI(jstring, PresetJNI, getPresetName)(JNIEnv *env, jclass, jint p) {
	MT_LOCK;
	Preset *ps = presetAt(p);
	return ps ? toJava(env, ps->name) : nullptr;
}

JNI(jboolean, PresetJNI, isPresetActive)(JNIEnv *, jclass, jint p) {
	MT_LOCK;
	Preset *ps = presetAt(p);
	return ps && ps->active;
}

JNI(void, PresetJNI, setPresetActive)(JNIEnv *, jclass, jint p, jboolean active) {
	MT_LOCK;
	if (presetAt(p)) {
		mt::setPresetActive(p, active);
		changed();
	}
}

JNI(jboolean, PresetJNI, isAlwaysActive)(JNIEnv *, jclass, jint p) {
	MT_LOCK;
	Preset *ps = presetAt(p);
	return ps && ps->alwaysActive;
}

JNI(void, PresetJNI, setAlwaysActive)(JNIEnv *, jclass, jint p, jboolean alwaysActive) {
	MT_LOCK;
	if (Preset *ps = presetAt(p)) {
		ps->alwaysActive = alwaysActive;
		changed();
	}
}

JNI(jint, PresetJNI, getTranslatorCount)(JNIEnv *, jclass, jint p) {
	MT_LOCK;
	Preset *ps = presetAt(p);
	return ps ? ps->translators.size() : 0;
}

JNI(jstring, PresetJNI, getComments)(JNIEnv *env, jclass, jint p) {
	MT_LOCK;
	Preset *ps = presetAt(p);
	return toJava(env, ps ? ps->comments : "");
}

JNI(void, PresetJNI, setComments)(JNIEnv *env, jclass, jint p, jstring comments) {
	MT_LOCK;
	if (Preset *ps = presetAt(p)) {
		ps->comments = toString(env, comments);
		changed();
	}
}

JNI(jint, PresetJNI, addPreset)(JNIEnv *env, jclass, jint at, jstring name) {
	MT_LOCK;
	auto ps = std::make_unique<Preset>();
	ps->name = toString(env, name);
	changed();
	return insertAt(project().presets, at, std::move(ps));
}

JNI(jint, PresetJNI, getPresetIndex)(JNIEnv *env, jclass, jstring name) {
	MT_LOCK;
	std::string n = toString(env, name);
	auto &v = project().presets;
	for (size_t i = 0; i < v.size(); i++)
		if (v[i]->name == n)
			return i;
	return -1;
}

JNI(jboolean, PresetJNI, deletePreset)(JNIEnv *, jclass, jint p) {
	MT_LOCK;
	if (!presetAt(p))
		return false;
	project().presets.erase(project().presets.begin() + p);
	changed();
	return true;
}

JNI(jboolean, PresetJNI, renamePreset)(JNIEnv *env, jclass, jint p, jstring name) {
	MT_LOCK;
	Preset *ps = presetAt(p);
	if (!ps)
		return false;
	ps->name = toString(env, name);
	changed();
	return true;
}

JNI(jboolean, PresetJNI, movePreset)(JNIEnv *, jclass, jint from, jint to) {
	MT_LOCK;
	return moveItem(project().presets, from, to);
}

JNI(jobjectArray, PresetJNI, getClipboardData)(JNIEnv *env, jclass, jint p) {
	MT_LOCK;
	Preset *ps = presetAt(p);
	return toJavaArray(env, ps ? presetLines(*ps) : std::vector<std::string>());
}

JNI(jboolean, PresetJNI, addFromClipboardData)(JNIEnv *env, jclass, jobjectArray data, jint at) {
	MT_LOCK;
	Project tmp;
	parseLines(toVector(env, data), tmp);
	for (auto &ps : tmp.presets)
		at = insertAt(project().presets, at, std::move(ps)) + 1;
	if (tmp.presets.empty())
		return false;
	changed();
	return true;
}

JNI(jobjectArray, PresetJNI, exportAsText)(JNIEnv *env, jclass cls, jint p) {
	return Java_com_selrimex_mt_jni_PresetJNI_getClipboardData(env, cls, p);
}

JNI(void, PresetJNI, savePresetAsTextFile)(JNIEnv *env, jclass, jstring filePath, jint p) {
	MT_LOCK;
	if (Preset *ps = presetAt(p))
		writeLines(toString(env, filePath), presetLines(*ps));
}

// ---- TranslatorJNI

JNI(jint, TranslatorJNI, getTranslatorCount)(JNIEnv *env, jclass cls, jint p) {
	return Java_com_selrimex_mt_jni_PresetJNI_getTranslatorCount(env, cls, p);
}

JNI(jint, TranslatorJNI, addTranslator)(JNIEnv *env, jclass, jint p, jint at, jstring name) {
	MT_LOCK;
	Preset *ps = presetAt(p);
	if (!ps)
		return -1;
	auto t = std::make_unique<Translator>();
	t->name = toString(env, name);
	changed();
	return insertAt(ps->translators, at, std::move(t));
}

JNI(void, TranslatorJNI, deleteTranslator)(JNIEnv *, jclass, jint p, jint t) {
	MT_LOCK;
	if (translatorAt(p, t)) {
		presetAt(p)->translators.erase(presetAt(p)->translators.begin() + t);
		changed();
	}
}

JNI(void, TranslatorJNI, moveTranslator)(JNIEnv *, jclass, jint p, jint t, jint to) {
	MT_LOCK;
	if (Preset *ps = presetAt(p))
		moveItem(ps->translators, t, to);
}

JNI(jobjectArray, TranslatorJNI, getTranslators)(JNIEnv *env, jclass, jint p) {
	MT_LOCK;
	Preset *ps = presetAt(p);
	if (!ps)
		return nullptr;
	std::vector<std::string> v;
	for (auto &t : ps->translators) {
		auto row = rowOf(*t);
		v.insert(v.end(), row.begin(), row.end());
	}
	return toJavaArray(env, v);
}

JNI(jobjectArray, TranslatorJNI, getTranslator)(JNIEnv *env, jclass, jint p, jint t) {
	MT_LOCK;
	Translator *tr = translatorAt(p, t);
	return tr ? toJavaArray(env, rowOf(*tr)) : nullptr;
}

JNI(void, TranslatorJNI, setTranslatorEnabled)(JNIEnv *, jclass, jint p, jint t, jboolean enabled) {
	MT_LOCK;
	if (Translator *tr = translatorAt(p, t)) {
		tr->enabled = enabled;
		changed();
	}
}

JNI(jboolean, TranslatorJNI, isTranslatorEnabled)(JNIEnv *, jclass, jint p, jint t) {
	MT_LOCK;
	Translator *tr = translatorAt(p, t);
	return tr && tr->enabled;
}

JNI(jstring, TranslatorJNI, getTranslatorName)(JNIEnv *env, jclass, jint p, jint t) {
	MT_LOCK;
	Translator *tr = translatorAt(p, t);
	return toJava(env, tr ? tr->name : "");
}

JNI(void, TranslatorJNI, renameTranslator)(JNIEnv *env, jclass, jint p, jint t, jstring name) {
	MT_LOCK;
	if (Translator *tr = translatorAt(p, t)) {
		tr->name = toString(env, name);
		changed();
	}
}

JNI(void, TranslatorJNI, setStopProcessing)(JNIEnv *, jclass, jint p, jint t, jboolean stop) {
	MT_LOCK;
	if (Translator *tr = translatorAt(p, t)) {
		tr->stopProcessing = stop;
		changed();
	}
}

JNI(jboolean, TranslatorJNI, getStopProcessing)(JNIEnv *, jclass, jint p, jint t) {
	MT_LOCK;
	Translator *tr = translatorAt(p, t);
	return tr && tr->stopProcessing;
}

JNI(void, TranslatorJNI, setTranslatorSwallow)(JNIEnv *, jclass, jint p, jint t, jboolean swallow) {
	MT_LOCK;
	if (Translator *tr = translatorAt(p, t)) {
		tr->swallow = swallow;
		changed();
	}
}

JNI(jboolean, TranslatorJNI, getSwallow)(JNIEnv *, jclass, jint p, jint t) {
	MT_LOCK;
	Translator *tr = translatorAt(p, t);
	return tr && tr->swallow;
}

JNI(void, TranslatorJNI, removeAction)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	if (Translator *tr = translatorAt(p, t)) {
		(in ? tr->in : tr->out).reset();
		changed();
	}
}

JNI(jint, TranslatorJNI, nGetActionType)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	Action *a = actionOf(p, t, in);
	return a ? a->type : -1;
}

JNI(jobjectArray, TranslatorJNI, getClipboardData)(JNIEnv *env, jclass, jint p, jint t) {
	MT_LOCK;
	Translator *tr = translatorAt(p, t);
	return toJavaArray(env, tr ? translatorLines(*tr) : std::vector<std::string>());
}

JNI(jboolean, TranslatorJNI, addFromClipboardData)(JNIEnv *env, jclass, jint p, jobjectArray data, jint at) {
	MT_LOCK;
	Preset *ps = presetAt(p);
	if (!ps)
		return false;
	Project tmp;
	parseLines(toVector(env, data), tmp);
	bool added = false;
	for (auto &q : tmp.presets)
		for (auto &t : q->translators) {
			at = insertAt(ps->translators, at, std::move(t)) + 1;
			added = true;
		}
	if (added)
		changed();
	return added;
}

JNI(jobjectArray, TranslatorJNI, exportAsText)(JNIEnv *env, jclass cls, jint p, jint t) {
	return Java_com_selrimex_mt_jni_TranslatorJNI_getClipboardData(env, cls, p, t);
}

// ---- TTransMsg: display texts of one translator

JNI(jlong, TTransMsg, nInit)(JNIEnv *, jclass, jint p, jint t) {
	MT_LOCK;
	return handleOf(translatorAt(p, t));
}

JNI(jstring, TTransMsg, nGetOptionsDisplayString)(JNIEnv *env, jclass, jlong h) {
	MT_LOCK;
	Translator *tr = translatorByHandle(h);
	std::string s = tr ? optionsText(*tr) : "";
	return toJava(env, s.empty() ? "Options" : "Options: " + s);
}

JNI(jstring, TTransMsg, nGetInDisplayString)(JNIEnv *env, jclass, jlong h) {
	MT_LOCK;
	Translator *tr = translatorByHandle(h);
	std::string s = tr ? actionText(tr->in.get()) : "";
	return toJava(env, s.empty() ? "Incoming Trigger" : "Incoming Trigger: " + s);
}

JNI(jstring, TTransMsg, nGetOutDisplayString)(JNIEnv *env, jclass, jlong h) {
	MT_LOCK;
	Translator *tr = translatorByHandle(h);
	std::string s = tr ? actionText(tr->out.get()) : "";
	return toJava(env, s.empty() ? "Outgoing Action" : "Outgoing Action: " + s);
}

JNI(jstring, TTransMsg, nGetRulesDisplayString)(JNIEnv *env, jclass, jlong h) {
	MT_LOCK;
	Translator *tr = translatorByHandle(h);
	if (!tr || tr->rules.empty())
		return toJava(env, "Rules");
	return toJava(env, "Rules: " + (tr->ruleDescription.empty() ? std::to_string(tr->rules.size()) + " rules" : tr->ruleDescription));
}

JNI(jboolean, TTransMsg, nIsActive)(JNIEnv *, jclass, jlong h) {
	MT_LOCK;
	Translator *tr = translatorByHandle(h);
	return tr && tr->enabled;
}

// ---- TTransAction (delay of any action) and TTransNoneAction

JNI(jlong, TTransAction, nInit)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	return handleOf(actionOf(p, t, in));
}

JNI(jint, TTransAction, nGetActionDelayType)(JNIEnv *, jclass, jlong h) {
	MT_LOCK;
	Action *a = actionByHandle(h);
	return a ? a->delayType : 0;
}

JNI(jboolean, TTransAction, nGetActionDelayIsVar)(JNIEnv *, jclass, jlong h) {
	MT_LOCK;
	Action *a = actionByHandle(h);
	return a && a->delayIsVar;
}

JNI(jint, TTransAction, nGetActionDelayValue)(JNIEnv *, jclass, jlong h) {
	MT_LOCK;
	Action *a = actionByHandle(h);
	return a ? a->delayValue : 0;
}

JNI(void, TTransAction, nSetActionDelayType)(JNIEnv *, jclass, jlong h, jint delayType) {
	MT_LOCK;
	if (Action *a = actionByHandle(h)) {
		a->delayType = delayType;
		changed();
	}
}

JNI(void, TTransAction, nSetActionDelay)(JNIEnv *, jclass, jlong h, jboolean isVar, jint valueOrIndex) {
	MT_LOCK;
	if (Action *a = actionByHandle(h)) {
		a->delayIsVar = isVar;
		a->delayValue = valueOrIndex;
		changed();
	}
}

JNI(jlong, TTransNoneAction, nInit)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	return handleOf(actionOf(p, t, in));
}

// ---- MTHighLevel: editor helpers on the model

JNI(jboolean, MTHighLevel, isProjectNonEmpty)(JNIEnv *, jclass) {
	MT_LOCK;
	return !project().presets.empty() || !project().fileName.empty();
}

JNI(void, MTHighLevel, createNoneTranslation)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	setAction(p, t, in, 7);
}

JNI(jint, MTHighLevel, nGetActionTypeFromMagic)(JNIEnv *env, jclass, jstring magic) {
	return actionTypeFromName(toString(env, magic));
}
