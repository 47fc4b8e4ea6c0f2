// MIDI actions (TTransMidiAction): simple messages (incl. 14-bit CC, (N)RPN, bank change, pitch
// bend) and raw MIDI with variables: encoding, matching, display texts, the raw MIDI parser
// (MIDI.parseMIDIMessageToStringRepresentation), raw -> simple conversion and MIDI capture.
// Params: Raw (raw MIDI text; present = raw action), or SimpleType, Channel, Value1, Value2 (VarOrNumber
// texts), ParamMSB, ParamLSB, Flags, ChannelSetVar, Value1SetVar, Value2SetVar.
// Raw MIDI text: hex bytes and variable names (pp, g0 ...) separated by spaces or commas.
#include "actions.h"

#include <algorithm>
#include <cctype>
#include <deque>

using namespace mt;

namespace {

enum {
	stNoteOff = 1, stNoteOn, stPoly, stCC, stProgram, stChPressure, stPitchBend, stMTC = 9, stSongPos, stSongSelect,
	stTune, stClock, stStart, stContinue, stStop, stActiveSensing, stReset, stCC14, stBank, stNRPN7, stNRPN14,
	stNRPNInc, stNRPNDec, stRPN7, stRPN14, stRPNInc, stRPNDec, stHUI, stMPE
};
const int systemStatus[] = {0xF6, 0xF8, 0xFA, 0xFB, 0xFC, 0xFE, 0xFF};   // stTune..stReset

struct SimpleInfo {
	int code;
	const char *label;
	bool channel;
	const char *p1, *p2;
};
const SimpleInfo simpleTypes[] = {
	{0, "None", false, nullptr, nullptr}, {stNoteOff, "Note Off", true, "note", "velocity"},
	{stNoteOn, "Note On", true, "note", "velocity"}, {stPoly, "Polyphonic Key Pressure", true, "note", "pressure"},
	{stCC, "Control Change", true, "CC#", "value"}, {stProgram, "Program Change", true, "program", nullptr},
	{stChPressure, "Channel Pressure", true, "pressure", nullptr}, {stPitchBend, "Pitch Bend", true, "bend amount", nullptr},
	{stMTC, "MTC Quarter Frame", false, "message type", "value"}, {stSongPos, "Song Position Pointer", false, "position", nullptr},
	{stSongSelect, "Song Select", false, "song number", nullptr}, {stTune, "Tune Request", false, nullptr, nullptr},
	{stClock, "Timing Clock", false, nullptr, nullptr}, {stStart, "Start Song", false, nullptr, nullptr},
	{stContinue, "Continue Song", false, nullptr, nullptr}, {stStop, "Stop Song", false, nullptr, nullptr},
	{stActiveSensing, "Active Sensing", false, nullptr, nullptr}, {stReset, "Reset", false, nullptr, nullptr},
	{stCC14, "Control Change 14-bit", true, "CC#", "value"}, {stBank, "Bank Change", true, "bank", "program"},
	{stNRPN7, "NRPN (7-bit)", true, "value", nullptr}, {stNRPN14, "NRPN (14-bit)", true, "value", nullptr},
	{stNRPNInc, "NRPN Increment", true, nullptr, nullptr}, {stNRPNDec, "NRPN Decrement", true, nullptr, nullptr},
	{stRPN7, "RPN (7-bit)", true, "value", nullptr}, {stRPN14, "RPN (14-bit)", true, "value", nullptr},
	{stRPNInc, "RPN Increment", true, nullptr, nullptr}, {stRPNDec, "RPN Decrement", true, nullptr, nullptr},
	{stHUI, "HUI Ping", false, nullptr, nullptr}, {stMPE, "MPE", false, "zone size", nullptr}};

const SimpleInfo &simpleInfo(int code) {
	for (auto &i : simpleTypes)
		if (i.code == code)
			return i;
	return simpleTypes[0];
}

typedef std::vector<unsigned char> Bytes;
struct Item {
	bool isVar;
	int v;
};
typedef std::vector<Item> Msg;

std::string hex2(int v) {
	const char *d = "0123456789ABCDEF";
	return {d[v >> 4 & 15], d[v & 15]};
}

std::string itemText(const Item &i) { return i.isVar ? variableName(i.v) : hex2(i.v); }

// Raw MIDI text -> items; returns an error text, "" if fine.
std::string parseRaw(const std::string &text, Msg &items) {
	std::string tok;
	for (size_t i = 0; i <= text.size(); i++) {
		char c = i < text.size() ? text[i] : ' ';
		if (!isspace((unsigned char)c) && c != ',') {
			tok += c;
			continue;
		}
		if (tok.empty())
			continue;
		std::string h = tok.size() > 2 && tok[0] == '0' && (tok[1] == 'x' || tok[1] == 'X') ? tok.substr(2) : tok;
		int idx = variableIndex(tok);
		if (idx >= 0)
			items.push_back({true, idx});
		else if (h.size() <= 2 && isxdigit((unsigned char)h[0]) && isxdigit((unsigned char)h.back()))
			items.push_back({false, int(std::stoi(h, nullptr, 16))});
		else
			return "\"" + tok + "\" is neither a hex number nor a variable";
		tok.clear();
	}
	return items.empty() ? "no MIDI bytes" : "";
}

int dataLength(int status) {   // data bytes after a status byte; -1 = up to F7
	if (status < 0xF0)
		return (status & 0xE0) == 0xC0 ? 1 : 2;
	return status == 0xF0 ? -1 : status == 0xF1 || status == 0xF3 ? 1 : status == 0xF2 ? 2 : 0;
}

std::string statusName(int s) {
	static const char *const channel[] = {"Note Off", "Note On", "Poly Pressure", "Control Change", "Program Change", "Channel Pressure", "Pitch Bend"};
	static const char *const system[] = {"System Exclusive", "MTC Quarter Frame", "Song Position", "Song Select", "F4", "F5", "Tune Request", "F7",
		"Timing Clock", "F9", "Start", "Continue", "Stop", "FD", "Active Sensing", "Reset"};
	return s < 0xF0 ? std::string(channel[(s >> 4) - 8]) + " ch " + std::to_string((s & 15) + 1) : system[s - 0xF0];
}

// Items -> messages; returns an error text, "" if fine. A variable as status byte takes the
// bytes up to the next status byte.
std::string split(const Msg &items, std::vector<Msg> &msgs) {
	for (size_t i = 0; i < items.size();) {
		Item s = items[i++];
		if (!s.isVar && s.v < 0x80)
			return hex2(s.v) + " is not a status byte";
		Msg m{s};
		int n = s.isVar ? -2 : dataLength(s.v);
		if (n == -1) {
			while (i < items.size() && (items[i].isVar || items[i].v != 0xF7))
				m.push_back(items[i++]);
			if (i == items.size())
				return "System Exclusive without F7";
			m.push_back(items[i++]);
		} else if (n == -2) {
			while (i < items.size() && (items[i].isVar || items[i].v < 0x80))
				m.push_back(items[i++]);
		} else
			for (int k = 0; k < n; k++, i++) {
				if (i >= items.size() || (!items[i].isVar && items[i].v >= 0x80))
					return statusName(s.v) + " needs " + std::to_string(n) + " data byte" + (n > 1 ? "s" : "");
				m.push_back(items[i]);
			}
		msgs.push_back(m);
	}
	return "";
}

std::string parseMessages(const std::string &raw, std::vector<Msg> &msgs) {
	Msg items;
	std::string err = parseRaw(raw, items);
	return err.empty() ? split(items, msgs) : err;
}

std::string describe(const std::vector<Msg> &msgs) {
	std::string s;
	for (auto &m : msgs) {
		s += s.empty() ? "" : ", ";
		if (m[0].isVar)
			s += "status " + variableName(m[0].v);
		else if (m[0].v == 0xF0)
			s += "System Exclusive (" + std::to_string(m.size()) + " bytes)";
		else
			s += statusName(m[0].v);
		for (size_t i = 1; i < m.size() && !(!m[0].isVar && m[0].v == 0xF0); i++)
			s += (i == 1 ? ": " : " ") + itemText(m[i]);
	}
	return s;
}

Bytes resolve(const Msg &m, const Vars &vars) {
	Bytes b;
	for (size_t i = 0; i < m.size(); i++)
		b.push_back(m[i].isVar ? getVariable(vars, m[i].v) & (i ? 0x7F : 0xFF) : m[i].v);
	return b;
}

Msg itemsOf(const Bytes &b) {
	Msg m;
	for (unsigned char c : b)
		m.push_back({false, c});
	return m;
}

// One message as a simple action's params; false if it has no simple form.
bool simpleFromMsg(const Msg &m, bool incoming, std::map<std::string, std::string> &p) {
	if (m.empty() || m[0].isVar)
		return false;
	int st = m[0].v, type = 0, flags = 0;
	bool literal = true;
	for (auto &i : m)
		literal = literal && !i.isVar;
	std::string val[2] = {"0", "0"}, setVar[2];
	auto take = [&](size_t i, int k) {
		if (!m[i].isVar)
			val[k] = std::to_string(m[i].v);
		else if (incoming) {
			flags |= k ? 0x30 : 0xC;
			setVar[k] = variableName(m[i].v);
		} else
			val[k] = variableName(m[i].v);
	};
	if (st < 0xF0) {
		type = (st >> 4) - 7;
		if (type == stPitchBend) {
			if (!literal)
				return false;
			val[0] = std::to_string((m[1].v | m[2].v << 7) - 8192);
		} else
			for (size_t i = 1; i < m.size(); i++)
				take(i, int(i) - 1);
		p["Channel"] = std::to_string(st & 15);
	} else if (st == 0xF1 || st == 0xF2) {
		if (!literal)
			return false;
		type = st == 0xF1 ? stMTC : stSongPos;
		val[0] = std::to_string(st == 0xF1 ? m[1].v >> 4 : m[1].v | m[2].v << 7);
		val[1] = std::to_string(st == 0xF1 ? m[1].v & 15 : 0);
	} else if (st == 0xF3) {
		type = stSongSelect;
		take(1, 0);
	} else {
		for (int t = stTune; t <= stReset; t++)
			if (systemStatus[t - stTune] == st)
				type = t;
		if (!type)
			return false;
	}
	p["SimpleType"] = std::to_string(type);
	p["Value1"] = val[0];
	p["Value2"] = val[1];
	p["Flags"] = std::to_string(flags);
	p["Value1SetVar"] = setVar[0];
	p["Value2SetVar"] = setVar[1];
	return true;
}

// ---- simple messages

struct Simple {
	int type = 0, ch = 0, v1 = 0, v2 = 0, msb = 0, lsb = 0;
};

std::vector<Bytes> encode(const Action &a, const Vars &vars) {
	int type = intParam(a, "SimpleType");
	int c = vonValue(param(a, "Channel"), vars, 0) & 15, v1 = vonValue(param(a, "Value1"), vars, 0), v2 = vonValue(param(a, "Value2"), vars, 0);
	int msb = intParam(a, "ParamMSB"), lsb = intParam(a, "ParamLSB");
	std::vector<Bytes> out;
	auto cc = [&](int n, int v) { out.push_back({(unsigned char)(0xB0 | c), (unsigned char)(n & 0x7F), (unsigned char)(v & 0x7F)}); };
	unsigned char st = (unsigned char)((0x70 + type * 0x10) | c);
	switch (type) {
	case stNoteOff: case stNoteOn: case stPoly: case stCC:
		out.push_back({st, (unsigned char)(v1 & 0x7F), (unsigned char)(v2 & 0x7F)});
		break;
	case stProgram: case stChPressure:
		out.push_back({st, (unsigned char)(v1 & 0x7F)});
		break;
	case stPitchBend: {
		int v = std::max(0, std::min(16383, intParam(a, "Flags") & 0x100 ? v1 : v1 + 8192));
		out.push_back({st, (unsigned char)(v & 0x7F), (unsigned char)(v >> 7)});
		break;
	}
	case stMTC: out.push_back({0xF1, (unsigned char)((v1 & 7) << 4 | (v2 & 15))}); break;
	case stSongPos: out.push_back({0xF2, (unsigned char)(v1 & 0x7F), (unsigned char)(v1 >> 7 & 0x7F)}); break;
	case stSongSelect: out.push_back({0xF3, (unsigned char)(v1 & 0x7F)}); break;
	case stCC14: cc(v1, v2 >> 7); cc(v1 + 32, v2); break;
	case stBank:
		cc(0, v1 >> 7);
		cc(32, v1);
		out.push_back({(unsigned char)(0xC0 | c), (unsigned char)(v2 & 0x7F)});
		break;
	case stNRPN7: case stNRPN14: case stNRPNInc: case stNRPNDec:
	case stRPN7: case stRPN14: case stRPNInc: case stRPNDec: {
		bool rpn = type >= stRPN7;
		int t = type - (rpn ? stRPN7 : stNRPN7);
		cc(rpn ? 101 : 99, msb);
		cc(rpn ? 100 : 98, lsb);
		if (t == 0)
			cc(6, v1);
		else if (t == 1) {
			cc(6, v1 >> 7);
			cc(38, v1);
		} else
			cc(t == 2 ? 96 : 97, 0);
		break;
	}
	case stHUI: out.push_back({0x90, 0, (unsigned char)(v1 ? 0x7F : 0)}); break;
	case stMPE: cc(101, 0); cc(100, 6); cc(6, v1); break;
	default:
		if (type >= stTune && type <= stReset)
			out.push_back({(unsigned char)systemStatus[type - stTune]});
	}
	return out;
}

// Controller state of the incoming MIDI per channel, for the multi-message types, and the recent
// messages for raw MIDI sequences.
struct ChannelState {
	unsigned char cc[128] = {};
	int paramKind = 0;   // 1 NRPN, 2 RPN: the parameter last selected
};
ChannelState channels[16];
std::deque<Bytes> history;
int trackedSerial = -1;

void track(const Bytes &m) {
	if (m.size() == 3 && (m[0] & 0xF0) == 0xB0) {
		ChannelState &s = channels[m[0] & 15];
		s.cc[m[1] & 127] = m[2];
		if (m[1] == 99 || m[1] == 98)
			s.paramKind = 1;
		if (m[1] == 101 || m[1] == 100)
			s.paramKind = 2;
	}
	if (m[0] < 0xF8) {
		history.push_back(m);
		if (history.size() > 32)
			history.pop_front();
	}
}

// What an incoming message m says as simple type t; false if it is not of that type.
bool observe(int t, const Bytes &m, bool bipolar, Simple &o) {
	int st = m[0], hi = st & 0xF0, d1 = m.size() > 1 ? m[1] : 0, d2 = m.size() > 2 ? m[2] : 0;
	const ChannelState &s = channels[st & 15];
	o.ch = st & 15;
	o.v1 = d1;
	o.v2 = d2;
	int kind = t >= stRPN7 && t <= stRPNDec ? 2 : t == stMPE ? 2 : 1;
	bool param = hi == 0xB0 && m.size() == 3 && s.paramKind == kind;
	o.msb = s.cc[kind == 1 ? 99 : 101];
	o.lsb = s.cc[kind == 1 ? 98 : 100];
	switch (t) {
	case stNoteOff: case stNoteOn: case stPoly: case stCC: return hi == 0x70 + t * 0x10 && m.size() == 3;
	case stProgram: case stChPressure: return hi == 0x70 + t * 0x10 && m.size() == 2;
	case stPitchBend:
		o.v1 = (d1 | d2 << 7) - (bipolar ? 8192 : 0);
		return hi == 0xE0 && m.size() == 3;
	case stMTC:
		o.v1 = d1 >> 4;
		o.v2 = d1 & 15;
		return st == 0xF1;
	case stSongPos:
		o.v1 = d1 | d2 << 7;
		return st == 0xF2;
	case stSongSelect: return st == 0xF3;
	case stCC14:
		o.v1 = d1 - 32;
		o.v2 = s.cc[(d1 - 32) & 127] << 7 | d2;
		return hi == 0xB0 && m.size() == 3 && d1 >= 32 && d1 < 64;
	case stBank:
		o.v1 = s.cc[0] << 7 | s.cc[32];
		o.v2 = d1;
		return hi == 0xC0 && m.size() == 2;
	case stNRPN7: case stRPN7: o.v1 = d2; return param && d1 == 6;
	case stNRPN14: case stRPN14: o.v1 = s.cc[6] << 7 | d2; return param && d1 == 38;
	case stNRPNInc: case stRPNInc: return param && d1 == 96;
	case stNRPNDec: case stRPNDec: return param && d1 == 97;
	case stHUI:
		o.v1 = d2 ? 1 : 0;
		return st == 0x90 && d1 == 0 && m.size() == 3;
	case stMPE:
		o.v1 = d2;
		return param && d1 == 6 && o.msb == 0 && o.lsb == 6;
	}
	return t >= stTune && t <= stReset && st == systemStatus[t - stTune];
}

bool valueMatches(const std::string &text, bool any, int observed, const Vars &vars) {
	bool isVar;
	int v;
	if (any || !vonParse(text, isVar, v))
		return true;
	return (isVar ? getVariable(vars, v) : v) == observed;
}

bool matchMsg(const Msg &p, const Bytes &m, std::vector<std::pair<int, int>> &binds) {
	if (p.size() != m.size())
		return false;
	for (size_t i = 0; i < p.size(); i++)
		if (p[i].isVar)
			binds.push_back({p[i].v, m[i]});
		else if (p[i].v != m[i])
			return false;
	return true;
}

std::string valueText(const std::string &text, bool any, const std::string &setVar, bool channel) {
	bool isVar;
	int v;
	std::string s = any ? "any" : !vonParse(text, isVar, v) ? "?" : channel && !isVar ? std::to_string(v + 1) : text;
	return setVar.empty() ? s : s + " (" + setVar + ")";
}

// ---- MIDI capture

bool capturing = false, captureRaw = false, captureTiming = false;
std::map<Action *, std::unique_ptr<Action>> &captured = *new std::map<Action *, std::unique_ptr<Action>>; // never destroyed: exit may come while the MIDI thread captures

void capture(const Bytes &m, bool input) {
	MT_LOCK;
	if (!capturing || m.empty() || (!captureTiming && (m[0] == 0xF8 || m[0] == 0xF9 || m[0] == 0xF1 || m[0] == 0xFE)))
		return;
	auto a = std::make_unique<Action>();
	a->type = 1;
	Msg items = itemsOf(m);
	if (captureRaw || !simpleFromMsg(items, input, a->params)) {
		a->params.clear();
		std::string raw;
		for (auto &i : items)
			raw += (raw.empty() ? "" : " ") + hex2(i.v);
		a->params["Raw"] = raw;
	}
	long long h = handleOf(a.get());
	std::string text;
	for (unsigned char c : m)
		text += hex2(c) + " ";
	text += "  " + describe({items});
	captured[a.get()] = std::move(a);
	postEvent(25, text, 0, int(h >> 32), int(h & 0xffffffff), input ? 3 : 2); // received MIDI is offered to the incoming and the outgoing editor
}

// The MIDI action there, emptied but for its ports (midi.cpp's "MidiPorts"), or a new one.
Action *midiSlot(int p, int t, bool in) {
	Action *a = actionOf(p, t, in);
	if (!a || a->type != 1)
		return setAction(p, t, in, 1);
	std::string ports = param(*a, "MidiPorts");
	a->params.clear();
	if (!ports.empty())
		a->params["MidiPorts"] = ports;
	changed();
	return a;
}

} // namespace

