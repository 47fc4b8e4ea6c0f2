// Serial ports and their aliases (the DeviceManager of type 'SerP'): JNI exports of Device,
// DeviceManager and SerialPortDevice, and the serial functions of runtime.h.
// Ports come from the host (stubs/serial.cpp); every present port is kept open. Aliases (name -> port
// name or "") are stored in the project params key "SerialAliases", one per line "name<TAB>port".
// Port settings live in the settings store, group "SerialPorts", keys "<port>/<setting>".
// Device handle = position in the device table + 1 (never reused this session).
#include "core.h"
#include "runtime.h"

#include <algorithm>
#include <cstdlib>
#include <sstream>

namespace mt {

namespace {

const int serialType = 0x53657250; // 'SerP'

struct Device {
	std::string name, port;          // port: the port an alias points at
	bool alias, present = false, open = false, deleted = false;
};

std::vector<Device> devices;
std::string synced;
bool started = false;

bool same(const std::string &a, const std::string &b)
{
	return a.size() == b.size() && std::equal(a.begin(), a.end(), b.begin(), [](char x, char y) { return tolower((unsigned char)x) == tolower((unsigned char)y); });
}

Device *deviceAt(long long h)
{
	return h > 0 && h <= (long long)devices.size() && !devices[h - 1].deleted ? &devices[h - 1] : nullptr;
}

long long find(const std::string &name, bool alias)
{
	for (size_t i = 0; i < devices.size(); i++)
		if (!devices[i].deleted && devices[i].alias == alias && same(devices[i].name, name))
			return i + 1;
	return 0;
}

// The port entry a device stands for (itself, or the port of an alias), nullptr if none.
Device *portOf(const Device *d)
{
	return !d ? nullptr : !d->alias ? const_cast<Device *>(d) : deviceAt(find(d->port, false));
}

std::string stateOf(const Device &d)
{
	if (d.alias && d.port.empty())
		return "not assigned";
	Device *p = portOf(&d);
	return !p || !p->present ? "unplugged" : p->open ? "open" : "open error";
}

void deviceEvent(long long h) { postEvent(23, "", serialType, int(h >> 32), int(h & 0xffffffff)); }

void scan()
{
	bool listChanged = false;
	auto names = hostSerialPorts();
	for (auto &n : names)
		if (!find(n, false))
			devices.push_back({n, "", false});
	for (size_t i = 0; i < devices.size(); i++) {
		Device &d = devices[i];
		bool now = std::find(names.begin(), names.end(), d.name) != names.end();
		if (d.alias || now == d.present)
			continue;
		listChanged = true;
		d.present = now;
		if (now)
			d.open = hostSerialOpen(d.name);
		else if (d.open) {
			hostSerialClose(d.name);
			d.open = false;
		}
	}
	if (listChanged)
		postEvent(22, "", serialType);
}

void save()
{
	std::string s;
	for (auto &d : devices)
		if (d.alias && !d.deleted)
			s += d.name + '\t' + d.port + '\n';
	if (s.empty())
		project().params.erase("SerialAliases");
	else
		project().params["SerialAliases"] = s;
	synced = s;
	changed();
}

// Follows the project: after a load or close its stored aliases replace the old ones.
void ensure()
{
	if (!started) {
		started = true;
		scan();
	}
	auto it = project().params.find("SerialAliases");
	std::string s = it != project().params.end() ? it->second : "";
	if (s == synced)
		return;
	for (auto &d : devices)
		if (d.alias)
			d.deleted = true;
	std::istringstream in(s);
	for (std::string line; std::getline(in, line);) {
		size_t tab = line.find('\t');
		if (tab == std::string::npos)
			continue;
		std::string name = line.substr(0, tab);
		auto d = std::find_if(devices.begin(), devices.end(), [&](const Device &x) { return x.alias && same(x.name, name); });
		if (d == devices.end())
			d = devices.insert(devices.end(), Device{name, "", true});
		d->name = name;
		d->port = line.substr(tab + 1);
		d->deleted = false;
	}
	synced = s;
	postEvent(22, "", serialType);
}

// The port name a device stands for (an alias: its assigned port), "" if none.
std::string portName(const Device *d) { return !d ? "" : d->alias ? d->port : d->name; }

int portSetting(long long h, const char *key, int def)
{
	std::string port = portName(deviceAt(h));
	return port.empty() ? def : std::atoi(getSetting("SerialPorts", port + "/" + key, std::to_string(def)).c_str());
}

} // namespace

long long serialDevice(const std::string &name)
{
	ensure();
	long long h = find(name, true);
	return h ? h : find(name, false);
}

std::string serialDeviceName(long long device)
{
	ensure();
	Device *d = deviceAt(device);
	return d ? d->name : "";
}

std::string serialPortOf(long long device)
{
	ensure();
	Device *p = portOf(deviceAt(device));
	return p ? p->name : "";
}

std::vector<std::string> serialMidiPorts()
{
	ensure();
	std::vector<std::string> v;
	for (auto &d : devices)
		if (!d.alias && d.open && getSetting("SerialPorts", d.name + "/ExposedToMIDI", "0") == "1")
			v.push_back(d.name);
	return v;
}

void serialWrite(long long device, const std::vector<unsigned char> &bytes)
{
	ensure();
	Device *p = portOf(deviceAt(device));
	if (p && p->open)
		hostSerialWrite(p->name, bytes);
}

} // namespace mt

