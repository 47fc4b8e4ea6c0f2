// Stands in for the host's graphics tablets: one tablet with one pen, whose pen data is the X pointer
// (position over the screen; left button = tip down with full pressure; middle and right button =
// pen buttons 1 and 2). Without a display the pen is never in range.
#include "runtime.h"

namespace mt {

int tabletDeviceCount() { return 1; }

std::string tabletDeviceName(int tablet) { return tablet == 0 ? "Virtual Tablet" : ""; }

std::vector<std::string> tabletPenNames(int tablet)
{
	return tablet == 0 ? std::vector<std::string>{"Virtual Pen"} : std::vector<std::string>{};
}

bool readPen(int tablet, int pen, PenState &state)
{
	int x, y, buttons, w, h;
	if (tablet != 0 || pen != 0 || !pointerState(x, y, buttons, w, h) || w <= 0 || h <= 0)
		return false;
	state.x = double(x) / w;
	state.y = double(y) / h;
	state.tipDown = buttons & 1;
	state.pressure = state.tipDown ? 1.0 : 0.0;
	state.buttons = (buttons & 2 ? 1 : 0) | (buttons & 4 ? 2 : 0);
	return true;
}

} // namespace mt