namespace mt {

void captureMidi(int, const std::vector<unsigned char> &bytes) { capture(bytes, true); }

bool midiMatches(const Action &a, const Event &e, Vars &vars) {
	if (e.type != 1 || e.data.empty())
		return false;
	if (eventSerial() != trackedSerial) {
		trackedSerial = eventSerial();
		track(e.data);
	}
	if (!midiPortSelected(processingPreset(), processingTranslator(), true, e.port))
		return false;
	std::vector<std::pair<int, int>> binds;
	if (a.params.count("Raw")) {
		std::vector<Msg> msgs;
		if (!parseMessages(param(a, "Raw"), msgs).empty())
			return false;
		size_t prev = history.size() - (!history.empty() && history.back() == e.data ? 1 : 0);   // messages before e
		if (msgs.size() - 1 > prev)
			return false;
		size_t from = prev - (msgs.size() - 1);
		for (size_t i = 0; i + 1 < msgs.size(); i++)
			if (!matchMsg(msgs[i], history[from + i], binds))
				return false;
		if (!matchMsg(msgs.back(), e.data, binds))
			return false;
	} else {
		int flags = intParam(a, "Flags"), type = intParam(a, "SimpleType");
		const SimpleInfo &info = simpleInfo(type);
		Simple o;
		if (!observe(type, e.data, !(flags & 0x100), o))
			return false;
		if ((info.channel || type == stMPE) && !valueMatches(param(a, "Channel"), flags & 1, o.ch, vars))
			return false;
		if ((info.p1 || type == stHUI) && !valueMatches(param(a, "Value1"), flags & 4, o.v1, vars))
			return false;
		if (info.p2 && !valueMatches(param(a, "Value2"), flags & 0x10, o.v2, vars))
			return false;
		if (type >= stNRPN7 && type <= stRPNDec && (o.msb != intParam(a, "ParamMSB") || o.lsb != intParam(a, "ParamLSB")))
			return false;
		const char *setVars[] = {"ChannelSetVar", "Value1SetVar", "Value2SetVar"};
		int values[] = {o.ch, o.v1, o.v2};
		for (int i = 0; i < 3; i++)
			if (flags & (2 << 2 * i) && variableIndex(param(a, setVars[i])) >= 0)
				binds.push_back({variableIndex(param(a, setVars[i])), values[i]});
	}
	for (auto &b : binds)
		setVariable(vars, b.first, b.second);
	return true;
}

void midiExecute(const Action &a, Vars &vars) {
	std::vector<Bytes> out;
	if (a.params.count("Raw")) {
		std::vector<Msg> msgs;
		if (parseMessages(param(a, "Raw"), msgs).empty())
			for (auto &m : msgs)
				out.push_back(resolve(m, vars));
	} else
		out = encode(a, vars);
	for (auto &m : out) {
		sendMidi(-1, m);
		capture(m, false);
	}
}

std::string midiText(const Action &a) {
	if (a.params.count("Raw")) {
		Msg items;
		parseRaw(param(a, "Raw"), items);
		std::string s = "MIDI";
		for (auto &i : items)
			s += " " + itemText(i);
		return s;
	}
	int type = intParam(a, "SimpleType"), flags = intParam(a, "Flags");
	const SimpleInfo &info = simpleInfo(type);
	std::string s = info.label;
	if (type == stHUI)
		return intParam(a, "Value1") ? "HUI Ping Reply" : s;
	if (type == stMPE)
		return s + (intParam(a, "Channel") == 15 ? " upper" : " lower") + " zone size " + valueText(param(a, "Value1"), false, "", false);
	if (info.channel)
		s += " ch " + valueText(param(a, "Channel"), flags & 1, flags & 2 ? param(a, "ChannelSetVar") : "", true);
	if (type >= stNRPN7 && type <= stRPNDec)
		s += " param " + param(a, "ParamMSB") + "/" + param(a, "ParamLSB");
	bool isVar;
	int note;
	if (type >= stNoteOff && type <= stPoly && !(flags & 4) && vonParse(param(a, "Value1"), isVar, note) && !isVar)
		s += " note " + midiNoteName(note & 127);
	else if (info.p1)
		s += std::string(" ") + info.p1 + " " + valueText(param(a, "Value1"), flags & 4, flags & 8 ? param(a, "Value1SetVar") : "", false);
	if (info.p2)
		s += std::string(" ") + info.p2 + " " + valueText(param(a, "Value2"), flags & 0x10, flags & 0x20 ? param(a, "Value2SetVar") : "", false);
	return s;
}

int convertProjectToSimpleMidi() {
	int n = 0;
	for (auto &ps : project().presets)
		for (auto &t : ps->translators)
			for (Action *a : {t->in.get(), t->out.get()}) {
				std::vector<Msg> msgs;
				std::map<std::string, std::string> p;
				if (a && a->type == 1 && a->params.count("Raw") && parseMessages(param(*a, "Raw"), msgs).empty() &&
					msgs.size() == 1 && simpleFromMsg(msgs[0], a == t->in.get(), p)) {
					a->params.erase("Raw");
					a->params.insert(p.begin(), p.end());
					n++;
				}
			}
	if (n)
		changed();
	return n;
}

} // namespace mt