using namespace mt;

#define JNI(ret, cls, name) extern "C" JNIEXPORT ret JNICALL Java_com_selrimex_mt_jni_##cls##_##name

JNI(jstring, Device, nGetName)(JNIEnv *env, jclass, jlong h)
{
	MT_LOCK;
	ensure();
	Device *d = deviceAt(h);
	return toJava(env, d ? d->name : "");
}

JNI(jstring, Device, nGetStateString)(JNIEnv *env, jclass, jlong h)
{
	MT_LOCK;
	ensure();
	Device *d = deviceAt(h);
	return toJava(env, d ? stateOf(*d) : "invalid");
}

JNI(jboolean, Device, nIsAlias)(JNIEnv *, jclass, jlong h)
{
	MT_LOCK;
	ensure();
	Device *d = deviceAt(h);
	return d && d->alias;
}

JNI(jstring, Device, nGetAssignedDeviceName)(JNIEnv *env, jclass, jlong h)
{
	MT_LOCK;
	ensure();
	Device *d = deviceAt(h);
	return toJava(env, d && d->alias ? d->port : "");
}

JNI(jlong, Device, nGetAssignedDevice)(JNIEnv *, jclass, jlong h)
{
	MT_LOCK;
	ensure();
	Device *d = deviceAt(h);
	long long p = d && d->alias ? find(d->port, false) : 0;
	return p && devices[p - 1].present ? p : 0;
}

JNI(jboolean, Device, nExists)(JNIEnv *, jclass, jlong h)
{
	MT_LOCK;
	ensure();
	Device *p = portOf(deviceAt(h));
	return p && p->present;
}

JNI(jboolean, Device, nDelete)(JNIEnv *, jclass, jlong h)
{
	MT_LOCK;
	ensure();
	Device *d = deviceAt(h);
	if (!d || !d->alias)
		return false;
	d->deleted = true;
	save();
	postEvent(22, "", serialType);
	return true;
}

// Serial actions keep the alias by name (action param "SerialPort"): they follow the rename.
JNI(jboolean, Device, nRename)(JNIEnv *env, jclass, jlong h, jstring newName)
{
	MT_LOCK;
	ensure();
	Device *d = deviceAt(h);
	std::string name = toString(env, newName);
	long long other = find(name, true);
	if (!d || !d->alias || name.empty() || name.find_first_of("\t\n") != std::string::npos || (other && other != h))
		return false;
	for (auto &ps : project().presets)
		for (auto &t : ps->translators)
			for (Action *a : {t->in.get(), t->out.get()})
				if (a && a->type == 14 && a->params.count("SerialPort") && same(a->params["SerialPort"], d->name))
					a->params["SerialPort"] = name;
	d->name = name;
	save();
	deviceEvent(h);
	return true;
}

