// Helpers shared by the action files (actions.cpp, actions_midi.cpp, actions_key.cpp).
// Each action keeps its data as text in Action::params; values that may be a variable are kept as
// their VarOrNumber text ("64", "pp"; "" = not given).
#pragma once
#include "core.h"
#include "runtime.h"

#define JNI(ret, cls, name) extern "C" JNIEXPORT ret JNICALL Java_com_selrimex_mt_jni_##cls##_##name

namespace mt {

std::string param(const Action &a, const char *key);               // "" if not set
int intParam(const Action &a, const char *key, int def = 0);
std::string vonText(bool isVar, int value);                        // VarOrNumber text of (isVar, value)
bool vonParse(const std::string &text, bool &isVar, int &value);   // false for "" or neither number nor variable
int vonValue(const std::string &text, const Vars &vars, int def);  // number, or the variable's value
std::string expandVars(const std::string &s, const Vars &vars);    // %pp%, %d pp%, %05d pp%, %X pp%, %c pp% ...
bool isIncoming(const Action &a);                                  // the action is a translator's trigger
std::string quoted(const std::string &s);

// actions_midi.cpp
bool midiMatches(const Action &a, const Event &e, Vars &vars);
void midiExecute(const Action &a, Vars &vars);
std::string midiText(const Action &a);
// actions_key.cpp
bool keyMatches(const Action &a, const Event &e);
void keyExecute(const Action &a, Vars &vars);
std::string keyText(const Action &a);
void mouseExecute(const Action &a, Vars &vars);
std::string mouseText(const Action &a);

} // namespace mt
