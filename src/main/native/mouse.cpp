// MouseJNI: capturing pointer positions and target windows for the mouse and key action editors.
// Results go to Java as GUI events: 19 position (v3 = x<<16 | y), 20 picked (v0 preset, v1 translator,
// v2 0, v3 = x<<16 | y, v4 = width<<16 | height, s = window title), 21 cancelled. This display has one
// screen, so every point of reference has its origin at 0,0.
#include "core.h"
#include "runtime.h"
#include <atomic>

namespace {

std::atomic<int> capPreset{0}, capTranslator{0};
std::atomic<bool> capWindow{false};

int pack16(int hi, int lo) { return int(unsigned(hi & 0xffff) << 16 | unsigned(lo & 0xffff)); }
jlong pack32(int x, int y) { return jlong((unsigned long long)unsigned(x) << 32 | unsigned(y)); }

void onPointer(int kind, int x, int y)
{
	int p = capPreset, t = capTranslator;
	if (kind == 2)
		mt::postEvent(21, "", p, t, 0);
	else if (!capWindow) {
		mt::postEvent(19, "", p, t, 0, pack16(x, y));
		if (kind == 1)
			mt::postEvent(20, "", p, t, 0, pack16(x, y));
	} else if (kind == 1) {
		int w = 0, h = 0;
		std::string title = mt::windowAt(x, y, w, h);
		mt::postEvent(20, title, p, t, 0, pack16(x, y), pack16(w, h));
	}
}

bool startCapture(int p, int t, bool window)
{
	capPreset = p;
	capTranslator = t;
	capWindow = window;
	return mt::grabPointer(onPointer);
}

} // namespace

#define MJ(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_selrimex_mt_jni_MouseJNI_##name

MJ(jboolean, startCaptureTargetWindow)(JNIEnv *, jclass, jint p, jint t, jint)
{
	return startCapture(p, t, true);
}

MJ(jboolean, startCaptureMouse)(JNIEnv *, jclass, jint, jint p, jint t, jint)
{
	return startCapture(p, t, false);
}

MJ(jboolean, stopCaptureMouse)(JNIEnv *, jclass)
{
	mt::ungrabPointer();
	return true;
}

MJ(jint, identifyTargetWindow)(JNIEnv *env, jclass, jstring title)
{
	int w, h;
	return mt::findWindow(mt::toString(env, title), w, h) ? pack16(w, h) : -1;
}

MJ(void, captureMouseSetPointOfReference)(JNIEnv *, jclass, jint) {}

MJ(jboolean, isAssistiveDeviceAccessEnabled)(JNIEnv *, jclass) { return true; }

MJ(jlong, nConvertGlobalPosToRelative)(JNIEnv *, jclass, jint, jint x, jint y) { return pack32(x, y); }

MJ(jlong, nConvertRelativePosToGlobal)(JNIEnv *, jclass, jint, jint x, jint y) { return pack32(x, y); }
