// Rules of a translator: parser, printer, error texts, labels/gotos, variables and evaluation,
// with the JNI exports of RulesJNI, VarOrNumber and the rule natives of MTHighLevel.
// A rule is stored as its display text, one line per rule (Translator::rules). Syntax:
//   pp = 64            qq = pp + 1  (+ - * / | & ^ % << >>)
//   goto "x"           Label "x"          Log "value %pp%"        // comment
//   skip next rule     skip next 2 rules
//   exit rules, execute Outgoing Action   exit rules, skip Outgoing Action
//   if pp == 1 then <any of the above but Label and comment>   (<= == != >= < >)
// Numbers are decimal or 0x hex.
#include "core.h"
#include "runtime.h"

#include <algorithm>
#include <cctype>
#include <cstring>

using namespace mt;

namespace {

const char *const localNames[] = {"pp", "qq", "rr", "ss", "tt", "uu", "vv", "ww", "xx", "yy", "zz", "oo"};
const int localCount = 12;
const char globalFirst[] = "ghijklmn";
const char globalSecond[] = "0123456789abcdefghijklmnopqrstuvwxyz";
const int globalCount = 8 * 36;
int globals[globalCount];

// Rule$Operation ordinals and Rule$Comparator ordinals
enum { opAssign = 0, opSHR = 10, opGoto, opLabel, opComment, opError, opLog, opSkip1, opSkip2, opExit, opExitSkip };
const char *const operators[] = {"=", "+", "-", "*", "/", "|", "&", "^", "%", "<<", ">>"};
const char *const comparators[] = {"<=", "==", "!=", ">=", "<", ">"};
const int cmpNone = 6;

struct Operand {
	bool isVar = false;
	int value = 0;
};

struct Rule {
	int op = opComment, cmp = cmpNone;
	Operand o[3], c[3];
	std::string label, error;   // label: jump label, log text, or the raw line of a comment/error
};

std::string lower(std::string s)
{
	for (auto &ch : s)
		ch = char(tolower((unsigned char)ch));
	return s;
}

struct Parser {
	std::vector<std::string> tok;   // words, operators, and strings (starting with '"')
	size_t k = 0;
	std::string error;

	bool fail(const std::string &e)
	{
		if (error.empty())
			error = e;
		return false;
	}
	std::string next() const { return k < tok.size() ? tok[k] : ""; }
	bool is(const char *w)
	{
		if (k < tok.size() && lower(tok[k]) == w)
			return ++k, true;
		return false;
	}
	bool need(const char *w) { return is(w) || fail(std::string("expected '") + w + "'" + found()); }
	std::string found() const { return k < tok.size() ? " instead of '" + tok[k] + "'" : " at the end"; }

