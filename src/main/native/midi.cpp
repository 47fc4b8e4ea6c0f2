// MIDI of the engine: ports, port aliases, the default ports of project / preset / action, routes
// (MIDI thru), the virtual MIDI ports and MIDI note names; JNI exports of com.selrimex.mt.jni.MIDI and
// MTHighLevel.nGetDeviceList.
//
// Ports: every port the host (stubs/midi.cpp) has shown this session, and every serial port ticked as
// MIDI device (devices.cpp, an input and an output of its name), per direction, in order of
// appearance; the position is the port index (getDeviceList). Every present port is kept open.
// Aliases: one table whose position is the MIDI.Alias index (never reused this session). A device
// alias has the name of its port; user aliases point at a port name or "" and are stored in the
// project params key "MidiAliases", one per line "in|out<TAB>flags<TAB>port<TAB>name".
// Port lists (alias names, comma-separated, "-quoted when they hold a comma): project and preset
// params "MidiInPorts"/"MidiOutPorts", action params "MidiPorts"; a preset's or action's list, once
// present (even empty), replaces the defaults above it.
// Routes: their position is the route handle; persistent ones are stored in the project params key
// "MidiRoutes", one per line "input alias<TAB>output alias<TAB>properties".
// Per-port input filters (settings store, group "MIDIPorts"): "<port>/ActiveSensing", "<port>/Timing".
#include "core.h"
#include "runtime.h"

#include <algorithm>
#include <cstdlib>
#include <cstring>
#include <set>
#include <sstream>