// ---- TTransMidiAction

JNI(jlong, TTransMidiAction, nInit)(JNIEnv *, jclass, jint p, jint t, jboolean in) {
	MT_LOCK;
	return handleOf(actionOf(p, t, in));
}

JNI(void, TTransMidiAction, setDescription)(JNIEnv *env, jclass, jint p, jint t, jboolean in, jstring desc) {
	MT_LOCK;
	Action *a = actionOf(p, t, in);
	std::string d = toString(env, desc);
	if (a && a->description != d) {
		a->description = d;
		changed();
	}
}

JNI(void, TTransMidiAction, createRawMIDIAction)(JNIEnv *env, jclass, jint p, jint t, jboolean in, jstring raw) {
	MT_LOCK;
	std::string text = toString(env, raw);
	if (Action *a = midiSlot(p, t, in))
		a->params["Raw"] = text;
	std::vector<Msg> msgs;
	std::string err = parseMessages(text, msgs);
	if (!err.empty())
		throwJava(env, "java/lang/Exception", err);
}

JNI(jstring, TTransMidiAction, checkRawMIDIAction)(JNIEnv *env, jclass, jboolean in, jstring raw) {
	MT_LOCK;
	std::vector<Msg> msgs;
	std::string err = parseMessages(toString(env, raw), msgs);
	if (err.empty() && in && msgs.size() > 1)
		for (auto &m : msgs)
			if (!m[0].isVar && m[0].v >= 0xF8)
				err = "a real-time message (" + hex2(m[0].v) + ") in a sequence never triggers";
	return toJava(env, err);
}