JNI(jboolean, Device, nSetAssignedDeviceName)(JNIEnv *env, jclass, jlong h, jstring deviceName)
{
	MT_LOCK;
	ensure();
	Device *d = deviceAt(h);
	if (!d || !d->alias)
		return false;
	d->port = toString(env, deviceName);
	save();
	deviceEvent(h);
	return true;
}

JNI(jlong, DeviceManager, nCreateAlias)(JNIEnv *env, jclass, jint type, jstring aliasName, jstring deviceName)
{
	MT_LOCK;
	ensure();
	std::string name = toString(env, aliasName);
	if (type != serialType || name.empty() || name.find_first_of("\t\n") != std::string::npos || find(name, true))
		return 0;
	devices.push_back({name, toString(env, deviceName), true});
	save();
	postEvent(22, "", serialType);
	return devices.size();
}

JNI(jlongArray, DeviceManager, nGetDevices)(JNIEnv *env, jclass, jint type, jboolean includeClosed, jboolean includeOpen,
	jboolean includeAliases, jboolean includePorts)
{
	MT_LOCK;
	std::vector<jlong> v;
	if (type == serialType) {
		ensure();
		for (size_t i = 0; i < devices.size(); i++) {
			const Device &d = devices[i];
			Device *p = portOf(&d);
			bool open = p && p->open;
			if (!d.deleted && (d.alias || d.present) && (d.alias ? includeAliases : includePorts) && (open ? includeOpen : includeClosed))
				v.push_back(i + 1);
		}
	}
	jlongArray a = env->NewLongArray(v.size());
	env->SetLongArrayRegion(a, 0, v.size(), v.data());
	return a;
}

JNI(jboolean, SerialPortDevice, hasSerialPort)(JNIEnv *, jclass) { return true; }

// Settings of the port a device stands for (an alias: its assigned port).
JNI(jboolean, SerialPortDevice, nSet)(JNIEnv *, jclass, jlong h, jint baudRate, jint dataBits, jint parity, jint stopBits)
{
	MT_LOCK;
	ensure();
	Device *d = deviceAt(h);
	std::string port = portName(d);
	if (port.empty() || baudRate <= 0 || dataBits < 5 || dataBits > 8 || parity < 0 || parity > 4 || stopBits < 0 || stopBits > 2)
		return false;
	setSetting("SerialPorts", port + "/BaudRate", std::to_string(baudRate));
	setSetting("SerialPorts", port + "/DataBits", std::to_string(dataBits));
	setSetting("SerialPorts", port + "/Parity", std::to_string(parity));
	setSetting("SerialPorts", port + "/StopBits", std::to_string(stopBits));
	Device *p = portOf(d);
	if (p && p->present)
		hostSerialConfigure(port, baudRate, dataBits, parity, stopBits);
	deviceEvent(h);
	return true;
}

JNI(jint, SerialPortDevice, nGetBaudRate)(JNIEnv *, jclass, jlong h)
{
	MT_LOCK;
	ensure();
	return portSetting(h, "BaudRate", 9600);
}

JNI(jint, SerialPortDevice, nGetDataBits)(JNIEnv *, jclass, jlong h)
{
	MT_LOCK;
	ensure();
	return portSetting(h, "DataBits", 8);
}

JNI(jint, SerialPortDevice, nGetParity)(JNIEnv *, jclass, jlong h)
{
	MT_LOCK;
	ensure();
	return portSetting(h, "Parity", 0);
}

JNI(jint, SerialPortDevice, nGetStopBits)(JNIEnv *, jclass, jlong h)
{
	MT_LOCK;
	ensure();
	return portSetting(h, "StopBits", 0);
}

JNI(void, SerialPortDevice, nSetExposedToMIDI)(JNIEnv *, jclass, jlong h, jboolean on)
{
	MT_LOCK;
	ensure();
	std::string port = portName(deviceAt(h));
	if (!port.empty())
		setSetting("SerialPorts", port + "/ExposedToMIDI", on ? "1" : "0");
	scanMidiPorts();
}

JNI(jboolean, SerialPortDevice, nIsExposedToMIDI)(JNIEnv *, jclass, jlong h)
{
	MT_LOCK;
	ensure();
	return portSetting(h, "ExposedToMIDI", 0) == 1;
}
