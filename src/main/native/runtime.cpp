// The translation runtime: one worker thread takes the incoming events from its queue and runs each
// through the active presets in order (matching translator -> rules -> outgoing action after its
// delay; stop processing, swallow). It also runs the named timers and the delayed outgoing actions,
// switches presets, writes the log window lines (GUI events 7/8) and drives the event monitor LEDs
// (GUI event 5, TEventShows flags).
#include "core.h"
#include "runtime.h"

#include <algorithm>
#include <atomic>
#include <chrono>
#include <condition_variable>
#include <deque>
#include <thread>

namespace mt {

namespace {

using Clock = std::chrono::steady_clock;
using ms = std::chrono::milliseconds;

struct Timer {
	Clock::time_point due;
	int repeatMs, left; // left <= 0: repeats until killed
};

struct Delayed {
	Clock::time_point due;
	std::shared_ptr<Action> action; // a copy: the translator may change meanwhile
	Vars vars;
	int p, t, serial;
	std::string name;
};

// The worker's state under its own lock; MT_LOCK may be held when taking it, never the other way.
struct State {
	std::mutex lock;
	std::condition_variable wake;
	std::deque<Event> queue;
	std::map<std::string, Timer> timers;
	std::vector<Delayed> delayed;
	bool running = false;
};
State &st = *new State; // never destroyed: the detached worker may outlive static destruction
std::atomic<int> leds{0};
int curPreset = -1, curTranslator = -1, curSerial = 0, lastSerial = 0; // under MT_LOCK

void worker();

void wakeWorker() // st.lock held
{
	if (!st.running) {
		st.running = true;
		std::thread(worker).detach();
	}
	st.wake.notify_one();
}

int inFlag(const Event &e)
{
	switch (e.type) {
	case 1: return e.data.empty() ? 0x2 : e.data[0] == 0xF8 || e.data[0] == 0xF1 ? 0x8 : e.data[0] == 0xFE ? 0x10 : 0x2;
	case 2: return 0x80;
	case 3: return 0x200;
	case 4: return 0x20;
	case 14: return 0x2000;
	case 16: return 0x8000;
	default: return 0x20000;
	}
}

int outFlag(int type)
{
	switch (type) {
	case 1: return 0x4;
	case 2: return 0x100;
	case 3: return 0x400;
	case 4: return 0x40;
	case 7: return 0;
	case 8: return 0x800;
	case 14: return 0x4000;
	case 16: return 0x10000;
	default: return 0x40000;
	}
}

std::string eventText(const Event &e)
{
	std::string s = actionTypeNames[e.type >= 0 && e.type < kActionTypeCount ? e.type : 0];
	for (unsigned char b : e.data) {
		char hex[4];
		snprintf(hex, sizeof hex, " %02X", b);
		s += hex;
	}
	if (!e.text.empty())
		s += " \"" + e.text + "\"";
	if (e.type == 5)
		s += e.value2 ? " activated" : " deactivated";
	static const char *const projectEvents[] = {" processing disabled", " processing enabled", " opened", " closed"};
	if (e.type == 6 && e.value >= 0 && e.value < 4)
		s += projectEvents[e.value];
	return s;
}

// Runs an outgoing action now (MT_LOCK held). The action may be gone once actionExecute returns.
void perform(const Action &a, Vars &vars, int p, int t, int serial, const std::string &name)
{
	curPreset = p, curTranslator = t, curSerial = serial;
	postEvent(8, name + ": " + actionText(&a), a.type, p, t, serial);
	showEvent(outFlag(a.type));
	actionExecute(a, vars);
	curPreset = curTranslator = -1;
}

// Runs the outgoing action of translator p.t now or queues it for its delay (MT_LOCK held).
void execute(const Translator &tr, Vars &vars, int p, int t)
{
	const Action &a = *tr.out;
	int delay = a.delayType ? (a.delayIsVar ? getVariable(vars, a.delayValue) : a.delayValue) : 0;
	if (a.delayType == 1)
		delay *= 1000;
	if (delay <= 0)
		return perform(a, vars, p, t, curSerial, tr.name);
	std::lock_guard<std::mutex> guard(st.lock);
	st.delayed.push_back({Clock::now() + ms(delay), std::make_shared<Action>(a), vars, p, t, curSerial, tr.name});
	wakeWorker();
}

void process(const Event &e)
{
	showEvent(inFlag(e));
	MT_LOCK;
	if (!engineActive())
		return;
	curSerial = ++lastSerial;
	bool swallowed = false;
	for (int p = 0; p < (int)project().presets.size(); p++) {
		Preset *ps = presetAt(p);
		for (int t = 0; ps->active && t < (int)ps->translators.size(); t++) {
			Translator *tr = ps->translators[t].get();
			if (!tr->enabled || !tr->in)
				continue;
			Vars vars;
			curPreset = p, curTranslator = t;
			bool hit = actionMatches(*tr->in, e, vars);
			curPreset = curTranslator = -1;
			if (!hit)
				continue;
			postEvent(7, tr->name + ": " + eventText(e), tr->in->type, p, t, curSerial);
			showEvent(0x1);
			if (!tr->rules.empty() && runRules(*tr, vars, p, t) == rulesSkipOutgoing)
				continue;
			swallowed |= tr->swallow;
			bool stop = tr->stopProcessing;
			if (tr->out)
				execute(*tr, vars, p, t);
			if (stop || presetAt(p) != ps || translatorAt(p, t) != tr) // stopped, or the project changed under us
				goto done;
		}
	}
done:
	if (e.type == 1 && !swallowed)
		midiThru(e.port, e.data);
}

void runDelayed(Delayed &d)
{
	MT_LOCK;
	if (engineActive())
		perform(*d.action, d.vars, d.p, d.t, d.serial, d.name);
}

// Fires due timers (as type 4 events), runs due delayed actions and queued events, and ticks the
// event monitor LEDs every 50 ms for 2 s after the last activity.
void worker()
{
	std::unique_lock<std::mutex> lock(st.lock);
	Clock::time_point ledsUntil;
	for (;;) {
		Clock::time_point now = Clock::now(), next = now + std::chrono::hours(1);
		for (auto it = st.timers.begin(); it != st.timers.end();) {
			Timer &tm = it->second;
			if (tm.due <= now) {
				Event e;
				e.type = 4;
				e.text = it->first;
				st.queue.push_back(e);
				if (tm.left == 1) {
					it = st.timers.erase(it);
					continue;
				}
				if (tm.left > 1)
					tm.left--;
				tm.due = std::max(tm.due + ms(std::max(tm.repeatMs, 1)), now);
			}
			next = std::min(next, tm.due);
			++it;
		}
		std::vector<Delayed> due;
		for (size_t i = 0; i < st.delayed.size();)
			if (st.delayed[i].due <= now) {
				due.push_back(std::move(st.delayed[i]));
				st.delayed.erase(st.delayed.begin() + i);
			} else
				next = std::min(next, st.delayed[i++].due);
		if (!due.empty() || !st.queue.empty()) {
			std::stable_sort(due.begin(), due.end(), [](const Delayed &a, const Delayed &b) { return a.due < b.due; });
			std::deque<Event> events;
			events.swap(st.queue);
			lock.unlock();
			for (auto &d : due)
				runDelayed(d);
			for (auto &e : events)
				process(e);
			lock.lock();
			continue;
		}
		int flags = leds.exchange(0);
		if (flags)
			ledsUntil = now + std::chrono::seconds(2);
		if (now < ledsUntil) {
			postEvent(5, "", flags);
			next = std::min(next, now + ms(50));
		}
		st.wake.wait_until(lock, next);
	}
}

// Panic: timers and delayed actions stop, all notes off on every channel.
void panic()
{
	{
		std::lock_guard<std::mutex> guard(st.lock);
		st.timers.clear();
		st.delayed.clear();
	}
	for (unsigned char ch = 0; ch < 16; ch++)
		sendMidi(-1, {(unsigned char)(0xB0 | ch), 123, 0});
}

[[maybe_unused]] const bool panicHooked = (panicHook = panic, true);

} // namespace

void injectEvent(const Event &e)
{
	std::lock_guard<std::mutex> guard(st.lock);
	st.queue.push_back(e);
	wakeWorker();
}

void startTimer(const std::string &name, int initialDelayMs, int repeatDelayMs, int repetitions)
{
	std::lock_guard<std::mutex> guard(st.lock);
	st.timers[name] = {Clock::now() + ms(std::max(initialDelayMs, 0)), repeatDelayMs, repetitions};
	wakeWorker();
}

void killTimer(const std::string &name)
{
	std::lock_guard<std::mutex> guard(st.lock);
	if (name == "*")
		st.timers.clear();
	else
		st.timers.erase(name);
}

void showEvent(int flags)
{
	if (flags && leds.fetch_or(flags) == 0) { // else the worker is already woken
		std::lock_guard<std::mutex> guard(st.lock);
		wakeWorker();
	}
}

int processingPreset() { return curPreset; }
int processingTranslator() { return curTranslator; }
int eventSerial() { return curSerial; }

void setPresetActive(int p, bool active)
{
	Preset *ps = presetAt(p);
	if (!ps || ps->active == active)
		return;
	ps->active = active;
	Event e;
	e.type = 5;
	e.value = p;
	e.value2 = active;
	e.text = ps->name;
	injectEvent(e);
	postEvent(3, "", 4, p); // PresetTable / preset name lists refresh row p
}

void switchToPreset(int p)
{
	if (!presetAt(p))
		return;
	for (int i = 0; i < (int)project().presets.size(); i++)
		if (i != p && !presetAt(i)->alwaysActive)
			setPresetActive(i, false);
	setPresetActive(p, true);
}

// The current preset is the first active one that is not "always active".
void stepPreset(int direction)
{
	int n = project().presets.size(), cur = -1;
	for (int i = 0; i < n && cur < 0; i++)
		if (presetAt(i)->active && !presetAt(i)->alwaysActive)
			cur = i;
	if (cur < 0)
		cur = direction > 0 ? -1 : n;
	for (int k = 1; k <= n; k++) {
		int i = ((cur + direction * k) % n + n) % n;
		if (!presetAt(i)->alwaysActive)
			return switchToPreset(i);
	}
}

void projectStarted()
{
	{
		std::lock_guard<std::mutex> guard(st.lock);
		st.timers.clear();
		st.delayed.clear();
		st.queue.clear();
	}
	resetVariables();
	Event e;
	e.type = 6;
	e.value = 2;
	injectEvent(e);
	for (int p = 0; p < (int)project().presets.size(); p++)
		if (presetAt(p)->active) {
			Event pe;
			pe.type = 5;
			pe.value = p;
			pe.value2 = 1;
			pe.text = presetAt(p)->name;
			injectEvent(pe);
		}
}

} // namespace mt