JNI(jlong, TTransMidiAction, nCreateSimpleMIDIAction)(JNIEnv *env, jclass, jint p, jint t, jboolean in, jint type, jstring ch, jstring v1,
	jstring v2, jint msb, jint lsb, jint flags, jstring chVar, jstring v1Var, jstring v2Var) {
	MT_LOCK;
	Action *a = midiSlot(p, t, in);
	if (!a)
		return 0;
	auto &pm = a->params;
	pm["SimpleType"] = std::to_string(type);
	pm["Channel"] = toString(env, ch);
	pm["Value1"] = toString(env, v1);
	pm["Value2"] = toString(env, v2);
	pm["ParamMSB"] = std::to_string(msb);
	pm["ParamLSB"] = std::to_string(lsb);
	pm["Flags"] = std::to_string(flags);
	pm["ChannelSetVar"] = toString(env, chVar);
	pm["Value1SetVar"] = toString(env, v1Var);
	pm["Value2SetVar"] = toString(env, v2Var);
	return handleOf(a);
}

#define MIDI_GET(ret, name, expr) \
	JNI(ret, TTransMidiAction, name)(JNIEnv *env, jobject, jlong h) { \
		MT_LOCK; \
		Action *a = actionByHandle(h); \
		Action none; \
		const Action &x = a ? *a : none; \
		(void)env; \
		return expr; \
	}