	bool operand(Operand &o)
	{
		bool neg = is("-");
		std::string w = next();
		if (w.empty() || !isalnum((unsigned char)w[0]))
			return fail("number or variable expected" + found());
		k++;
		if (!neg && (o.value = variableIndex(w)) >= 0)
			return o.isVar = true;
		o.isVar = false;
		if (!parseNumber((neg ? "-" : "") + w, o.value))
			return fail("'" + w + "' is neither number nor variable");
		return true;
	}
	bool text(std::string &s)
	{
		if (next().empty() || next()[0] != '"')
			return fail("expected a text in quotes" + found());
		s = tok[k++].substr(1);
		return true;
	}
	bool action(Rule &r, bool conditional)
	{
		if (is("goto"))
			return r.op = opGoto, text(r.label);
		if (!conditional && is("label"))
			return r.op = opLabel, text(r.label);
		if (is("log"))
			return r.op = opLog, text(r.label);
		if (is("skip")) {
			if (!need("next"))
				return false;
			if (is("2"))
				return r.op = opSkip2, need("rules");
			return r.op = opSkip1, need("rule");
		}
		if (is("exit")) {
			if (!need("rules") || !need(","))
				return false;
			if (is("execute"))
				r.op = opExit;
			else if (is("skip"))
				r.op = opExitSkip;
			else
				return fail("expected 'execute' or 'skip'" + found());
			return need("outgoing") && need("action");
		}
		if (!operand(r.o[0]))
			return false;
		if (!r.o[0].isVar)
			return fail("the left side of an assignment must be a variable");
		if (!need("=") || !operand(r.o[1]))
			return false;
		r.op = opAssign;
		for (int i = 1; i <= opSHR; i++)
			if (is(operators[i]))
				return r.op = i, operand(r.o[2]);
		return true;
	}
};

Rule parse(std::string line)
{
	if (!line.empty() && line.back() == '\r')
		line.pop_back();
	Rule r;
	r.label = line;
	size_t i = line.find_first_not_of(" \t");
	if (i == std::string::npos || line.compare(i, 2, "//") == 0)
		return r;   // comment (or empty line)
	Parser p;
	while (i < line.size()) {
		char ch = line[i];
		if (isspace((unsigned char)ch)) {
			i++;
		} else if (ch == '"') {   // a text runs to the last quote: texts always end the rule
			size_t e = line.rfind('"');
			if (e == i) {
				p.fail("missing closing quote");
				break;
			}
			p.tok.push_back(line.substr(i, e - i));
			i = e + 1;
		} else if (isalnum((unsigned char)ch) || ch == '_') {
			size_t e = i;
			while (e < line.size() && (isalnum((unsigned char)line[e]) || line[e] == '_'))
				e++;
			p.tok.push_back(line.substr(i, e - i));
			i = e;
		} else {
			std::string two = line.substr(i, 2);
			size_t n = two == "<<" || two == ">>" || two == "<=" || two == ">=" || two == "==" || two == "!=" ? 2 : 1;
			p.tok.push_back(line.substr(i, n));
			i += n;
		}
	}
	Rule x;
	bool ok = p.error.empty();
	if (ok && p.is("if")) {
		ok = p.operand(x.c[0]);
		if (ok) {
			x.cmp = -1;
			for (int c = 0; c < cmpNone && x.cmp < 0; c++)
				if (p.is(comparators[c]))
					x.cmp = c;
			if (x.cmp < 0 && p.is("="))
				x.cmp = 1;
			ok = x.cmp >= 0 ? p.operand(x.c[1]) && p.need("then") : p.fail("comparison expected" + p.found());
		}
		ok = ok && p.action(x, true);
	} else if (ok) {
		ok = p.action(x, false);
	}
	if (ok && p.k < p.tok.size())
		ok = p.fail("unexpected '" + p.tok[p.k] + "'");
	if (ok)
		return x;
	r.op = opError;
	r.error = p.error;
	return r;
}

std::string operandText(const Operand &o) { return o.isVar ? variableName(o.value) : std::to_string(o.value); }

std::string print(const Rule &r)
{
	if (r.op == opComment || r.op == opError)
		return r.label;
	std::string s = r.cmp == cmpNone ? "" : "if " + operandText(r.c[0]) + " " + comparators[r.cmp] + " " + operandText(r.c[1]) + " then ";
	switch (r.op) {
	case opGoto: return s + "goto \"" + r.label + "\"";
	case opLabel: return s + "Label \"" + r.label + "\"";
	case opLog: return s + "Log \"" + r.label + "\"";
	case opSkip1: return s + "skip next rule";
	case opSkip2: return s + "skip next 2 rules";
	case opExit: return s + "exit rules, execute Outgoing Action";
	case opExitSkip: return s + "exit rules, skip Outgoing Action";
	}
	s += operandText(r.o[0]) + " = " + operandText(r.o[1]);
	if (r.op > opAssign && r.op <= opSHR)
		s += std::string(" ") + operators[r.op] + " " + operandText(r.o[2]);
	return s;
}

std::string normalize(const std::string &line) { return print(parse(line)); }

// Stores rule r of translator (p,t), adding empty lines up to it.
void store(int p, int t, int r, const Rule &x)
{
	Translator *tr = translatorAt(p, t);
	if (!tr || r < 0)
		return;
	if (r >= (int)tr->rules.size())
		tr->rules.resize(r + 1);
	tr->rules[r] = print(x);
	changed();
}

const std::string *ruleLine(int p, int t, int r)
{
	Translator *tr = translatorAt(p, t);
	return tr && r >= 0 && r < (int)tr->rules.size() ? &tr->rules[r] : nullptr;
}

Operand operand(bool isVar, int value)
{
	Operand o;
	o.isVar = isVar;
	o.value = value;
	return o;
}

void populate(JNIEnv *env, jobject rule, const Rule &r)
{
	jclass c = env->GetObjectClass(rule);
	env->CallVoidMethod(rule, env->GetMethodID(c, "callbackSetOperation", "(I)V"), r.op);
	env->CallVoidMethod(rule, env->GetMethodID(c, "callbackSetOperands", "(ZIZIZI)V"), r.o[0].isVar, r.o[0].value,
	                    r.o[1].isVar, r.o[1].value, r.o[2].isVar, r.o[2].value);
	jstring l = toJava(env, r.label), e = toJava(env, r.error);
	env->CallVoidMethod(rule, env->GetMethodID(c, "callbackSetLabel", "(Ljava/lang/String;Ljava/lang/String;)V"), l, e);
	env->CallVoidMethod(rule, env->GetMethodID(c, "callbackSetComparator", "(I)V"), r.cmp);
	env->CallVoidMethod(rule, env->GetMethodID(c, "callbackSetComparands", "(ZIZIZI)V"), r.c[0].isVar, r.c[0].value,
	                    r.c[1].isVar, r.c[1].value, r.c[2].isVar, r.c[2].value);
}

int value(const Vars &v, const Operand &o) { return o.isVar ? getVariable(v, o.value) : o.value; }

int calculate(int op, int a, int b)
{
	unsigned ua = unsigned(a), ub = unsigned(b);
	switch (op) {
	case 1: return int(ua + ub);
	case 2: return int(ua - ub);
	case 3: return int(ua * ub);
	case 4: return b ? a / b : 0;
	case 5: return a | b;
	case 6: return a & b;
	case 7: return a ^ b;
	case 8: return b ? a % b : 0;
	case 9: return int(ua << (b & 31));
	case 10: return a >> (b & 31);
	}
	return a;   // assignment
}

bool compare(int cmp, int a, int b)
{
	switch (cmp) {
	case 0: return a <= b;
	case 1: return a == b;
	case 2: return a != b;
	case 3: return a >= b;
	case 4: return a < b;
	case 5: return a > b;
	}
	return true;
}

// Log text with %xx% replaced by the value of variable xx.
std::string expand(const std::string &s, const Vars &v)
{
	std::string out;
	for (size_t i = 0; i < s.size(); i++) {
		int idx;
		if (s[i] == '%' && i + 3 < s.size() && s[i + 3] == '%' && (idx = variableIndex(s.substr(i + 1, 2))) >= 0) {
			out += std::to_string(getVariable(v, idx));
			i += 3;
		} else {
			out += s[i];
		}
	}
	return out;
}

} // namespace