namespace mt {

namespace {

struct Port {
	std::string name;
	bool present = false, open = false, serial = false; // serial: a serial port used as MIDI device (devices.cpp)
};

struct Alias {
	std::string name, port;          // port: the port a user alias points at
	bool input, user, deleted = false;
	int flags = 0;                   // bit 0 auto alias (never set here), bit 1 don't ask for a device
};

struct Route {
	std::string in, out;             // alias names
	int props;                       // MIDI.Route.PROP masks; 1 (feedback) is computed
	bool deleted = false;
};

enum { propFeedback = 1, propHidden = 2, propNonPersistent = 4, propNonPersistentUnlessDisabled = 8, propDisabled = 16 };

std::vector<Port> ports[2];          // [0] outputs, [1] inputs
std::vector<Alias> aliases;
std::vector<Route> routes;
std::string syncedAliases, syncedRoutes;
bool started = false, shortNames = false;
int middleC = 4, virtualCount = 0;
const int maxVirtualPorts = 9;

bool same(const std::string &a, const std::string &b)
{
	return a.size() == b.size() && std::equal(a.begin(), a.end(), b.begin(), [](char x, char y) { return tolower((unsigned char)x) == tolower((unsigned char)y); });
}

std::string get(const std::map<std::string, std::string> &m, const std::string &key)
{
	auto it = m.find(key);
	return it != m.end() ? it->second : "";
}

void set(std::map<std::string, std::string> &m, const std::string &key, const std::string &value)
{
	if (value.empty())
		m.erase(key);
	else
		m[key] = value;
}

std::vector<std::string> fields(const std::string &line)
{
	std::vector<std::string> v;
	std::istringstream s(line);
	for (std::string f; std::getline(s, f, '\t');)
		v.push_back(f);
	return v;
}

std::vector<std::string> lines(const std::string &text)
{
	std::vector<std::string> v;
	std::istringstream s(text);
	for (std::string l; std::getline(s, l);)
		if (!l.empty())
			v.push_back(l);
	return v;
}

int findPort(const std::string &name, bool input)
{
	auto &v = ports[input];
	for (size_t i = 0; i < v.size(); i++)
		if (same(v[i].name, name))
			return i;
	return -1;
}

Alias *aliasAt(int i)
{
	return i >= 0 && i < (int)aliases.size() && !aliases[i].deleted ? &aliases[i] : nullptr;
}

int aliasOf(const std::string &name, bool input)
{
	for (size_t i = 0; i < aliases.size(); i++)
		if (!aliases[i].deleted && aliases[i].input == input && same(aliases[i].name, name))
			return i;
	return -1;
}

std::string portNameOf(const Alias &a) { return a.user ? a.port : a.name; }

// The port an alias name or port name stands for: its port index, -1 if none.
int portOf(const std::string &name, bool input)
{
	Alias *a = aliasAt(aliasOf(name, input));
	return findPort(a ? portNameOf(*a) : name, input);
}

void deviceAlias(const std::string &name, bool input)
{
	for (auto &a : aliases)
		if (!a.user && a.input == input && same(a.name, name)) {
			a.deleted = false;
			return;
		}
	aliases.push_back({name, "", input, false});
}

// ---- port lists

std::vector<std::string> parseList(const std::string &s)
{
	std::vector<std::string> v;
	std::string name;
	bool quote = false;
	for (size_t i = 0; i <= s.size(); i++) {
		if (i < s.size() && s[i] == '"')
			quote = !quote;
		else if (i == s.size() || (s[i] == ',' && !quote)) {
			size_t b = name.find_first_not_of(" \t"), e = name.find_last_not_of(" \t");
			if (b != std::string::npos)
				v.push_back(name.substr(b, e - b + 1));
			name.clear();
		} else
			name += s[i];
	}
	return v;
}

std::string listText(const std::vector<std::string> &v)
{
	std::string s;
	for (auto &n : v)
		s += (s.empty() ? "" : ", ") + (n.find(',') != std::string::npos ? '"' + n + '"' : n);
	return s;
}

bool inList(const std::vector<std::string> &v, const std::string &name)
{
	return std::any_of(v.begin(), v.end(), [&name](const std::string &n) { return same(n, name); });
}

const char *listKey(bool input) { return input ? "MidiInPorts" : "MidiOutPorts"; }

// The params and key of the port list of a scope: the project (p < 0), preset p (t < 0) or the
// incoming/outgoing action of translator p.t; nullptr if that does not exist.
std::map<std::string, std::string> *scope(bool input, int p, int t, const char *&key)
{
	key = listKey(input);
	if (p < 0)
		return &project().params;
	if (t < 0) {
		Preset *ps = presetAt(p);
		return ps ? &ps->params : nullptr;
	}
	key = "MidiPorts";
	Action *a = actionOf(p, t, input);
	return a ? &a->params : nullptr;
}

bool hasList(bool input, int p, int t)
{
	const char *key;
	auto *m = scope(input, p, t, key);
	return m && m->count(key);
}

std::vector<std::string> listOf(bool input, int p, int t)
{
	const char *key;
	auto *m = scope(input, p, t, key);
	return m ? parseList(get(*m, key)) : std::vector<std::string>();
}

bool setInList(const Alias *a, bool on, int p, int t)
{
	const char *key;
	auto *m = a ? scope(a->input, p, t, key) : nullptr;
	if (!m)
		return false;
	auto v = parseList(get(*m, key));
	v.erase(std::remove_if(v.begin(), v.end(), [a](const std::string &n) { return same(n, a->name); }), v.end());
	if (on)
		v.push_back(a->name);
	(*m)[key] = listText(v);
	changed();
	postEvent(4, "", 2); // port states (open / open implicit) may change
	return true;
}

void removeList(bool input, int p, int t)
{
	const char *key;
	if (auto *m = scope(input, p, t, key)) {
		m->erase(key);
		changed();
		postEvent(4, "", 2);
	}
}

// The ports of translator p.t: its action's list, else its preset's, else the project's.
std::vector<std::string> effectivePorts(int p, int t, bool input)
{
	if (hasList(input, p, t))
		return listOf(input, p, t);
	if (hasList(input, p, -1))
		return listOf(input, p, -1);
	return listOf(input, -1, -1);
}

// Every action's port list (and the project's and presets') of one direction.
template <class F> void forEachList(bool input, F f)
{
	Project &pr = project();
	f(pr.params, listKey(input));
	for (auto &ps : pr.presets) {
		f(ps->params, listKey(input));
		for (auto &t : ps->translators)
			if (Action *a = (input ? t->in : t->out).get())
				f(a->params, "MidiPorts");
	}
}

// MIDI port and router actions keep alias names in their params.
template <class F> void forEachPortActionParam(F f)
{
	for (auto &ps : project().presets)
		for (auto &t : ps->translators)
			for (Action *a : {t->in.get(), t->out.get()})
				if (a && (a->type == 17 || a->type == 18))
					for (auto &kv : a->params)
						f(kv.second);
}

bool used(const std::string &name, bool input)
{
	bool found = false;
	forEachList(input, [&](std::map<std::string, std::string> &m, const char *key) { found = found || inList(parseList(get(m, key)), name); });
	forEachPortActionParam([&](std::string &v) { found = found || same(v, name); });
	for (auto &r : routes)
		found = found || (!r.deleted && same(input ? r.in : r.out, name));
	return found;
}

// The project asks for the alias's port: the alias is used, or (device alias) a used alias points at it.
bool requested(const Alias &a)
{
	if (used(a.name, a.input))
		return true;
	for (auto &u : aliases)
		if (!a.user && u.user && !u.deleted && u.input == a.input && same(u.port, a.name) && used(u.name, u.input))
			return true;
	return false;
}

bool present(const Alias &a)
{
	int i = findPort(portNameOf(a), a.input);
	return i >= 0 && ports[a.input][i].present;
}

// ---- project storage

void saveAliases()
{
	std::string s;
	for (auto &a : aliases)
		if (a.user && !a.deleted)
			s += std::string(a.input ? "in" : "out") + '\t' + std::to_string(a.flags) + '\t' + a.port + '\t' + a.name + '\n';
	set(project().params, "MidiAliases", s);
	syncedAliases = s;
	changed();
	postEvent(4, "", 1);
}

void saveRoutes()
{
	std::string s;
	for (auto &r : routes)
		if (!r.deleted && !(r.props & propNonPersistent) && (!(r.props & propNonPersistentUnlessDisabled) || (r.props & propDisabled)))
			s += r.in + '\t' + r.out + '\t' + std::to_string(r.props & ~propFeedback) + '\n';
	if (s != syncedRoutes) {
		set(project().params, "MidiRoutes", s);
		syncedRoutes = s;
		changed();
	}
	postEvent(28, "", 0);
}

// Follows the project: after a load or close its stored aliases and routes replace the old ones.
void sync()
{
	Project &pr = project();
	std::string a = get(pr.params, "MidiAliases"), r = get(pr.params, "MidiRoutes");
	if (a != syncedAliases) {
		for (auto &x : aliases)
			if (x.user)
				x.deleted = true;
		for (auto &l : lines(a)) {
			auto f = fields(l);
			if (f.size() < 4)
				continue;
			bool input = f[0] == "in";
			auto it = std::find_if(aliases.begin(), aliases.end(), [&](const Alias &x) { return x.user && x.input == input && same(x.name, f[3]); });
			if (it == aliases.end())
				it = aliases.insert(aliases.end(), Alias{f[3], "", input, true});
			it->name = f[3];
			it->port = f[2];
			it->flags = std::atoi(f[1].c_str());
			it->deleted = false;
		}
		syncedAliases = a;
		postEvent(4, "", 1);
	}
	if (r != syncedRoutes) {
		for (auto &x : routes)
			if (!(x.props & propNonPersistent))
				x.deleted = true;
		for (auto &l : lines(r)) {
			auto f = fields(l);
			if (f.size() >= 3)
				routes.push_back({f[0], f[1], std::atoi(f[2].c_str())});
		}
		syncedRoutes = r;
		postEvent(28, "", 0);
	}
}

// Names used by the project that are neither an alias nor a known port get a device alias (unplugged).
void ensureReferenced()
{
	for (bool input : {false, true})
		forEachList(input, [input](std::map<std::string, std::string> &m, const char *key) {
			for (auto &n : parseList(get(m, key)))
				if (aliasOf(n, input) < 0)
					deviceAlias(n, input);
		});
	for (auto &r : routes)
		if (!r.deleted) {
			if (aliasOf(r.in, true) < 0)
				deviceAlias(r.in, true);
			if (aliasOf(r.out, false) < 0)
				deviceAlias(r.out, false);
		}
}

// ---- ports

// Injects a port state event (type 17) for every alias of the port.
void portEvent(int i, bool input, int code)
{
	for (auto &a : aliases)
		if (!a.deleted && a.input == input && same(portNameOf(a), ports[input][i].name)) {
			Event e;
			e.type = 17;
			e.port = i;
			e.text = a.name;
			e.value = code;
			e.value2 = input;
			injectEvent(e);
		}
}

void openPort(int i, bool input)
{
	Port &p = ports[input][i];
	p.open = p.serial || hostMidiOpen(p.name, input);
	portEvent(i, input, p.open ? 2 : 4);
}

void closePort(int i, bool input)
{
	Port &p = ports[input][i];
	hostMidiClose(p.name, input);
	p.open = false;
	portEvent(i, input, 3);
}

// Reads the host's ports: new ones are added, plugged ones opened, unplugged ones closed.
void scan()
{
	bool listChanged = false;
	auto serial = serialMidiPorts(); // the same ports in both directions
	for (bool input : {false, true}) {
		auto names = hostMidiPorts(input);
		names.insert(names.end(), serial.begin(), serial.end());
		for (auto &n : names)
			if (findPort(n, input) < 0)
				ports[input].push_back({n, false, false, inList(serial, n)});
		for (size_t i = 0; i < ports[input].size(); i++) {
			Port &p = ports[input][i];
			bool now = std::find(names.begin(), names.end(), p.name) != names.end();
			if (now)
				deviceAlias(p.name, input);
			if (now == p.present)
				continue;
			listChanged = true;
			p.present = now;
			if (now) {
				portEvent(i, input, 0);
				openPort(i, input);
			} else {
				if (p.open)
					closePort(i, input);
				portEvent(i, input, 1);
			}
		}
	}
	if (listChanged)
		postEvent(4, "", 1);
}

void ensure()
{
	if (!started) {
		started = true;
		scan();
	}
	sync();
}

std::string virtualBaseName(bool shortName) { return shortName ? "MT Virtual" : appBaseName() + " Virtual Port"; }

void applyVirtualPorts()
{
	std::vector<std::string> names;
	for (int i = 1; i <= virtualCount; i++)
		names.push_back(virtualBaseName(shortNames) + " " + std::to_string(i));
	hostSetVirtualPorts(names);
	scan();
}

// The highest virtual port number (of the current naming) the project refers to.
int virtualPortsNeeded()
{
	std::string base = virtualBaseName(shortNames) + " ";
	int needed = 0;
	auto check = [&](const std::string &n) {
		if (n.size() > base.size() && same(n.substr(0, base.size()), base))
			needed = std::max(needed, std::min(std::atoi(n.c_str() + base.size()), maxVirtualPorts));
	};
	for (bool input : {false, true})
		forEachList(input, [&](std::map<std::string, std::string> &m, const char *key) {
			for (auto &n : parseList(get(m, key)))
				check(n);
		});
	for (auto &r : routes)
		if (!r.deleted)
			check(r.in), check(r.out);
	for (auto &a : aliases)
		if (a.user && !a.deleted)
			check(a.port);
	return needed;
}

// ---- MIDI data

std::string hex(const std::vector<unsigned char> &bytes)
{
	std::string s;
	char b[4];
	for (unsigned char c : bytes) {
		snprintf(b, sizeof b, s.empty() ? "%02X" : " %02X", c);
		s += b;
	}
	return s;
}

int dataLength(int status)
{
	if (status < 0xF0)
		return (status & 0xE0) == 0xC0 ? 1 : 2;
	return status == 0xF1 || status == 0xF3 ? 1 : status == 0xF2 ? 2 : 0;
}

// Splits a byte stream into messages (running status, system exclusive up to F7, real-time bytes).
std::vector<std::vector<unsigned char>> splitMessages(const std::vector<unsigned char> &b)
{
	std::vector<std::vector<unsigned char>> v;
	int running = 0;
	for (size_t i = 0; i < b.size();) {
		std::vector<unsigned char> m;
		if (b[i] == 0xF0) {
			do
				m.push_back(b[i]);
			while (b[i++] != 0xF7 && i < b.size());
		} else if (b[i] >= 0xF8)
			m.push_back(b[i++]);
		else {
			int status = b[i] >= 0x80 ? b[i++] : running;
			if (!status) {
				i++;
				continue;
			}
			running = status < 0xF0 ? status : 0;
			m.push_back(status);
			for (int n = dataLength(status); n > 0 && i < b.size() && b[i] < 0x80; n--)
				m.push_back(b[i++]);
		}
		v.push_back(m);
	}
	return v;
}

void sendTo(int i, const std::vector<unsigned char> &bytes)
{
	if (i < 0 || i >= (int)ports[0].size() || !ports[0][i].open || bytes.empty())
		return;
	(ports[0][i].serial ? hostSerialWrite : hostMidiSend)(ports[0][i].name, bytes);
	postEvent(11, hex(bytes), i, 0, 0, eventSerial());
}

// A route feeds back when its output leads to its own input (an output feeds the input of the same
// name here: every port is a loopback), also through other routes.
bool feedback(const Route &r)
{
	auto portName = [](const std::string &alias, bool input) {
		Alias *a = aliasAt(aliasOf(alias, input));
		return a ? portNameOf(*a) : alias;
	};
	std::string target = portName(r.in, true);
	std::vector<std::string> todo{portName(r.out, false)};
	std::set<std::string> seen;
	while (!todo.empty()) {
		std::string n = todo.back();
		todo.pop_back();
		if (same(n, target))
			return true;
		if (!seen.insert(n).second)
			continue;
		for (auto &q : routes)
			if (!q.deleted && !(q.props & propDisabled) && same(portName(q.in, true), n))
				todo.push_back(portName(q.out, false));
	}
	return false;
}

Route *routeAt(int h) { return h >= 0 && h < (int)routes.size() && !routes[h].deleted ? &routes[h] : nullptr; }

jobject newAlias(JNIEnv *env, jclass cls, int i)
{
	const Alias &a = aliases[i];
	jmethodID m = env->GetStaticMethodID(cls, "createAlias", "(ILjava/lang/String;Ljava/lang/String;II)Ljava/lang/Object;");
	return env->CallStaticObjectMethod(cls, m, i, toJava(env, a.name), toJava(env, portNameOf(a)), a.input ? 1 : 2, a.flags);
}

bool validName(const std::string &s) { return s.find('"') == std::string::npos && s.find_first_not_of(" \t") != std::string::npos; }

// Renames alias references in the port lists, routes and port/router actions.
void renameReferences(const std::string &from, const std::string &to, bool input)
{
	forEachList(input, [&](std::map<std::string, std::string> &m, const char *key) {
		if (!m.count(key))
			return;
		auto v = parseList(m[key]);
		for (auto &n : v)
			if (same(n, from))
				n = to;
		m[key] = listText(v);
	});
	forEachPortActionParam([&](std::string &v) {
		if (same(v, from))
			v = to;
	});
	for (auto &r : routes)
		if (!r.deleted && same(input ? r.in : r.out, from))
			(input ? r.in : r.out) = to;
	saveRoutes();
}

// "Foo In" / "Foo Output" ... -> "Foo"
std::string normalizedName(std::string s)
{
	for (const char *suffix : {" input", " output", " in", " out"}) {
		size_t n = strlen(suffix);
		if (s.size() > n && same(s.substr(s.size() - n), suffix)) {
			s.erase(s.size() - n);
			break;
		}
	}
	return s.substr(0, s.find_last_not_of(" \t") + 1);
}

bool filterAllowed(const std::string &port, const char *what) { return getSetting("MIDIPorts", port + "/" + what, "0") == "1"; }

} // namespace

// ---- engine functions (runtime.h)

void sendMidi(int port, const std::vector<unsigned char> &bytes)
{
	ensure();
	if (port >= 0)
		return sendTo(port, bytes);
	std::set<int> done;
	for (auto &n : effectivePorts(processingPreset(), processingTranslator(), false)) {
		int i = portOf(n, false);
		if (i >= 0 && done.insert(i).second)
			sendTo(i, bytes);
	}
}

void scanMidiPorts()
{
	ensure();
	scan();
}

int midiPortIndex(const std::string &nameOrAlias, bool input)
{
	ensure();
	return portOf(nameOrAlias, input);
}

bool midiPortSelected(int p, int t, bool input, int port)
{
	ensure();
	for (auto &n : effectivePorts(p, t, input))
		if (portOf(n, input) == port)
			return true;
	return false;
}

std::string midiNoteName(int note)
{
	static const char *const names[] = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
	return names[note % 12] + std::to_string(note / 12 + middleC - 5);
}

void midiThru(int port, const std::vector<unsigned char> &bytes)
{
	ensure();
	for (auto &r : routes)
		if (!r.deleted && !(r.props & propDisabled) && portOf(r.in, true) == port && !feedback(r)) {
			sendTo(portOf(r.out, false), bytes);
			showEvent(0x1000);
		}
}

void midiReceived(const std::string &portName, const std::vector<unsigned char> &bytes)
{
	MT_LOCK;
	int port = findPort(portName, true);
	if (port < 0 || !ports[1][port].open)
		return;
	for (auto &m : splitMessages(bytes)) {
		if ((m[0] == 0xFE && !filterAllowed(portName, "ActiveSensing")) || ((m[0] == 0xF8 || m[0] == 0xF1) && !filterAllowed(portName, "Timing")))
			continue;
		postEvent(10, hex(m), port);
		captureMidi(port, m);
		Event e;
		e.type = 1;
		e.port = port;
		e.data = m;
		injectEvent(e);
	}
}

std::string midiAliasName(int aliasIndex)
{
	ensure();
	Alias *a = aliasAt(aliasIndex);
	return a ? a->name : "";
}

int midiAliasIndex(const std::string &name)
{
	ensure();
	int i = aliasOf(name, true);
	return i >= 0 ? i : aliasOf(name, false);
}

void midiPortAction(int typeOut, int aliasIndex, const std::string &assignTo)
{
	ensure();
	Alias *a = aliasAt(aliasIndex);
	if (!a)
		return;
	if (typeOut == 2) { // restart
		int i = findPort(portNameOf(*a), a->input);
		if (i >= 0 && ports[a->input][i].present) {
			closePort(i, a->input);
			openPort(i, a->input);
			postEvent(4, "", 2);
		}
	} else if (a->user) {
		Alias *to = typeOut == 0 ? aliasAt(aliasOf(assignTo, a->input)) : nullptr;
		a->port = typeOut == 1 ? "" : to ? portNameOf(*to) : assignTo;
		saveAliases();
	}
}

void midiRouteAction(int typeOut, int srcAlias, int dstAlias)
{
	ensure();
	Alias *in = aliasAt(srcAlias), *out = aliasAt(dstAlias);
	if (!in || !out)
		return;
	auto it = std::find_if(routes.begin(), routes.end(), [&](const Route &r) { return !r.deleted && same(r.in, in->name) && same(r.out, out->name); });
	if (typeOut == 0 && it == routes.end())
		routes.push_back({in->name, out->name, propNonPersistent});
	else if (it == routes.end() || typeOut == 0)
		return;
	else if (typeOut == 1)
		it->deleted = true;
	else
		it->props = typeOut == 3 ? it->props | propDisabled : it->props & ~propDisabled;
	saveRoutes();
}

// ProjectJNI (project.cpp)
bool midiAliasesToQuery()
{
	ensure();
	for (auto &a : aliases)
		if (a.user && !a.deleted && a.port.empty() && !(a.flags & 2) && used(a.name, a.input))
			return true;
	return false;
}

bool midiActionPortsSet()
{
	ensure();
	Project &pr = project();
	for (int p = 0; p < (int)pr.presets.size(); p++)
		for (int t = 0; t < (int)pr.presets[p]->translators.size(); t++)
			for (bool input : {true, false}) {
				Action *a = actionOf(p, t, input);
				if (a && a->type == 1 && effectivePorts(p, t, input).empty())
					return false;
			}
	return true;
}

bool midiPendingVirtualPorts()
{
	ensure();
	return virtualPortsNeeded() > virtualCount;
}

bool addMidiPendingVirtualPorts()
{
	ensure();
	virtualCount = std::max(virtualCount, virtualPortsNeeded());
	applyVirtualPorts();
	return true;
}

} // namespace mt

