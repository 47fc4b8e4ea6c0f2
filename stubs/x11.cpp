// Stands in for the host's keyboard and pointer through the X11 display named by $DISPLAY (here Xvfb):
// keystrokes and mouse actions go out through XTest, incoming keystrokes come in through XRecord,
// the pointer is read with XQueryPointer and grabbed for capturing positions. Without a display
// every call is a quiet no-op.
#include "core.h"
#include "runtime.h"
#include <X11/XKBlib.h>
#include <X11/Xlib.h>
#include <X11/Xproto.h>
#include <X11/Xutil.h>
#include <X11/cursorfont.h>
#include <X11/extensions/XTest.h>
#include <X11/extensions/record.h>
#include <X11/keysym.h>
#include <algorithm>
#include <atomic>
#include <map>
#include <thread>
#include <unistd.h>

namespace mt {
void (*keyCaptureHook)(int keyCode, bool down, int modFlags) = nullptr;
}

namespace {

// Java VK code <-> X keysym. The first entry of a VK code is the one sent; the others are only read.
const struct { int vk; KeySym sym; } keyTable[] = {
	{8, XK_BackSpace}, {9, XK_Tab}, {10, XK_Return}, {3, XK_Cancel}, {12, XK_Clear}, {16, XK_Shift_L},
	{17, XK_Control_L}, {18, XK_Alt_L}, {19, XK_Pause}, {20, XK_Caps_Lock}, {27, XK_Escape}, {32, XK_space},
	{33, XK_Page_Up}, {34, XK_Page_Down}, {35, XK_End}, {36, XK_Home}, {37, XK_Left}, {38, XK_Up},
	{39, XK_Right}, {40, XK_Down}, {44, XK_comma}, {45, XK_minus}, {46, XK_period}, {47, XK_slash},
	{59, XK_semicolon}, {61, XK_equal}, {91, XK_bracketleft}, {92, XK_backslash}, {93, XK_bracketright},
	{106, XK_KP_Multiply}, {107, XK_KP_Add}, {108, XK_KP_Separator}, {109, XK_KP_Subtract},
	{110, XK_KP_Decimal}, {111, XK_KP_Divide}, {127, XK_Delete}, {144, XK_Num_Lock}, {145, XK_Scroll_Lock},
	{153, XK_less}, {154, XK_Print}, {155, XK_Insert}, {156, XK_Help}, {157, XK_Meta_L}, {192, XK_grave},
	{222, XK_apostrophe}, {524, XK_Super_L}, {525, XK_Menu}, {65406, XK_ISO_Level3_Shift},
	{16, XK_Shift_R}, {17, XK_Control_R}, {18, XK_Alt_R}, {157, XK_Meta_R}, {524, XK_Super_R},
	{65406, XK_Mode_switch}, {10, XK_KP_Enter}, {36, XK_KP_Home}, {35, XK_KP_End}, {33, XK_KP_Page_Up},
	{34, XK_KP_Page_Down}, {37, XK_KP_Left}, {38, XK_KP_Up}, {39, XK_KP_Right}, {40, XK_KP_Down},
	{155, XK_KP_Insert}, {127, XK_KP_Delete}, {12, XK_KP_Begin}};

KeySym vkToKeysym(int vk)
{
	if (vk >= 'A' && vk <= 'Z')
		return XK_a + vk - 'A';
	if (vk >= '0' && vk <= '9')
		return XK_0 + vk - '0';
	if (vk >= 0x60 && vk <= 0x69)
		return XK_KP_0 + vk - 0x60;
	if (vk >= 0x70 && vk <= 0x7B)
		return XK_F1 + vk - 0x70;
	if (vk >= 0xF000 && vk <= 0xF00B)
		return XK_F13 + vk - 0xF000;
	for (auto &k : keyTable)
		if (k.vk == vk)
			return k.sym;
	return NoSymbol;
}

int keysymToVk(KeySym s)
{
	if (s >= XK_a && s <= XK_z)
		return 'A' + int(s - XK_a);
	if (s >= XK_A && s <= XK_Z)
		return 'A' + int(s - XK_A);
	if (s >= XK_0 && s <= XK_9)
		return '0' + int(s - XK_0);
	if (s >= XK_KP_0 && s <= XK_KP_9)
		return 0x60 + int(s - XK_KP_0);
	if (s >= XK_F1 && s <= XK_F12)
		return 0x70 + int(s - XK_F1);
	if (s >= XK_F13 && s <= XK_F24)
		return 0xF000 + int(s - XK_F13);
	for (auto &k : keyTable)
		if (k.sym == s)
			return k.vk;
	return 0;
}

// Errors on this file's connections (e.g. a window closed while it is looked at) are ignored.
XErrorHandler previousHandler;
std::atomic<Display *> own[4];
int onXError(Display *d, XErrorEvent *e)
{
	for (auto &o : own)
		if (o == d)
			return 0;
	return previousHandler ? previousHandler(d, e) : 0;
}

Display *openDisplay()
{
	static std::once_flag once;
	std::call_once(once, [] { previousHandler = XSetErrorHandler(onXError); });
	Display *d = XOpenDisplay(nullptr);
	for (auto &o : own) {
		Display *none = nullptr;
		if (d && o.compare_exchange_strong(none, d))
			break;
	}
	return d;
}

// The connection for output and queries, shared under its lock.
std::mutex outLock;
Display *out()
{
	static Display *d = [] {
		Display *d = openDisplay();
		int a, b, c, e;
		return d && XTestQueryExtension(d, &a, &b, &c, &e) ? d : nullptr;
	}();
	return d;
}

// Keys this program sent: their echo from XRecord is not an incoming keystroke.
std::mutex echoLock;
std::map<int, int> &echoes = *new std::map<int, int>; // keycode * 2 + down -> count; never destroyed: the XRecord thread may outlive static destruction

void fakeKey(Display *d, KeyCode kc, bool down)
{
	{
		std::lock_guard<std::mutex> g(echoLock);
		echoes[kc * 2 + down]++;
	}
	XTestFakeKeyEvent(d, kc, down, CurrentTime);
}

// Types one keysym: with Shift when it sits on level 1; a keysym no key has is put on a spare (empty)
// keycode, taken in turn and left mapped, so clients still find it when they read the key later.
void typeKeysym(Display *d, KeySym sym)
{
	static std::vector<int> spares;
	static size_t nextSpare = 0;
	int minK, maxK, per;
	XDisplayKeycodes(d, &minK, &maxK);
	KeySym *map = XGetKeyboardMapping(d, minK, maxK - minK + 1, &per);
	int kc = 0, level = 0;
	for (int k = minK; k <= maxK && !kc; k++) {
		KeySym *s = map + (k - minK) * per;
		bool empty = true;
		for (int l = 0; l < per; l++)
			empty = empty && s[l] == NoSymbol;
		if (empty && nextSpare == 0 && std::find(spares.begin(), spares.end(), k) == spares.end())
			spares.push_back(k);
		for (int l = 0; l < 2 && l < per && !kc; l++)
			if (s[l] == sym)
				kc = k, level = l;
	}
	XFree(map);
	if (!kc && !spares.empty()) {
		kc = spares[nextSpare++ % spares.size()];
		KeySym syms[2] = {sym, sym};
		XChangeKeyboardMapping(d, kc, 2, syms, 1);
		XSync(d, False);
		usleep(20000); // clients learn the new mapping before the key arrives
	}
	if (!kc)
		return;
	KeyCode shift = XKeysymToKeycode(d, XK_Shift_L);
	if (level)
		fakeKey(d, shift, true);
	fakeKey(d, kc, true);
	fakeKey(d, kc, false);
	if (level)
		fakeKey(d, shift, false);
	XSync(d, False);
}

// Incoming keystrokes: XRecord on two connections of its own, started when the library loads.
Display *recordCtrl;
std::atomic<bool> grabbing{false}, grabCancel{false}; // while the pointer is grabbed, Escape cancels

void onRecord(XPointer, XRecordInterceptData *d)
{
	if (d->category == XRecordFromServer && d->data) {
		const xEvent *ev = (const xEvent *)d->data;
		int type = ev->u.u.type & 0x7f;
		int kc = ev->u.u.detail;
		unsigned state = ev->u.keyButtonPointer.state;
		bool down = type == KeyPress;
		bool own = false;
		{
			std::lock_guard<std::mutex> g(echoLock);
			auto e = echoes.find(kc * 2 + down);
			if (e != echoes.end() && e->second > 0) {
				e->second--;
				own = true;
			}
		}
		KeySym sym = XkbKeycodeToKeysym(recordCtrl, kc, 0, 0);
		KeySym kp = XkbKeycodeToKeysym(recordCtrl, kc, 0, 1);
		if ((state & Mod2Mask) && kp >= XK_KP_0 && kp <= XK_KP_9) // NumLock
			sym = kp;
		int vk = keysymToVk(sym);
		if (grabbing && down && vk == 27)
			grabCancel = true;
		else if (!own && vk) {
			int mods = (state & ShiftMask ? 0x08 : 0) | (state & ControlMask ? 0x10 : 0) |
			           (state & Mod1Mask ? 0x20 : 0) | (state & Mod4Mask ? 0x40 : 0);
			if (auto hook = mt::keyCaptureHook)
				hook(vk, down, mods);
			else if (!mt::keyInSuppressed()) {
				KeySym c = XkbKeycodeToKeysym(recordCtrl, kc, 0, state & ShiftMask ? 1 : 0);
				unsigned u = (c >= 0x20 && c < 0x7f) || (c >= 0xa0 && c <= 0xff) ? unsigned(c)
				             : (c & 0xff000000) == 0x01000000 ? unsigned(c & 0xffffff) : 0;
				std::string text;
				if (u < 0x80)
					text = u ? std::string(1, char(u)) : "";
				else if (u < 0x800)
					text = {char(0xC0 | u >> 6), char(0x80 | (u & 0x3F))};
				else if (u < 0x10000)
					text = {char(0xE0 | u >> 12), char(0x80 | (u >> 6 & 0x3F)), char(0x80 | (u & 0x3F))};
				else
					text = {char(0xF0 | u >> 18), char(0x80 | (u >> 12 & 0x3F)), char(0x80 | (u >> 6 & 0x3F)), char(0x80 | (u & 0x3F))};
				mt::Event e;
				e.type = 2;
				e.value = vk;
				e.value2 = down;
				e.port = mods;
				e.text = text;
				mt::injectEvent(e);
			}
		}
	}
	XRecordFreeData(d);
}

const bool recordStarted = [] {
	std::thread([] {
		recordCtrl = openDisplay();
		Display *data = recordCtrl ? openDisplay() : nullptr;
		int major, minor;
		if (!data || !XRecordQueryVersion(recordCtrl, &major, &minor))
			return;
		XRecordRange *range = XRecordAllocRange();
		range->device_events.first = KeyPress;
		range->device_events.last = KeyRelease;
		XRecordClientSpec clients = XRecordAllClients;
		XRecordContext ctx = XRecordCreateContext(recordCtrl, 0, &clients, 1, &range, 1);
		XFree(range);
		XSync(recordCtrl, False);
		if (ctx)
			XRecordEnableContext(data, ctx, onRecord, nullptr); // runs for the life of the program
	}).detach();
	return true;
}();

// Pointer grab for capturing positions, on its own connection and thread.
std::mutex grabLock;
std::thread &grabThread = *new std::thread; // never destroyed: joinable at exit would abort
std::atomic<bool> grabStop{false};

// Depth-first search below w for a named window (the client window of a frame).
Window namedWindow(Display *d, Window w, std::string &name)
{
	char *n = nullptr;
	if (XFetchName(d, w, &n) && n) {
		name = n;
		XFree(n);
		return w;
	}
	Window root, parent, *children = nullptr, found = 0;
	unsigned count = 0;
	if (XQueryTree(d, w, &root, &parent, &children, &count)) {
		for (unsigned i = count; i-- > 0 && !found;)
			found = namedWindow(d, children[i], name);
		if (children)
			XFree(children);
	}
	return found;
}

Window windowTitled(Display *d, Window w, const std::string &title)
{
	char *n = nullptr;
	if (XFetchName(d, w, &n) && n) {
		bool same = title == n;
		XFree(n);
		if (same)
			return w;
	}
	Window root, parent, *children = nullptr, found = 0;
	unsigned count = 0;
	if (XQueryTree(d, w, &root, &parent, &children, &count)) {
		for (unsigned i = 0; i < count && !found; i++)
			found = windowTitled(d, children[i], title);
		if (children)
			XFree(children);
	}
	return found;
}

bool windowSize(Display *d, Window w, int &width, int &height)
{
	XWindowAttributes a;
	if (!w || !XGetWindowAttributes(d, w, &a))
		return false;
	width = a.width;
	height = a.height;
	return true;
}

} // namespace