namespace mt {

int variableIndex(const std::string &name)
{
	std::string n = lower(name);
	if (n.size() != 2)
		return -1;
	for (int i = 0; i < localCount; i++)
		if (n == localNames[i])
			return i;
	const char *f = strchr(globalFirst, n[0]), *s = strchr(globalSecond, n[1]);
	return n[0] && n[1] && f && s ? localCount + int(f - globalFirst) * 36 + int(s - globalSecond) : -1;
}

std::string variableName(int index)
{
	if (index < 0 || index >= localCount + globalCount)
		return "";
	if (index < localCount)
		return localNames[index];
	index -= localCount;
	return {globalFirst[index / 36], globalSecond[index % 36]};
}

bool parseNumber(const std::string &s, int &value)
{
	size_t i = 0;
	bool neg = !s.empty() && s[0] == '-';
	if (!s.empty() && (s[0] == '-' || s[0] == '+'))
		i++;
	int base = 10;
	if (s.size() > i + 2 && s[i] == '0' && (s[i + 1] == 'x' || s[i + 1] == 'X'))
		base = 16, i += 2;
	if (i >= s.size())
		return false;
	long long n = 0;
	for (; i < s.size(); i++) {
		int ch = tolower((unsigned char)s[i]);
		int d = isdigit(ch) ? ch - '0' : base == 16 && isxdigit(ch) ? ch - 'a' + 10 : -1;
		if (d < 0 || (n = n * base + d) > 0xFFFFFFFFLL)
			return false;
	}
	value = int(unsigned(neg ? -n : n));
	return true;
}

int getVariable(const Vars &v, int index)
{
	if (index >= localCount)
		return index < localCount + globalCount ? globals[index - localCount] : 0;
	auto it = v.local.find(index);
	return it == v.local.end() ? 0 : it->second;
}

void setVariable(Vars &v, int index, int value)
{
	if (index >= localCount && index < localCount + globalCount)
		globals[index - localCount] = value;
	else if (index >= 0 && index < localCount)
		v.local[index] = value;
}

int runRules(const Translator &t, Vars &vars, int presetIndex, int translatorIndex)
{
	std::vector<Rule> rules;
	for (auto &line : t.rules)
		rules.push_back(parse(line));
	int steps = 0;
	for (size_t i = 0; i < rules.size(); i++) {
		const Rule &r = rules[i];
		if (r.op == opComment || r.op == opError || r.op == opLabel)
			continue;
		if (r.cmp != cmpNone && !compare(r.cmp, value(vars, r.c[0]), value(vars, r.c[1])))
			continue;
		if (++steps > 100000) {
			postEvent(9, "rules stopped: too many steps (endless loop?)", int(i), presetIndex, translatorIndex, eventSerial());
			return rulesDone;
		}
		switch (r.op) {
		case opGoto: {
			size_t j = 0;
			while (j < rules.size() && !(rules[j].op == opLabel && rules[j].label == r.label))
				j++;
			if (j == rules.size()) {
				postEvent(9, "goto: label \"" + r.label + "\" not found", int(i), presetIndex, translatorIndex, eventSerial());
				return rulesDone;
			}
			i = j;
			break;
		}
		case opLog: postEvent(9, expand(r.label, vars), int(i), presetIndex, translatorIndex, eventSerial()); break;
		case opSkip1: i += 1; break;
		case opSkip2: i += 2; break;
		case opExit: return rulesExecute;
		case opExitSkip: return rulesSkipOutgoing;
		default: setVariable(vars, r.o[0].value, calculate(r.op, value(vars, r.o[1]), value(vars, r.o[2])));
		}
	}
	return rulesDone;
}

void resetVariables()
{
	std::fill(std::begin(globals), std::end(globals), 0);
}

} // namespace mt