using namespace mt;

#define JNI(ret, cls, name) extern "C" JNIEXPORT ret JNICALL Java_com_selrimex_mt_jni_##cls##_##name

JNI(jobjectArray, MTHighLevel, nGetDeviceList)(JNIEnv *env, jclass, jboolean input, jboolean)
{
	MT_LOCK;
	ensure();
	std::vector<std::string> v;
	for (auto &p : ports[input])
		v.push_back(p.name);
	return toJavaArray(env, v);
}

JNI(jint, MIDI, getMidiNoteNameOctaveForMiddleC)(JNIEnv *, jclass)
{
	MT_LOCK;
	return middleC;
}

JNI(void, MIDI, setMidiNoteNameOctaveForMiddleC)(JNIEnv *, jclass, jint octave)
{
	MT_LOCK;
	if (octave >= 3 && octave <= 5)
		middleC = octave;
}

JNI(void, MIDI, refreshDevList)(JNIEnv *, jclass, jboolean removeUnused)
{
	MT_LOCK;
	ensure();
	scan();
	for (auto &a : aliases)
		if (removeUnused && !a.user && !a.deleted && !present(a) && !requested(a))
			a.deleted = true;
	postEvent(4, "", 1);
}

JNI(jobjectArray, MIDI, getMidiDevices)(JNIEnv *env, jclass, jboolean input)
{
	MT_LOCK;
	ensure();
	std::vector<std::string> v;
	for (auto &p : ports[input])
		if (p.present)
			v.push_back(p.name);
	return toJavaArray(env, v);
}

