// Translation runtime contracts between the engine parts: incoming events -> active presets in
// order -> matching translators -> rules -> outgoing actions. Callers hold MT_LOCK unless noted.
#pragma once
#include "model.h"
#include <map>
#include <string>
#include <vector>

namespace mt {

// Variables of one translation: local variables live here, globals in rules.cpp.
struct Vars {
	std::map<int, int> local;        // variable index -> value
};
int getVariable(const Vars &v, int index);           // rules.cpp (local or global by index)
void setVariable(Vars &v, int index, int value);     // rules.cpp
// Variable names (rules.cpp): locals pp qq rr ss tt uu vv ww xx yy zz oo = 0..11, globals g0..nz = 12..299.
int variableIndex(const std::string &name);          // -1 if not a variable name
std::string variableName(int index);                 // "" if out of range
bool parseNumber(const std::string &s, int &value);  // decimal or 0x hex, optional sign; false if not a number

// An incoming event as the sources deliver it.
struct Event {
	int type = 0;                    // TTransType index of the trigger kind (1 MIDI, 2 Key, 4 Timer, 5 Preset, 6 Project, 14 Serial, 17 MIDI port, 19 App focus ...)
	int port = -1;                   // source port / device index where it applies
	std::vector<unsigned char> data; // MIDI or serial bytes
	std::string text;                // timer name, key name, preset/project/app/port name ...
	int value = 0, value2 = 0;       // e.g. key down/up, preset index, port state
};
void injectEvent(const Event &e);    // runtime.cpp: queue an incoming event; any thread, no lock needed

// Per action type (actions.cpp).
bool actionMatches(const Action &a, const Event &e, Vars &vars);   // incoming action matches e; captures values into vars
void actionExecute(const Action &a, Vars &vars);                   // perform an outgoing action (its delay already waited)

// Rules (rules.cpp): runs the translator's rules; returns one of these.
enum RuleResult { rulesDone = 0, rulesExecute = 1, rulesSkipOutgoing = 2 };
int runRules(const Translator &t, Vars &vars, int presetIndex, int translatorIndex);

// Timers (runtime.cpp): outgoing timer actions start/kill named timers; firing injects type 4 events.
void startTimer(const std::string &name, int initialDelayMs, int repeatDelayMs, int repetitions);
void killTimer(const std::string &name);   // "*" kills all

// Event values injected by the runtime (runtime.cpp); actionMatches reads them:
//   4 Timer:   text = timer name
//   5 Preset:  value = preset index, value2 = 1 activated / 0 deactivated, text = preset name
//   6 Project: value = MTAProjectJNI.Type code (2 project opened at start, 3 closed, 0 processing disabled, 1 enabled)
// Preset switching (runtime.cpp): changes the preset's state, injects the type 5 event, refreshes the GUI row.
void setPresetActive(int p, bool active);
void switchToPreset(int p);          // activate p, deactivate all others except "always active" (ignored) ones
void stepPreset(int direction);      // +1 next / -1 previous preset, skipping "always active" ones; switches to it
int processingPreset();              // preset / translator whose action is being matched or executed, -1 outside
int processingTranslator();
int eventSerial();                   // number of the incoming event being processed (v3 of log lines 7/8/9)
void showEvent(int flags);           // light event monitor LEDs: OR of TEventShows flags (GUI event 5)
void resetVariables();               // rules.cpp: all global variables to 0 (project start)
void midiThru(int port, const std::vector<unsigned char> &bytes);   // midi.cpp: pass an incoming message to the ports routed from port (not called when a translator swallowed it)

// MIDI (midi.cpp / stubs/midi.cpp): port = output port index or -1 for the action's/preset's/project's default.
void sendMidi(int port, const std::vector<unsigned char> &bytes);
int midiPortIndex(const std::string &nameOrAlias, bool input);     // -1 if unknown
// Port index = index into MTHighLevel.getDeviceList(input) (stable for the session; log events 10/11 v0).
// sendMidi(-1, …) sends to the ports of processingPreset()/processingTranslator()'s outgoing action
// (project default ports outside processing). midi.cpp owns Action::params key "MidiPorts" (the
// action's own port list): keep it when a MIDI action is replaced on the same side.
bool midiPortSelected(int p, int t, bool input, int port);   // port is one of the translator's ports: its action's, else its preset's defaults, else the project's
std::string midiNoteName(int note);                          // e.g. "C4" (follows the middle C setting)
bool midiAliasesToQuery();         // ProjectJNI.hasProjectUnassignedAliasesToBeQueried: a used alias has no port and may ask for one
bool midiActionPortsSet();         // ProjectJNI.hasProjectMIDIActionsPortsSet: every MIDI action has ports
bool midiPendingVirtualPorts();    // ProjectJNI.hasPendingVirtualPorts / addPendingVirtualPorts
bool addMidiPendingVirtualPorts();
void captureMidi(int port, const std::vector<unsigned char> &bytes);   // actions.cpp: MIDI capture (event 25) while capturing

// Host output (stubs/x11.cpp): keystrokes and mouse through XTest.
void sendKey(int keyCode, bool down);                               // Java VK code
void sendText(const std::string &text);
void sendMouse(int type, int x, int y, int button, int wheel);      // TTransMouseAction.Type ordinal semantics
// sendMouse: 0 move by (x,y), 1 move to (x,y) on the global desktop, 2 click, 3 down, 4 up (button =
// TTransMouseAction button index 0 left, 1 right, 2 middle, 3..5 #4..#6; x or y < 0 = pointer stays),
// 5 vertical wheel, 6 horizontal wheel (wheel = delta; 120 per notch, smaller non-zero values one notch).
// Incoming keystrokes (stubs/x11.cpp): each key press/release on the display (not the program's own
// output). While keyCaptureHook is set it gets them; otherwise, unless keyInSuppressed(), they go to
// injectEvent as Event{type 2, value = Java VK code, value2 = 1 down / 0 up, port = modifiers held
// (TTransKeyAction modFlags bits 0x08 Shift, 0x10 Ctrl, 0x20 Alt, 0x40 Win), text = typed character}.
extern void (*keyCaptureHook)(int keyCode, bool down, int modFlags);
// Pointer (stubs/x11.cpp); all false/"" without a display. buttons: bit 0 left, 1 middle, 2 right.
bool pointerState(int &x, int &y, int &buttons, int &screenWidth, int &screenHeight);
// Grabs the pointer until a left click (kind 1, capture ends), a cancel by Escape or another button
// (kind 2, ends) or ungrabPointer(); kind 0 reports moves. onEvent runs on a host thread.
bool grabPointer(void (*onEvent)(int kind, int x, int y));
void ungrabPointer();
std::string windowAt(int x, int y, int &width, int &height);   // title of the top-level window there
bool findWindow(const std::string &title, int &width, int &height);
bool keyRepeat(int &delayMs, int &ratePerSecond);   // the display's key auto-repeat; false without one

// Tablet stand-in (stubs/tablet.cpp): the host's tablets, their pens and a pen's state now.
struct PenState {
	double x = 0, y = 0;             // 0..1 over the screen, y downwards
	double pressure = 0;             // 0..1
	bool tipDown = false;
	int buttons = 0;                 // side buttons: bit 0 = button 1
};
int tabletDeviceCount();
std::string tabletDeviceName(int tablet);
std::vector<std::string> tabletPenNames(int tablet);
bool readPen(int tablet, int pen, PenState &state);   // false when the pen is out of range
// Tablet actions (tablet.cpp), for actionMatches/actionExecute of type 12. Incoming tablet input comes
// as Event{type 12, port = mapped tablet index, value = TTransTabletAction.ActionType ordinal,
// value2 = pen in / button down, data = tablet.cpp's pen record}.
bool tabletMatches(const Action &a, const Event &e, Vars &vars);
void tabletExecute(const Action &a, Vars &vars);

// Action display texts (actions.cpp): the type's own text of an action, e.g. "Note On ch 1 ...";
// mt::actionText adds the description.
std::string actionDisplayText(const Action &a);
// captureMidi is called by midi.cpp for every MIDI message received (before injectEvent), so that
// actions.cpp also sees multi-message sequences (14-bit CC, (N)RPN, bank) and raw MIDI sequences.
int convertProjectToSimpleMidi();    // actions.cpp: raw MIDI actions that have a simple form become simple; returns the count
// MIDI port and router actions (midi.cpp); aliases by their MIDI.nGetAlias index.
std::string midiAliasName(int aliasIndex);         // "" if none
int midiAliasIndex(const std::string &name);       // -1 if none
void midiPortAction(int typeOut, int aliasIndex, const std::string &assignTo);   // MTAMIDIPortJNI$TypeOut: 0 assign to device assignTo, 1 unassign, 2 restart
void midiRouteAction(int typeOut, int srcAlias, int dstAlias);                   // MTAMIDIRouterJNI$TypeOut: 0 add, 1 remove, 2 enable, 3 disable
//   17 MIDI port (midi.cpp injects): text = alias name, value = MTAMIDIPortJNI$TypeIn code (0 plugged in, 1 unplugged, 2 opened, 3 closed, 4 open error)
// Serial ports (devices.cpp / stubs/serial.cpp); devices by their Device handle (DeviceManager).
long long serialDevice(const std::string &name);    // handle of the serial port alias or port of that name, 0 if none
std::string serialDeviceName(long long device);     // "" if no such device
std::string serialPortOf(long long device);         // name of the port a device (alias or port) stands for, "" if none
void serialWrite(long long device, const std::vector<unsigned char> &bytes);
std::vector<std::string> serialMidiPorts();         // open ports ticked "Use this Serial Port as MIDI device": midi.cpp lists them as MIDI ports (in and out) of their name
void captureSerial(const std::string &port, const std::vector<unsigned char> &bytes);   // actions.cpp: stubs/serial.cpp calls it for every chunk received
//   14 Serial (stubs/serial.cpp injects): text = port name, data = bytes received
// MIDI host (stubs/midi.cpp): the system's MIDI ports by name. midi.cpp keeps every present port open.
std::vector<std::string> hostMidiPorts(bool input);
bool hostMidiOpen(const std::string &port, bool input);     // false = open error
void hostMidiClose(const std::string &port, bool input);
void hostMidiSend(const std::string &port, const std::vector<unsigned char> &bytes);
std::string hostMidiManufacturer(const std::string &port);
void hostSetVirtualPorts(const std::vector<std::string> &names);   // the program's virtual ports (each an input and an output)
void midiReceived(const std::string &port, const std::vector<unsigned char> &bytes);   // midi.cpp; the host calls it on its own thread (ignored unless an open input)
void scanMidiPorts();                                                                   // midi.cpp: re-reads the ports (a serial port became a MIDI device or no longer is)
// Serial host (stubs/serial.cpp): ports by name; received data go to captureSerial, injectEvent and midiReceived (open ports only).
std::vector<std::string> hostSerialPorts();
bool hostSerialOpen(const std::string &port);
void hostSerialClose(const std::string &port);
void hostSerialWrite(const std::string &port, const std::vector<unsigned char> &bytes);
bool hostSerialConfigure(const std::string &port, int baudRate, int dataBits, int parity, int stopBits);   // SerialPortDevice codes
//   19 App focus: text = application name, value = 0 activated / 1 deactivated
// Screens (screens.cpp): outgoing screen actions (type 13), for actionExecute / actionDisplayText.
bool screenActionExecute(const Action &a, Vars &v);   // false if a is not a screen action
std::string screenActionText(const Action &a);
void screensReload();   // call after the project was replaced (ProjectJNI.openProject/closeProject): the GUI re-reads the screens
bool screenControlContains(int screen, int control, double x, double y); // (x, y): 0..1 over the screen, y downwards

} // namespace mt