#define JNI(ret, cls, name) extern "C" JNIEXPORT ret JNICALL Java_com_selrimex_mt_jni_##cls##_##name

// RulesJNI

JNI(jstring, RulesJNI, getRuleDisplayText)(JNIEnv *env, jclass, jint p, jint t, jint r) {
	MT_LOCK;
	const std::string *s = ruleLine(p, t, r);
	return s ? toJava(env, *s) : nullptr;
}

JNI(jstring, RulesJNI, getRuleErrorText)(JNIEnv *env, jclass, jint p, jint t, jint r) {
	MT_LOCK;
	const std::string *s = ruleLine(p, t, r);
	return toJava(env, s ? parse(*s).error : "");
}

JNI(jint, RulesJNI, getRuleCount)(JNIEnv *, jclass, jint p, jint t) {
	MT_LOCK;
	Translator *tr = translatorAt(p, t);
	return tr ? jint(tr->rules.size()) : 0;
}

// Inserts a new rule of operation op at r; the caller passes its "conditional" flag as the 4th argument.
JNI(jboolean, RulesJNI, addRule)(JNIEnv *, jclass, jint p, jint t, jint r, jboolean conditional, jint op) {
	MT_LOCK;
	Translator *tr = translatorAt(p, t);
	if (!tr || r < 0)
		return false;
	Rule x;
	x.op = op < 0 || op > opExitSkip || op == opError || (conditional && (op == opLabel || op == opComment)) ? opAssign : op;
	x.o[0] = operand(true, 0);
	x.o[2] = operand(false, 1);
	if (x.op > opAssign && x.op <= opSHR)
		x.o[1] = operand(true, 0);
	if (x.op == opComment)
		x.label = "// ";
	if (conditional)
		x.cmp = 1, x.c[0] = operand(true, 0);
	if (r > (int)tr->rules.size())
		tr->rules.resize(r);
	tr->rules.insert(tr->rules.begin() + r, print(x));
	changed();
	return true;
}