// MIDI.Alias.State: 0 invalid, 1 not assigned, 3 unplugged, 5 pending (error: open failed), 7 open, 8 open (implicit)
JNI(jint, MIDI, nGetMidiDeviceState)(JNIEnv *, jclass, jint alias)
{
	MT_LOCK;
	ensure();
	Alias *a = aliasAt(alias);
	if (!a)
		return 0;
	if (portNameOf(*a).empty())
		return 1;
	int i = findPort(portNameOf(*a), a->input);
	if (i < 0 || !ports[a->input][i].present)
		return 3;
	return !ports[a->input][i].open ? 5 : requested(*a) ? 7 : 8;
}

static jboolean getFilter(jint alias, const char *what)
{
	MT_LOCK;
	ensure();
	Alias *a = aliasAt(alias);
	return a && a->input && !portNameOf(*a).empty() && filterAllowed(portNameOf(*a), what);
}

static jboolean setFilter(jint alias, const char *what, bool on)
{
	MT_LOCK;
	ensure();
	Alias *a = aliasAt(alias);
	if (!a || !a->input || portNameOf(*a).empty())
		return false;
	setSetting("MIDIPorts", portNameOf(*a) + "/" + what, on ? "1" : "0");
	return true;
}

JNI(jboolean, MIDI, nGetMidiInActiveSensing)(JNIEnv *, jclass, jint alias) { return getFilter(alias, "ActiveSensing"); }
JNI(jboolean, MIDI, nSetMidiInActiveSensing)(JNIEnv *, jclass, jint alias, jboolean on) { return setFilter(alias, "ActiveSensing", on); }
JNI(jboolean, MIDI, nGetMidiInTimingMessages)(JNIEnv *, jclass, jint alias) { return getFilter(alias, "Timing"); }
JNI(jboolean, MIDI, nSetMidiInTimingMessages)(JNIEnv *, jclass, jint alias, jboolean on) { return setFilter(alias, "Timing", on); }