namespace mt {

void sendKey(int keyCode, bool down)
{
	std::lock_guard<std::mutex> g(outLock);
	Display *d = out();
	KeySym sym = vkToKeysym(keyCode);
	KeyCode kc = d && sym != NoSymbol ? XKeysymToKeycode(d, sym) : 0;
	if (!kc)
		return;
	fakeKey(d, kc, down);
	XSync(d, False);
}

void sendText(const std::string &text)
{
	std::lock_guard<std::mutex> g(outLock);
	Display *d = out();
	if (!d)
		return;
	for (size_t i = 0; i < text.size();) {
		unsigned char b = text[i];
		int len = b < 0x80 ? 1 : b >= 0xF0 ? 4 : b >= 0xE0 ? 3 : b >= 0xC0 ? 2 : 1;
		unsigned u = len == 1 ? b : len == 2 ? b & 0x1F : len == 3 ? b & 0x0F : b & 0x07;
		for (int k = 1; k < len && i + k < text.size(); k++)
			u = u << 6 | (text[i + k] & 0x3F);
		i += len;
		KeySym sym = u == '\n' || u == '\r' ? XK_Return : u == '\t' ? XK_Tab : u == '\b' ? XK_BackSpace
		             : u < 0x100 ? KeySym(u) : KeySym(0x01000000 | u);
		typeKeysym(d, sym);
	}
}

void sendMouse(int type, int x, int y, int button, int wheel)
{
	static const unsigned buttons[] = {1, 3, 2, 8, 9, 10};
	std::lock_guard<std::mutex> g(outLock);
	Display *d = out();
	if (!d)
		return;
	unsigned b = button >= 0 && button < 6 ? buttons[button] : 1;
	switch (type) {
	case 0:
		XTestFakeRelativeMotionEvent(d, x, y, CurrentTime);
		break;
	case 1:
		XTestFakeMotionEvent(d, -1, x, y, CurrentTime);
		break;
	case 2:
	case 3:
	case 4:
		if (x >= 0 && y >= 0)
			XTestFakeMotionEvent(d, -1, x, y, CurrentTime);
		if (type != 4)
			XTestFakeButtonEvent(d, b, True, CurrentTime);
		if (type != 3)
			XTestFakeButtonEvent(d, b, False, CurrentTime);
		break;
	case 5:
	case 6: {
		unsigned wb = type == 5 ? (wheel > 0 ? 4 : 5) : (wheel > 0 ? 7 : 6);
		int notches = wheel / 120 ? abs(wheel / 120) : wheel != 0;
		for (int i = 0; i < notches; i++) {
			XTestFakeButtonEvent(d, wb, True, CurrentTime);
			XTestFakeButtonEvent(d, wb, False, CurrentTime);
		}
		break;
	}
	}
	XSync(d, False);
}

bool pointerState(int &x, int &y, int &buttons, int &screenWidth, int &screenHeight)
{
	std::lock_guard<std::mutex> g(outLock);
	Display *d = out();
	Window root, child;
	int wx, wy;
	unsigned mask;
	if (!d || !XQueryPointer(d, DefaultRootWindow(d), &root, &child, &x, &y, &wx, &wy, &mask))
		return false;
	buttons = (mask & Button1Mask ? 1 : 0) | (mask & Button2Mask ? 2 : 0) | (mask & Button3Mask ? 4 : 0);
	screenWidth = DisplayWidth(d, DefaultScreen(d));
	screenHeight = DisplayHeight(d, DefaultScreen(d));
	return true;
}

bool grabPointer(void (*onEvent)(int kind, int x, int y))
{
	ungrabPointer();
	std::lock_guard<std::mutex> g(grabLock);
	static Display *d = out() ? openDisplay() : nullptr;
	if (!d)
		return false;
	Window root = DefaultRootWindow(d);
	static Cursor cross = XCreateFontCursor(d, XC_crosshair);
	int status = GrabNotViewable;
	for (int i = 0; i < 25 && status != GrabSuccess; i++) { // a button may still be held: retry for 0.5 s
		status = XGrabPointer(d, root, False, ButtonPressMask | ButtonReleaseMask | PointerMotionMask,
		                      GrabModeAsync, GrabModeAsync, None, cross, CurrentTime);
		if (status != GrabSuccess)
			usleep(20000);
	}
	if (status != GrabSuccess)
		return false;
	grabStop = grabCancel = false;
	grabbing = true;
	grabThread = std::thread([onEvent] {
		int kind = 0, x = 0, y = 0;
		unsigned pressed = 0;
		while (!grabStop && !kind) {
			if (grabCancel)
				kind = 2;
			if (!XPending(d)) {
				usleep(10000);
				continue;
			}
			XEvent ev;
			XNextEvent(d, &ev);
			if (ev.type == MotionNotify && (ev.xmotion.x_root != x || ev.xmotion.y_root != y))
				onEvent(0, x = ev.xmotion.x_root, y = ev.xmotion.y_root);
			else if (ev.type == ButtonPress && !pressed)
				pressed = ev.xbutton.button;
			else if (ev.type == ButtonRelease && ev.xbutton.button == pressed) // ends on release: the click goes nowhere
				kind = pressed == 1 ? 1 : 2, x = ev.xbutton.x_root, y = ev.xbutton.y_root;
		}
		grabbing = false;
		XUngrabPointer(d, CurrentTime);
		XSync(d, False);
		while (XPending(d)) {
			XEvent ev;
			XNextEvent(d, &ev);
		}
		if (kind) // not when ended by ungrabPointer()
			onEvent(kind, x, y);
	});
	return true;
}

void ungrabPointer()
{
	std::lock_guard<std::mutex> g(grabLock);
	grabStop = true;
	if (grabThread.joinable()) {
		if (grabThread.get_id() == std::this_thread::get_id())
			grabThread.detach();
		else
			grabThread.join();
	}
}

std::string windowAt(int x, int y, int &width, int &height)
{
	std::lock_guard<std::mutex> g(outLock);
	Display *d = out();
	Window root = d ? DefaultRootWindow(d) : 0, child = 0;
	int cx, cy;
	std::string name;
	if (d && XTranslateCoordinates(d, root, root, x, y, &cx, &cy, &child) && child)
		windowSize(d, namedWindow(d, child, name), width, height);
	return name;
}

bool findWindow(const std::string &title, int &width, int &height)
{
	std::lock_guard<std::mutex> g(outLock);
	Display *d = out();
	return d && !title.empty() && windowSize(d, windowTitled(d, DefaultRootWindow(d), title), width, height);
}

bool keyRepeat(int &delayMs, int &ratePerSecond)
{
	std::lock_guard<std::mutex> g(outLock);
	Display *d = out();
	unsigned delay, interval;
	if (!d || !XkbGetAutoRepeatRate(d, XkbUseCoreKbd, &delay, &interval) || !interval)
		return false;
	delayMs = int(delay);
	ratePerSecond = int(1000 / interval);
	return true;
}

} // namespace mt
