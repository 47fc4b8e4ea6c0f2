// The engine lock and the JNI helpers. Strings cross JNI as UTF-16 (GetStringChars/NewString),
// so text that is not valid modified UTF-8 (e.g. supplementary characters) survives the trip.
#include "core.h"

namespace mt {

std::recursive_mutex &engineLock()
{
	static std::recursive_mutex lock;
	return lock;
}

std::string toString(JNIEnv *env, jstring s)
{
	if (!s)
		return "";
	jsize n = env->GetStringLength(s);
	const jchar *c = env->GetStringChars(s, nullptr);
	std::string r;
	for (jsize i = 0; i < n; i++) {
		unsigned u = c[i];
		if (u >= 0xD800 && u < 0xDC00 && i + 1 < n && c[i + 1] >= 0xDC00 && c[i + 1] < 0xE000)
			u = 0x10000 + ((u - 0xD800) << 10) + (c[++i] - 0xDC00);
		if (u < 0x80)
			r += char(u);
		else if (u < 0x800)
			r += {char(0xC0 | u >> 6), char(0x80 | (u & 0x3F))};
		else if (u < 0x10000)
			r += {char(0xE0 | u >> 12), char(0x80 | (u >> 6 & 0x3F)), char(0x80 | (u & 0x3F))};
		else
			r += {char(0xF0 | u >> 18), char(0x80 | (u >> 12 & 0x3F)), char(0x80 | (u >> 6 & 0x3F)), char(0x80 | (u & 0x3F))};
	}
	env->ReleaseStringChars(s, c);
	return r;
}

jstring toJava(JNIEnv *env, const std::string &s)
{
	std::vector<jchar> w;
	for (size_t i = 0; i < s.size();) {
		unsigned char b = s[i];
		int len = b < 0x80 ? 1 : b >= 0xF0 ? 4 : b >= 0xE0 ? 3 : b >= 0xC0 ? 2 : 0;
		unsigned u = len == 1 ? b : len == 2 ? b & 0x1F : len == 3 ? b & 0x0F : b & 0x07;
		bool ok = len > 0 && i + len <= s.size();
		for (int k = 1; ok && k < len; k++) {
			ok = (s[i + k] & 0xC0) == 0x80;
			u = u << 6 | (s[i + k] & 0x3F);
		}
		if (!ok) { // not UTF-8: take the byte as Latin-1
			u = b;
			len = 1;
		}
		if (u >= 0x10000) {
			w.push_back(jchar(0xD800 + ((u - 0x10000) >> 10)));
			w.push_back(jchar(0xDC00 + ((u - 0x10000) & 0x3FF)));
		} else
			w.push_back(jchar(u));
		i += len;
	}
	return env->NewString(w.data(), jsize(w.size()));
}

jobjectArray toJavaArray(JNIEnv *env, const std::vector<std::string> &v)
{
	jobjectArray a = env->NewObjectArray(jsize(v.size()), env->FindClass("java/lang/String"), nullptr);
	for (size_t i = 0; i < v.size(); i++) {
		jstring s = toJava(env, v[i]);
		env->SetObjectArrayElement(a, jsize(i), s);
		env->DeleteLocalRef(s);
	}
	return a;
}

std::vector<std::string> toVector(JNIEnv *env, jobjectArray a)
{
	std::vector<std::string> v;
	for (jsize i = 0, n = a ? env->GetArrayLength(a) : 0; i < n; i++) {
		jstring s = (jstring)env->GetObjectArrayElement(a, i);
		v.push_back(toString(env, s));
		env->DeleteLocalRef(s);
	}
	return v;
}

jintArray toJavaIntArray(JNIEnv *env, const std::vector<int> &v)
{
	jintArray a = env->NewIntArray(jsize(v.size()));
	env->SetIntArrayRegion(a, 0, jsize(v.size()), (const jint *)v.data());
	return a;
}

void throwJava(JNIEnv *env, const char *className, const std::string &message)
{
	jclass c = env->FindClass(className);
	env->Throw((jthrowable)env->NewObject(c, env->GetMethodID(c, "<init>", "(Ljava/lang/String;)V"), toJava(env, message)));
}

} // namespace mt