MIDI_GET(jstring, nGetDescription, toJava(env, x.description))
MIDI_GET(jint, nGetType, x.params.count("Raw") ? 0 : 1)
MIDI_GET(jstring, nGetRawMIDIString, toJava(env, param(x, "Raw")))
MIDI_GET(jint, nGetSimpleType, x.params.count("Raw") ? -1 : intParam(x, "SimpleType"))
// Java parses these as VarOrNumber, which rejects "": an empty value reads as 0
MIDI_GET(jstring, nGetSimpleChannel, toJava(env, param(x, "Channel").empty() ? "0" : param(x, "Channel")))
MIDI_GET(jstring, nGetSimpleValue1, toJava(env, param(x, "Value1").empty() ? "0" : param(x, "Value1")))
MIDI_GET(jstring, nGetSimpleValue2, toJava(env, param(x, "Value2").empty() ? "0" : param(x, "Value2")))
MIDI_GET(jint, nGetSimpleParamMSB, intParam(x, "ParamMSB"))
MIDI_GET(jint, nGetSimpleParamLSB, intParam(x, "ParamLSB"))
MIDI_GET(jint, nGetSimpleFlags, intParam(x, "Flags"))
MIDI_GET(jstring, nGetSimpleChannelSetVar, toJava(env, param(x, "ChannelSetVar")))
MIDI_GET(jstring, nGetSimpleValue1SetVar, toJava(env, param(x, "Value1SetVar")))
MIDI_GET(jstring, nGetSimpleValue2SetVar, toJava(env, param(x, "Value2SetVar")))

