// The settings store (group -> key -> text) behind AppSettings, and its file: plain text,
// "[group]" lines followed by "key=value" lines; backslash, CR and LF in values are escaped.
// A string list is one value whose items are separated by LF.
#include "core.h"
#include <cstdlib>
#include <filesystem>
#include <fstream>
#include <map>

namespace {

std::map<std::string, std::map<std::string, std::string>> store;

std::string escape(const std::string &s)
{
	std::string r;
	for (char c : s)
		r += c == '\\' ? "\\\\" : c == '\n' ? "\\n" : c == '\r' ? "\\r" : std::string(1, c);
	return r;
}

std::string unescape(const std::string &s)
{
	std::string r;
	for (size_t i = 0; i < s.size(); i++) {
		if (s[i] == '\\' && i + 1 < s.size()) {
			char c = s[++i];
			r += c == 'n' ? '\n' : c == 'r' ? '\r' : c;
		} else
			r += s[i];
	}
	return r;
}

} // namespace

namespace mt {

std::string settingsDir()
{
	const char *xdg = getenv("XDG_CONFIG_HOME"), *home = getenv("HOME");
	return (xdg && *xdg ? std::string(xdg) : std::string(home ? home : "") + "/.config") + "/" + appBaseName();
}

std::string settingsFile() { return settingsDir() + "/settings.bmts"; }

bool hasSetting(const std::string &group, const std::string &key)
{
	MT_LOCK;
	auto g = store.find(group);
	return g != store.end() && g->second.count(key);
}

std::string getSetting(const std::string &group, const std::string &key, const std::string &def)
{
	MT_LOCK;
	return hasSetting(group, key) ? store[group][key] : def;
}

void setSetting(const std::string &group, const std::string &key, const std::string &value)
{
	MT_LOCK;
	store[group][key] = value;
}

bool loadSettingsFile(const std::string &file)
{
	MT_LOCK;
	std::ifstream in(file);
	if (!in)
		return false;
	store.clear();
	std::string line, group;
	while (std::getline(in, line)) {
		if (!line.empty() && line.back() == '\r')
			line.pop_back();
		size_t eq = line.find('=');
		if (line.size() > 1 && line[0] == '[' && line.back() == ']')
			group = line.substr(1, line.size() - 2);
		else if (eq != std::string::npos)
			store[group][line.substr(0, eq)] = unescape(line.substr(eq + 1));
	}
	return true;
}

bool saveSettingsFile(const std::string &file)
{
	MT_LOCK;
	std::error_code error;
	std::filesystem::create_directories(std::filesystem::path(file).parent_path(), error);
	std::ofstream out(file);
	for (auto &g : store) {
		out << '[' << g.first << "]\n";
		for (auto &kv : g.second)
			out << kv.first << '=' << escape(kv.second) << '\n';
	}
	out.close();
	return !out.fail();
}

} // namespace mt

#define AS(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_selrimex_mt_jni_AppSettings_##name

AS(jboolean, hasValue)(JNIEnv *env, jclass, jstring group, jstring key)
{
	return mt::hasSetting(mt::toString(env, group), mt::toString(env, key));
}

AS(jstring, getString)(JNIEnv *env, jclass, jstring group, jstring key, jstring def)
{
	std::string g = mt::toString(env, group), k = mt::toString(env, key);
	return mt::hasSetting(g, k) ? mt::toJava(env, mt::getSetting(g, k, "")) : def;
}

AS(void, setString)(JNIEnv *env, jclass, jstring group, jstring key, jstring value)
{
	mt::setSetting(mt::toString(env, group), mt::toString(env, key), mt::toString(env, value));
}

AS(jint, getInteger)(JNIEnv *env, jclass, jstring group, jstring key, jint def)
{
	std::string v = mt::getSetting(mt::toString(env, group), mt::toString(env, key), "");
	char *end;
	long n = strtol(v.c_str(), &end, 10);
	return v.empty() || *end ? def : jint(n);
}

AS(void, setInteger)(JNIEnv *env, jclass, jstring group, jstring key, jint value)
{
	mt::setSetting(mt::toString(env, group), mt::toString(env, key), std::to_string(value));
}

AS(jboolean, getBool)(JNIEnv *env, jclass, jstring group, jstring key, jboolean def)
{
	std::string v = mt::getSetting(mt::toString(env, group), mt::toString(env, key), "");
	return v == "true" || v == "1" ? true : v == "false" || v == "0" ? false : def;
}

AS(void, setBool)(JNIEnv *env, jclass, jstring group, jstring key, jboolean value)
{
	mt::setSetting(mt::toString(env, group), mt::toString(env, key), value ? "true" : "false");
}

AS(jobjectArray, getStringList)(JNIEnv *env, jclass, jstring group, jstring key)
{
	std::string v = mt::getSetting(mt::toString(env, group), mt::toString(env, key), "");
	std::vector<std::string> items;
	for (size_t start = 0, end; !v.empty() && start <= v.size(); start = end + 1) {
		end = std::min(v.find('\n', start), v.size());
		items.push_back(v.substr(start, end - start));
	}
	return mt::toJavaArray(env, items);
}

AS(void, setStringList)(JNIEnv *env, jclass, jstring group, jstring key, jobjectArray values)
{
	std::vector<std::string> items = mt::toVector(env, values);
	std::string v;
	for (size_t i = 0; i < items.size(); i++)
		v += (i ? "\n" : "") + items[i];
	mt::setSetting(mt::toString(env, group), mt::toString(env, key), v);
}
