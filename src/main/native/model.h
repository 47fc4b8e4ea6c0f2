// Project model of the engine: project -> presets -> translators -> incoming/outgoing action,
// the project file (.bmtp) and the handle table. Plain C++ (no JNI); callers hold MT_LOCK.
//
// How an action class adds its natives (e.g. TTransMidiAction in midiaction.cpp):
//   nInit(p,t,in)            -> return mt::handleOf(mt::actionOf(p, t, in));   (0 = no action)
//   getter(long h)           -> Action *a = mt::actionByHandle(h); if (!a) return default; read a->params
//   create/replace(p,t,in,…) -> Action *a = mt::setAction(p, t, in, type); a->params["…"] = …;
//                               return mt::handleOf(a);   (setAction marks the project dirty)
//   setter(long h, …)        -> change a->params / a->description, then mt::changed()
// Parameters live in Action::params as text; the project file and clipboard store them as they are,
// so a new action type needs no change here. Parameter keys must not be Type, Description,
// DelayType, DelayIsVar or DelayValue. Its display text: add a case in mt::actionText (model.cpp).
// Actions not in the project (e.g. captured MIDI) are owned by their helper; handleOf works for them too.
// Handles are never reused and die with their object: an action replaced or deleted makes
// actionByHandle return nullptr.
#pragma once
#include <map>
#include <memory>
#include <string>
#include <utility>
#include <vector>

namespace mt {

const int kProjectFileVersion = 1;   // written to and supported by this engine
const int kActionTypeCount = 20;     // TTransType indices 0..19
extern const char *const actionTypeNames[kActionTypeCount];   // TTransType display names, also the file's Type= text

struct Action {
	int type = 7;                    // TTransType index (7 = None)
	int delayType = 0;               // TTransAction.DelayType: 0 none, 1 seconds, 2 milliseconds
	bool delayIsVar = false;
	int delayValue = 0;              // number, or variable index when delayIsVar
	std::string description;
	std::map<std::string, std::string> params;   // per-type data, owned by that type's natives
	~Action();
};

struct Translator {
	std::string name;
	bool enabled = true, stopProcessing = false, swallow = false;
	std::vector<std::string> rules;  // one text line per rule
	std::string ruleDescription;
	std::unique_ptr<Action> in, out; // nullptr = no action on that side
	~Translator();
};

struct Preset {
	std::string name, comments;
	bool active = true, alwaysActive = false;
	std::map<std::string, std::string> params;   // other helpers' per-preset data (e.g. default ports)
	std::vector<std::unique_ptr<Translator>> translators;
};

struct Project {
	std::string fileName;            // "" = untitled
	bool dirty = false, started = false;
	int fileVersion = kProjectFileVersion;
	std::vector<std::pair<std::string, std::string>> properties;   // ordered key/value
	std::map<std::string, std::string> params;   // other helpers' per-project data
	std::vector<std::unique_ptr<Preset>> presets;
};

Project &project();                  // the loaded project (an empty untitled one after close)
void changed();                      // mark the project dirty
Preset *presetAt(int p);             // nullptr when out of range
Translator *translatorAt(int p, int t);
Action *actionOf(int p, int t, bool in);
Action *setAction(int p, int t, bool in, int type);   // fresh action of that type (delay kept); nullptr if no translator

long long handleOf(Action *a);       // 0 for nullptr; the same object always gets the same handle
long long handleOf(Translator *t);
Action *actionByHandle(long long h);
Translator *translatorByHandle(long long h);

std::string actionText(const Action *a);          // "" for no action, "None", or type name + description
std::string optionsText(const Translator &t);
int actionTypeFromName(const std::string &s);     // index of a type name (or a "Type=name" line), 0 if unknown

// Project file and clipboard: the same INI-like text lines.
std::vector<std::string> projectLines(const Project &pr, bool autoSave = false);
std::vector<std::string> presetLines(const Preset &ps);
std::vector<std::string> translatorLines(const Translator &t);
bool parseLines(const std::vector<std::string> &lines, Project &pr);   // appends; true if it is a project file
void loadProjectFile(const std::string &file, Project &pr);           // throws std::runtime_error
bool writeLines(const std::string &file, const std::vector<std::string> &lines);

} // namespace mt