JNI(jint, MIDI, getMaxVirtualMidiPortCount)(JNIEnv *, jclass) { return maxVirtualPorts; }

JNI(jboolean, MIDI, setVirtualMidiPortCount)(JNIEnv *, jclass, jint count)
{
	MT_LOCK;
	if (count < 0 || count > maxVirtualPorts)
		return false;
	ensure();
	virtualCount = count;
	applyVirtualPorts();
	return true;
}

JNI(jint, MIDI, getVirtualMidiPortCount)(JNIEnv *, jclass)
{
	MT_LOCK;
	return virtualCount;
}

JNI(jboolean, MIDI, isVirtualMidiUsingShortNames)(JNIEnv *, jclass)
{
	MT_LOCK;
	return shortNames;
}

JNI(void, MIDI, setVirtualMidiUseShortNames)(JNIEnv *, jclass, jboolean on)
{
	MT_LOCK;
	if (shortNames == (bool)on)
		return;
	ensure();
	shortNames = on;
	applyVirtualPorts();
}

JNI(jboolean, MIDI, hasPersistentMIDIPorts)(JNIEnv *, jclass) { return false; }
JNI(jboolean, MIDI, isVirtualMidiDriverInstalled)(JNIEnv *, jclass) { return true; }
JNI(void, MIDI, checkOldVirtualPorts)(JNIEnv *, jclass) {}