JNI(jobjectArray, RulesJNI, parseCode)(JNIEnv *env, jclass, jint p, jint t, jstring code) {
	MT_LOCK;
	Translator *tr = translatorAt(p, t);
	if (!tr) {
		throwJava(env, "java/lang/Exception", "no translator selected");
		return nullptr;
	}
	std::string s = toString(env, code), err;
	std::vector<std::string> lines;
	for (size_t a = 0; a <= s.size();) {
		size_t e = s.find('\n', a);
		if (e == std::string::npos)
			e = s.size();
		lines.push_back(normalize(s.substr(a, e - a)));
		a = e + 1;
	}
	while (!lines.empty() && lines.back().find_first_not_of(" \t") == std::string::npos)
		lines.pop_back();
	tr->rules = lines;
	changed();
	for (size_t i = 0; i < lines.size() && err.empty(); i++)
		if (!(err = parse(lines[i]).error).empty())
			err = "Rule " + std::to_string(i + 1) + ": " + err;
	if (!err.empty()) {
		throwJava(env, "java/lang/Exception", err);
		return nullptr;
	}
	return toJavaArray(env, lines);
}

JNI(void, RulesJNI, parseLine)(JNIEnv *env, jclass, jint p, jint t, jint r, jstring code) {
	MT_LOCK;
	store(p, t, r, parse(toString(env, code)));
}

JNI(jboolean, RulesJNI, nPopulateRule)(JNIEnv *env, jclass, jobject rule, jint p, jint t, jint r) {
	MT_LOCK;
	const std::string *s = ruleLine(p, t, r);
	if (!s)
		return false;
	populate(env, rule, parse(*s));
	return true;
}

JNI(jboolean, RulesJNI, nParseRule)(JNIEnv *env, jclass, jobject rule, jstring text) {
	populate(env, rule, parse(toString(env, text)));
	return true;
}

JNI(jboolean, RulesJNI, isErronous)(JNIEnv *, jclass, jint p, jint t, jint r) {
	MT_LOCK;
	const std::string *s = ruleLine(p, t, r);
	return s && parse(*s).op == opError;
}

// VarOrNumber

JNI(jint, VarOrNumber, nParseNumber)(JNIEnv *env, jclass, jstring number) {
	std::string s = toString(env, number);
	int v = 0;
	if (!parseNumber(s, v))
		throwJava(env, "java/lang/IllegalArgumentException", "not a number: " + s);
	return v;
}

JNI(jint, VarOrNumber, nGetVariableIndex)(JNIEnv *env, jclass, jstring name) {
	return variableIndex(toString(env, name));
}

JNI(jstring, VarOrNumber, nGetVariableFromIndex)(JNIEnv *env, jclass, jint index) {
	return toJava(env, variableName(index));
}

// MTHighLevel: rules of translator (p,t), rule r

JNI(jobjectArray, MTHighLevel, getRules)(JNIEnv *env, jclass, jint p, jint t) {
	MT_LOCK;
	Translator *tr = translatorAt(p, t);
	return toJavaArray(env, tr ? tr->rules : std::vector<std::string>());
}

JNI(jobjectArray, MTHighLevel, getGoTos)(JNIEnv *env, jclass, jint p, jint t) {
	MT_LOCK;
	std::vector<std::string> v;
	if (Translator *tr = translatorAt(p, t))
		for (auto &line : tr->rules) {
			Rule r = parse(line);
			if ((r.op == opGoto || r.op == opLabel) && !r.label.empty() && std::find(v.begin(), v.end(), r.label) == v.end())
				v.push_back(r.label);
		}
	return toJavaArray(env, v);
}

JNI(void, MTHighLevel, setRuleAssigment)(JNIEnv *, jclass, jint p, jint t, jint r, jboolean v1, jint o1, jboolean v2, jint o2) {
	MT_LOCK;
	Rule x;
	x.op = opAssign;
	x.o[0] = operand(v1, o1);
	x.o[1] = operand(v2, o2);
	store(p, t, r, x);
}

JNI(void, MTHighLevel, setRuleExpression)(JNIEnv *, jclass, jint p, jint t, jint r, jboolean v1, jint o1, jboolean v2, jint o2,
                                          jboolean v3, jint o3, jint op) {
	MT_LOCK;
	Rule x;
	x.op = op > opAssign && op <= opSHR ? op : opAssign;
	x.o[0] = operand(v1, o1);
	x.o[1] = operand(v2, o2);
	x.o[2] = operand(v3, o3);
	store(p, t, r, x);
}