JNI(void, TTransMidiAction, nStartCapture)(JNIEnv *, jclass) {
	MT_LOCK;
	capturing = true;
}

JNI(void, TTransMidiAction, nStopCapture)(JNIEnv *, jclass) {
	MT_LOCK;
	capturing = false;
}

JNI(void, TTransMidiAction, nCloseCapture)(JNIEnv *, jclass) {
	MT_LOCK;
	capturing = false;
	captured.clear();
}

JNI(jboolean, TTransMidiAction, nRemoveCapturedAction)(JNIEnv *, jclass, jlong h) {
	MT_LOCK;
	return captured.erase(actionByHandle(h)) > 0;
}

JNI(void, TTransMidiAction, nSetCaptureRaw)(JNIEnv *, jclass, jboolean on) {
	MT_LOCK;
	captureRaw = on;
}

JNI(void, TTransMidiAction, nSetCaptureTimingMessages)(JNIEnv *, jclass, jboolean on) {
	MT_LOCK;
	captureTiming = on;
}

// (handle, presetIndex, translatorIndex, 0, incoming), see MidiCapturePanel.applySelectedAction
JNI(void, TTransMidiAction, nApplyMIDI)(JNIEnv *, jclass, jlong h, jint p, jint t, jint, jboolean in) {
	MT_LOCK;
	Action *c = actionByHandle(h);
	if (!c)
		return;
	std::map<std::string, std::string> params = c->params;
	if (Action *a = midiSlot(p, t, in))
		a->params.insert(params.begin(), params.end());
}

JNI(jstring, MIDI, parseMIDIMessageToStringRepresentation)(JNIEnv *env, jclass, jstring raw) {
	MT_LOCK;
	std::string text = toString(env, raw);
	std::vector<Msg> msgs;
	if (text.find_first_not_of(" \t\r\n,") == std::string::npos)
		return toJava(env, "");
	std::string err = parseMessages(text, msgs);
	return toJava(env, err.empty() ? describe(msgs) : err);
}