JNI(jstring, MIDI, getVirtualBasePortName)(JNIEnv *env, jclass, jboolean shortName) { return toJava(env, virtualBaseName(shortName)); }

JNI(jstring, MIDI, getNormalizedMIDIPortName)(JNIEnv *env, jclass, jstring portName, jboolean)
{
	return toJava(env, normalizedName(toString(env, portName)));
}

JNI(jint, MIDI, nGetAliasCount)(JNIEnv *, jclass)
{
	MT_LOCK;
	ensure();
	ensureReferenced();
	return aliases.size();
}

JNI(jboolean, MIDI, midiAliasExists)(JNIEnv *env, jclass, jstring name, jboolean input, jboolean)
{
	MT_LOCK;
	ensure();
	return aliasOf(toString(env, name), input) >= 0;
}

// skipAliases / skipDevices each leave out that kind; both set (as most callers pass) leave out none.
// justValid leaves out device aliases of ports that are gone and that the project does not use.
JNI(jobject, MIDI, nGetAlias)(JNIEnv *env, jclass cls, jint i, jboolean in, jboolean out, jboolean, jboolean skipAutoAliases,
	jboolean skipAliases, jboolean skipDevices, jboolean, jboolean justValid)
{
	MT_LOCK;
	ensure();
	Alias *a = aliasAt(i);
	if (!a || !(a->input ? in : out) || (skipAutoAliases && (a->flags & 1)))
		return nullptr;
	if (skipAliases != skipDevices && (a->user ? skipAliases : skipDevices))
		return nullptr;
	if (justValid && !a->user && !present(*a) && !requested(*a))
		return nullptr;
	return newAlias(env, cls, i);
}