namespace {
void setSimple(JNIEnv *env, jint p, jint t, jint r, int op, jstring label)
{
	MT_LOCK;
	Rule x;
	x.op = op;
	x.label = label ? toString(env, label) : "";
	store(p, t, r, x);
}
} // namespace

JNI(void, MTHighLevel, setRuleJump)(JNIEnv *env, jclass, jint p, jint t, jint r, jstring label) { setSimple(env, p, t, r, opGoto, label); }
JNI(void, MTHighLevel, setRuleLabel)(JNIEnv *env, jclass, jint p, jint t, jint r, jstring label) { setSimple(env, p, t, r, opLabel, label); }
JNI(void, MTHighLevel, setRuleLog)(JNIEnv *env, jclass, jint p, jint t, jint r, jstring text) { setSimple(env, p, t, r, opLog, text); }
JNI(void, MTHighLevel, setRuleExitAndExecute)(JNIEnv *env, jclass, jint p, jint t, jint r) { setSimple(env, p, t, r, opExit, nullptr); }
JNI(void, MTHighLevel, setRuleExitAndIgnore)(JNIEnv *env, jclass, jint p, jint t, jint r) { setSimple(env, p, t, r, opExitSkip, nullptr); }

JNI(void, MTHighLevel, setRuleConditional)(JNIEnv *env, jclass, jint p, jint t, jint r, jint cmp, jint op, jboolean cv1, jint c1,
                                           jboolean cv2, jint c2, jboolean v1, jint o1, jboolean v2, jint o2, jboolean v3, jint o3,
                                           jstring label) {
	MT_LOCK;
	Rule x;
	x.op = op >= 0 && op <= opExitSkip && op != opLabel && op != opComment && op != opError ? op : opAssign;
	x.cmp = cmp >= 0 && cmp < cmpNone ? cmp : cmpNone;
	x.c[0] = operand(cv1, c1);
	x.c[1] = operand(cv2, c2);
	x.o[0] = operand(v1, o1);
	x.o[1] = operand(v2, o2);
	x.o[2] = operand(v3, o3);
	x.label = toString(env, label);
	store(p, t, r, x);
}

JNI(void, MTHighLevel, deleteRule)(JNIEnv *, jclass, jint p, jint t, jint r) {
	MT_LOCK;
	Translator *tr = translatorAt(p, t);
	if (tr && r >= 0 && r < (int)tr->rules.size()) {
		tr->rules.erase(tr->rules.begin() + r);
		changed();
	}
}

JNI(void, MTHighLevel, moveRule)(JNIEnv *, jclass, jint p, jint t, jint r, jboolean up) {
	MT_LOCK;
	Translator *tr = translatorAt(p, t);
	int to = up ? r - 1 : r + 1;
	if (tr && r >= 0 && to >= 0 && r < (int)tr->rules.size() && to < (int)tr->rules.size()) {
		std::swap(tr->rules[r], tr->rules[to]);
		changed();
	}
}

JNI(void, MTHighLevel, setRuleDescription)(JNIEnv *env, jclass, jint p, jint t, jstring s) {
	MT_LOCK;
	if (Translator *tr = translatorAt(p, t)) {
		tr->ruleDescription = toString(env, s);
		changed();
	}
}

JNI(jstring, MTHighLevel, getRuleDescription)(JNIEnv *env, jclass, jint p, jint t) {
	MT_LOCK;
	Translator *tr = translatorAt(p, t);
	return toJava(env, tr ? tr->ruleDescription : "");
}

JNI(jobjectArray, MTHighLevel, nGetAllVariableNames)(JNIEnv *env, jclass) {
	std::vector<std::string> v;
	for (int i = 0; i < localCount + globalCount; i++)
		v.push_back(variableName(i));
	return toJavaArray(env, v);
}

// The variable dump of the log window (called with true,true): the non-zero globals as name=value.
JNI(jobjectArray, MTHighLevel, getVariableValues)(JNIEnv *env, jclass, jboolean, jboolean) {
	MT_LOCK;
	std::vector<std::string> v;
	for (int i = 0; i < globalCount; i++)
		if (globals[i])
			v.push_back(variableName(localCount + i) + "=" + std::to_string(globals[i]));
	return toJavaArray(env, v);
}
