// Project model, handle table and the project file / clipboard text format (see model.h).
//
// File format (.bmtp), one "key=value" per line; "\\", "\n", "\r" are escaped in values and keys,
// "=" and "[" also in keys:
//   [Project]     Version=1, AutoSaveFor=<project file> (auto-save copies only), project params
//   [Properties]  one line per project property, in order
//   [Preset]      Name, Active, AlwaysActive, Comments, preset params
//   [Translator]  Name, Enabled, StopProcessing, Swallow, RuleDescription, Rule (one line per rule)
//   [Incoming] / [Outgoing]  Type (name), Description, DelayType, DelayIsVar, DelayValue, params
// Each section belongs to the last [Preset] / [Translator] above it. Clipboard data of a preset or a
// translator is the same lines without the [Project] part.
#include "model.h"
#include "runtime.h"

#include <cstdlib>
#include <fstream>
#include <stdexcept>

namespace mt {

const char *const actionTypeNames[kActionTypeCount] = {
	"Unknown/Not supported", "MIDI Message", "Key Stroke", "Mouse", "Timer", "Preset", "Project",
	"None", "WM Message", "Show Image", "Execute File", "Legacy", "Tablet", "Screen", "Serial Port",
	"AppleScript", "OSC", "MIDI Port", "MIDI Router", "Application Focus"};

namespace {

struct Entry {
	bool isAction;
	void *obj;
};
std::map<long long, Entry> byHandle;
std::map<const void *, long long> byObject;
long long nextHandle = 1;

long long handleFor(void *o, bool isAction) {
	if (!o)
		return 0;
	auto it = byObject.find(o);
	if (it != byObject.end())
		return it->second;
	byHandle[nextHandle] = {isAction, o};
	byObject[o] = nextHandle;
	return nextHandle++;
}

void *lookup(long long h, bool isAction) {
	auto it = byHandle.find(h);
	return it != byHandle.end() && it->second.isAction == isAction ? it->second.obj : nullptr;
}

void drop(const void *o) {
	auto it = byObject.find(o);
	if (it == byObject.end())
		return;
	byHandle.erase(it->second);
	byObject.erase(it);
}

std::string esc(const std::string &s, bool key = false) {
	std::string r;
	for (char c : s) {
		if (c == '\\' || (key && (c == '=' || c == '[')))
			r += '\\', r += c;
		else if (c == '\n')
			r += "\\n";
		else if (c == '\r')
			r += "\\r";
		else
			r += c;
	}
	return r;
}

std::string unesc(const std::string &s) {
	std::string r;
	for (size_t i = 0; i < s.size(); i++) {
		char c = s[i];
		if (c == '\\' && i + 1 < s.size()) {
			c = s[++i];
			c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
		}
		r += c;
	}
	return r;
}

void put(std::vector<std::string> &v, const std::string &k, const std::string &value) {
	v.push_back(esc(k, true) + "=" + esc(value));
}

void putParams(std::vector<std::string> &v, const std::map<std::string, std::string> &params) {
	for (auto &kv : params)
		put(v, kv.first, kv.second);
}

void putAction(std::vector<std::string> &v, const char *section, const Action *a) {
	if (!a)
		return;
	v.push_back(section);
	put(v, "Type", actionTypeNames[a->type]);
	put(v, "Description", a->description);
	put(v, "DelayType", std::to_string(a->delayType));
	put(v, "DelayIsVar", a->delayIsVar ? "1" : "0");
	put(v, "DelayValue", std::to_string(a->delayValue));
	putParams(v, a->params);
}

} // namespace

Action::~Action() { drop(this); }
Translator::~Translator() { drop(this); }

Project &project() {
	static Project pr;
	return pr;
}

void changed() { project().dirty = true; }

Preset *presetAt(int p) {
	Project &pr = project();
	return p >= 0 && p < (int)pr.presets.size() ? pr.presets[p].get() : nullptr;
}

Translator *translatorAt(int p, int t) {
	Preset *ps = presetAt(p);
	return ps && t >= 0 && t < (int)ps->translators.size() ? ps->translators[t].get() : nullptr;
}

Action *actionOf(int p, int t, bool in) {
	Translator *tr = translatorAt(p, t);
	return tr ? (in ? tr->in : tr->out).get() : nullptr;
}

Action *setAction(int p, int t, bool in, int type) {
	Translator *tr = translatorAt(p, t);
	if (!tr)
		return nullptr;
	std::unique_ptr<Action> &slot = in ? tr->in : tr->out;
	auto a = std::make_unique<Action>();
	a->type = type;
	if (slot) {
		a->delayType = slot->delayType;
		a->delayIsVar = slot->delayIsVar;
		a->delayValue = slot->delayValue;
	}
	slot = std::move(a);
	changed();
	return slot.get();
}

long long handleOf(Action *a) { return handleFor(a, true); }
long long handleOf(Translator *t) { return handleFor(t, false); }
Action *actionByHandle(long long h) { return (Action *)lookup(h, true); }
Translator *translatorByHandle(long long h) { return (Translator *)lookup(h, false); }

std::string actionText(const Action *a) {
	if (!a)
		return "";
	std::string s = actionDisplayText(*a);   // actions.cpp (runtime.h)
	return a->description.empty() ? s : s + ": " + a->description;
}

std::string optionsText(const Translator &t) {
	std::string s;
	auto add = [&s](const char *x) { s += s.empty() ? x : std::string(", ") + x; };
	if (t.stopProcessing)
		add("stop");
	if (t.swallow)
		add("swallow");
	if (!t.rules.empty())
		add("rules");
	if (t.out && t.out->delayType)
		add("delay");
	return s;
}

int actionTypeFromName(const std::string &s) {
	std::string n = s;
	size_t pos = s.compare(0, 5, "Type=") == 0 ? 0 : s.find("\nType=");
	if (pos != std::string::npos) {
		pos = s.find('=', pos) + 1;
		n = s.substr(pos, s.find_first_of("\r\n", pos) - pos);
	}
	for (int i = 0; i < kActionTypeCount; i++)
		if (n == actionTypeNames[i])
			return i;
	return 0;
}

std::vector<std::string> translatorLines(const Translator &t) {
	std::vector<std::string> v{"[Translator]"};
	put(v, "Name", t.name);
	put(v, "Enabled", t.enabled ? "1" : "0");
	put(v, "StopProcessing", t.stopProcessing ? "1" : "0");
	put(v, "Swallow", t.swallow ? "1" : "0");
	put(v, "RuleDescription", t.ruleDescription);
	for (auto &r : t.rules)
		put(v, "Rule", r);
	putAction(v, "[Incoming]", t.in.get());
	putAction(v, "[Outgoing]", t.out.get());
	return v;
}

std::vector<std::string> presetLines(const Preset &ps) {
	std::vector<std::string> v{"[Preset]"};
	put(v, "Name", ps.name);
	put(v, "Active", ps.active ? "1" : "0");
	put(v, "AlwaysActive", ps.alwaysActive ? "1" : "0");
	put(v, "Comments", ps.comments);
	putParams(v, ps.params);
	for (auto &t : ps.translators) {
		auto tv = translatorLines(*t);
		v.insert(v.end(), tv.begin(), tv.end());
	}
	return v;
}

std::vector<std::string> projectLines(const Project &pr, bool autoSave) {
	std::vector<std::string> v{"[Project]"};
	put(v, "Version", std::to_string(kProjectFileVersion));
	if (autoSave)
		put(v, "AutoSaveFor", pr.fileName);
	putParams(v, pr.params);
	v.push_back("[Properties]");
	for (auto &kv : pr.properties)
		put(v, kv.first, kv.second);
	for (auto &ps : pr.presets) {
		auto pv = presetLines(*ps);
		v.insert(v.end(), pv.begin(), pv.end());
	}
	return v;
}

bool parseLines(const std::vector<std::string> &lines, Project &pr) {
	std::string section;
	bool isProject = false, first = true;
	Preset *ps = nullptr;
	Translator *tr = nullptr;
	Action *a = nullptr;
	for (std::string line : lines) {
		if (!line.empty() && line.back() == '\r')
			line.pop_back();
		if (line.empty())
			continue;
		if (line[0] == '[' && line.back() == ']') {
			section = line.substr(1, line.size() - 2);
			if (first)
				isProject = section == "Project";
			first = false;
			a = nullptr;
			if (section == "Preset") {
				pr.presets.push_back(std::make_unique<Preset>());
				ps = pr.presets.back().get();
			} else if (section == "Translator") {
				if (!ps) {
					pr.presets.push_back(std::make_unique<Preset>());
					ps = pr.presets.back().get();
				}
				ps->translators.push_back(std::make_unique<Translator>());
				tr = ps->translators.back().get();
			} else if ((section == "Incoming" || section == "Outgoing") && tr) {
				std::unique_ptr<Action> &slot = section == "Incoming" ? tr->in : tr->out;
				slot = std::make_unique<Action>();
				a = slot.get();
			}
			continue;
		}
		first = false;
		size_t eq = 0;
		while (eq < line.size() && line[eq] != '=')
			eq += line[eq] == '\\' ? 2 : 1;
		if (eq >= line.size())
			continue;
		std::string k = unesc(line.substr(0, eq)), v = unesc(line.substr(eq + 1));
		bool b = v == "1";
		if (section == "Project") {
			if (k == "Version")
				pr.fileVersion = std::atoi(v.c_str());
			else if (k != "AutoSaveFor")
				pr.params[k] = v;
		} else if (section == "Properties")
			pr.properties.emplace_back(k, v);
		else if (section == "Preset" && ps) {
			if (k == "Name")
				ps->name = v;
			else if (k == "Active")
				ps->active = b;
			else if (k == "AlwaysActive")
				ps->alwaysActive = b;
			else if (k == "Comments")
				ps->comments = v;
			else
				ps->params[k] = v;
		} else if (section == "Translator" && tr) {
			if (k == "Name")
				tr->name = v;
			else if (k == "Enabled")
				tr->enabled = b;
			else if (k == "StopProcessing")
				tr->stopProcessing = b;
			else if (k == "Swallow")
				tr->swallow = b;
			else if (k == "RuleDescription")
				tr->ruleDescription = v;
			else if (k == "Rule")
				tr->rules.push_back(v);
		} else if (a) {
			if (k == "Type")
				a->type = actionTypeFromName(v);
			else if (k == "Description")
				a->description = v;
			else if (k == "DelayType")
				a->delayType = std::atoi(v.c_str());
			else if (k == "DelayIsVar")
				a->delayIsVar = b;
			else if (k == "DelayValue")
				a->delayValue = std::atoi(v.c_str());
			else
				a->params[k] = v;
		}
	}
	return isProject;
}

void loadProjectFile(const std::string &file, Project &pr) {
	std::ifstream f(file, std::ios::binary);
	if (!f)
		throw std::runtime_error("cannot read " + file);
	std::vector<std::string> lines;
	std::string line;
	while (std::getline(f, line))
		lines.push_back(line);
	if (!parseLines(lines, pr))
		throw std::runtime_error(file + " is not a project file");
}

bool writeLines(const std::string &file, const std::vector<std::string> &lines) {
	std::ofstream f(file, std::ios::binary);
	for (auto &l : lines)
		f << l << '\n';
	f.close();
	return !f.fail();
}

} // namespace mt