JNI(jint, MIDI, nGetAliasFlags)(JNIEnv *, jclass, jint i)
{
	MT_LOCK;
	ensure();
	Alias *a = aliasAt(i);
	return a ? a->flags : 0;
}

JNI(jboolean, MIDI, nSetAliasFlags)(JNIEnv *, jclass, jint i, jint flags)
{
	MT_LOCK;
	ensure();
	Alias *a = aliasAt(i);
	if (!a || !a->user)
		return false;
	a->flags = flags;
	saveAliases();
	return true;
}

// Get or create: an unknown valid name becomes a new unassigned alias.
JNI(jobject, MIDI, nGetAliasByName)(JNIEnv *env, jclass cls, jstring aliasName, jint type, jboolean)
{
	MT_LOCK;
	ensure();
	std::string name = toString(env, aliasName);
	bool input = type == 1;
	if ((type != 1 && type != 2) || !validName(name))
		return nullptr;
	int i = aliasOf(name, input);
	if (i < 0) {
		aliases.push_back({name, "", input, true});
		i = aliases.size() - 1;
		saveAliases();
	}
	return newAlias(env, cls, i);
}

// An input and an output user alias whose names differ only by an in/out suffix.
JNI(jboolean, MIDI, nIsInOutPairWith)(JNIEnv *, jclass, jint ai, jint bi)
{
	MT_LOCK;
	ensure();
	Alias *a = aliasAt(ai), *b = aliasAt(bi);
	return a && b && a->input != b->input && a->user && b->user && same(normalizedName(a->name), normalizedName(b->name));
}

JNI(jstring, MIDI, nGetManufacturer)(JNIEnv *env, jclass, jint i)
{
	MT_LOCK;
	ensure();
	Alias *a = aliasAt(i);
	return toJava(env, a && present(*a) ? hostMidiManufacturer(portNameOf(*a)) : "");
}

JNI(jstring, MIDI, nGetSerialNumber)(JNIEnv *env, jclass, jint) { return toJava(env, ""); }

JNI(jboolean, MIDI, nRenameAlias)(JNIEnv *env, jclass, jint i, jstring newName)
{
	MT_LOCK;
	ensure();
	Alias *a = aliasAt(i);
	std::string name = toString(env, newName);
	int other = a ? aliasOf(name, a->input) : -1;
	if (!a || !a->user || !validName(name) || (other >= 0 && other != i))
		return false;
	renameReferences(a->name, name, a->input);
	a->name = name;
	saveAliases();
	return true;
}

JNI(jboolean, MIDI, nSetAliasDev)(JNIEnv *env, jclass, jint i, jstring devName)
{
	MT_LOCK;
	ensure();
	Alias *a = aliasAt(i);
	if (!a || !a->user)
		return false;
	a->port = toString(env, devName);
	saveAliases();
	return true;
}

JNI(jboolean, MIDI, nSetAliasDevIndex)(JNIEnv *, jclass, jint i, jint device)
{
	MT_LOCK;
	ensure();
	Alias *a = aliasAt(i), *d = aliasAt(device);
	if (!a || !a->user || !d || d->input != a->input || portNameOf(*d).empty())
		return false;
	a->port = portNameOf(*d);
	saveAliases();
	return true;
}

// User aliases; device aliases only once their port is gone and the project does not use them.
JNI(jboolean, MIDI, nDeleteAlias)(JNIEnv *, jclass, jint i)
{
	MT_LOCK;
	ensure();
	Alias *a = aliasAt(i);
	if (!a || (!a->user && (present(*a) || requested(*a))))
		return false;
	a->deleted = true;
	if (a->user)
		saveAliases();
	else
		postEvent(4, "", 1);
	return true;
}

JNI(jboolean, MIDI, nIsAliasUsed)(JNIEnv *, jclass, jint i)
{
	MT_LOCK;
	ensure();
	Alias *a = aliasAt(i);
	return a && used(a->name, a->input);
}

JNI(jboolean, MIDI, nIsAliasOpenRequested)(JNIEnv *, jclass, jint i)
{
	MT_LOCK;
	ensure();
	Alias *a = aliasAt(i);
	return a && requested(*a);
}

// Scopes: Java's (itemIndex, presetIndex, actionIndex) are (preset, translator, 0).
JNI(jboolean, MIDI, presetHasSpecificPorts)(JNIEnv *, jclass, jboolean input, jint p)
{
	MT_LOCK;
	return hasList(input, p, -1);
}

JNI(jboolean, MIDI, actionHasSpecificPorts)(JNIEnv *, jclass, jboolean input, jint p, jint t, jint)
{
	MT_LOCK;
	return hasList(input, p, t);
}

