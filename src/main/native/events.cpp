// The GUI event queue: the engine appends {type, s, v0..v4}, the Java "Log Poller" thread pops them
// with GUIEvents.getLogEvent. Only types that Java has listeners for (setEventTypeEnabled) are kept.
#include "core.h"
#include <chrono>
#include <ctime>
#include <deque>

namespace {

struct Event {
	int type;
	std::string s;
	int v[5];
};

const int typeCount = 29;      // GUIEvents.Type.count
const size_t maxQueued = 10000; // oldest events are dropped beyond this
std::mutex queueLock;           // own lock: the poller must not wait for the engine
std::deque<Event> &queue = *new std::deque<Event>; // never destroyed: threads post without the engine lock until exit
bool enabled[typeCount];
bool timeStamps = false;

std::string timeStamp()
{
	auto now = std::chrono::system_clock::now();
	time_t t = std::chrono::system_clock::to_time_t(now);
	int ms = int(std::chrono::duration_cast<std::chrono::milliseconds>(now.time_since_epoch()).count() % 1000);
	struct tm lt;
	localtime_r(&t, &lt);
	char buf[32];
	snprintf(buf, sizeof buf, "%02d:%02d:%02d.%03d ", lt.tm_hour, lt.tm_min, lt.tm_sec, ms);
	return buf;
}

} // namespace

namespace mt {

void postEvent(int type, const std::string &s, int v0, int v1, int v2, int v3, int v4)
{
	if (type == 27 && v0 == 5 && !s.empty()) // project loaded: it is the one to open at next start
		setSetting("Engine", "LastProject", s);
	std::lock_guard<std::mutex> guard(queueLock);
	// screen events 15-17 share a Java listener list that nothing fills: they follow the screen windows
	if (type <= 0 || type >= typeCount || !(enabled[type] || (type >= 15 && type <= 17 && enabled[18])))
		return;
	if (queue.size() >= maxQueued)
		queue.pop_front();
	// time stamps go on log window lines only (type 1 texts are compared by Java)
	queue.push_back({type, timeStamps && type >= 6 && type <= 11 ? timeStamp() + s : s, {v0, v1, v2, v3, v4}});
}

void logInfo(const std::string &s) { postEvent(1, s, 0); }
void logWarning(const std::string &s) { postEvent(1, s, 1); }
void logError(const std::string &s) { postEvent(1, s, 2); }

} // namespace mt

extern "C" JNIEXPORT jstring JNICALL Java_com_selrimex_mt_jni_GUIEvents_getLogEvent(JNIEnv *env, jclass, jintArray data)
{
	Event e;
	{
		std::lock_guard<std::mutex> guard(queueLock);
		if (queue.empty())
			return nullptr;
		e = queue.front();
		queue.pop_front();
	}
	jint d[6] = {e.type, e.v[0], e.v[1], e.v[2], e.v[3], e.v[4]};
	env->SetIntArrayRegion(data, 0, 6, d);
	return mt::toJava(env, e.s);
}

extern "C" JNIEXPORT jboolean JNICALL Java_com_selrimex_mt_jni_GUIEvents_setEventTypeEnabled(JNIEnv *, jclass, jint type, jboolean on)
{
	if (type <= 0 || type >= typeCount)
		return false;
	std::lock_guard<std::mutex> guard(queueLock);
	enabled[type] = on;
	return true;
}

extern "C" JNIEXPORT void JNICALL Java_com_selrimex_mt_jni_GUIEvents_setLogTimeStamps(JNIEnv *, jclass, jboolean on)
{
	timeStamps = on;
}