JNI(void, MIDI, removeProjectAliases)(JNIEnv *, jclass, jboolean input)
{
	MT_LOCK;
	removeList(input, -1, -1);
}

JNI(void, MIDI, removePresetAliases)(JNIEnv *, jclass, jboolean input, jint p)
{
	MT_LOCK;
	removeList(input, p, -1);
}

JNI(void, MIDI, removeActionAliases)(JNIEnv *, jclass, jboolean input, jint p, jint t, jint)
{
	MT_LOCK;
	removeList(input, p, t);
}

JNI(jstring, MIDI, getProjectAliasesString)(JNIEnv *env, jclass, jboolean input)
{
	MT_LOCK;
	return toJava(env, listText(listOf(input, -1, -1)));
}

JNI(jstring, MIDI, getPresetAliasesString)(JNIEnv *env, jclass, jboolean input, jint p)
{
	MT_LOCK;
	return toJava(env, listText(listOf(input, p, -1)));
}

JNI(jstring, MIDI, getActionAliasesString)(JNIEnv *env, jclass, jboolean input, jint p, jint t, jint)
{
	MT_LOCK;
	return toJava(env, listText(listOf(input, p, t)));
}

static jboolean isInScope(jint i, int p, int t)
{
	MT_LOCK;
	ensure();
	Alias *a = aliasAt(i);
	return a && inList(listOf(a->input, p, t), a->name);
}

static jboolean setInScope(jint i, bool on, int p, int t)
{
	MT_LOCK;
	ensure();
	return setInList(aliasAt(i), on, p, t);
}

JNI(jboolean, MIDI, nIsProjectDefaultAlias)(JNIEnv *, jclass, jint i) { return isInScope(i, -1, -1); }
JNI(jboolean, MIDI, nIsPresetDefaultAlias)(JNIEnv *, jclass, jint i, jint p) { return isInScope(i, p, -1); }
JNI(jboolean, MIDI, nIsActionAlias)(JNIEnv *, jclass, jint i, jint p, jint t, jint) { return isInScope(i, p, t); }
JNI(jboolean, MIDI, nSetProjectDefaultAlias)(JNIEnv *, jclass, jint i, jboolean on) { return setInScope(i, on, -1, -1); }
JNI(jboolean, MIDI, nSetPresetDefaultAlias)(JNIEnv *, jclass, jint i, jboolean on, jint p) { return setInScope(i, on, p, -1); }
JNI(jboolean, MIDI, nSetActionAlias)(JNIEnv *, jclass, jint i, jboolean on, jint p, jint t, jint) { return setInScope(i, on, p, t); }

// Routes: the handle is the position in the route table (never reused this session).
JNI(jint, MIDI, nGetRouteCount)(JNIEnv *, jclass)
{
	MT_LOCK;
	ensure();
	ensureReferenced();
	return routes.size();
}

JNI(jobject, MIDI, nGetRoute)(JNIEnv *env, jclass cls, jint h)
{
	MT_LOCK;
	ensure();
	Route *r = routeAt(h);
	if (!r || (r->props & propHidden))
		return nullptr;
	jmethodID m = env->GetStaticMethodID(cls, "createRoute", "(III)Ljava/lang/Object;");
	return env->CallStaticObjectMethod(cls, m, h, aliasOf(r->in, true), aliasOf(r->out, false));
}

JNI(jint, MIDI, nCreateRoute)(JNIEnv *, jclass, jint inputIndex, jint outputIndex)
{
	MT_LOCK;
	ensure();
	Alias *in = aliasAt(inputIndex), *out = aliasAt(outputIndex);
	if (!in || !out || !in->input || out->input)
		return -1;
	routes.push_back({in->name, out->name, 0});
	saveRoutes();
	return routes.size() - 1;
}

// (-1, -1) deletes the route.
JNI(jboolean, MIDI, nModifyRoute)(JNIEnv *, jclass, jint h, jint inputIndex, jint outputIndex)
{
	MT_LOCK;
	ensure();
	Route *r = routeAt(h);
	Alias *in = aliasAt(inputIndex), *out = aliasAt(outputIndex);
	if (!r)
		return false;
	if (inputIndex == -1 && outputIndex == -1)
		r->deleted = true;
	else if (in && out && in->input && !out->input)
		r->in = in->name, r->out = out->name;
	else
		return false;
	saveRoutes();
	return true;
}

JNI(jint, MIDI, nGetRouteProperties)(JNIEnv *, jclass, jint h)
{
	MT_LOCK;
	ensure();
	Route *r = routeAt(h);
	return r ? (r->props & ~propFeedback) | (feedback(*r) ? propFeedback : 0) : 0;
}

JNI(void, MIDI, nSetRouteProperty)(JNIEnv *, jclass, jint h, jint mask, jboolean on)
{
	MT_LOCK;
	ensure();
	if (Route *r = routeAt(h)) {
		r->props = (on ? r->props | mask : r->props & ~mask) & ~propFeedback;
		saveRoutes();
	}
}

JNI(void, MIDI, removeAllRoutes)(JNIEnv *, jclass)
{
	MT_LOCK;
	ensure();
	for (auto &r : routes)
		r.deleted = true;
	saveRoutes();
}
