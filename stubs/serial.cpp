// Stands in for the host's serial ports: one loopback port "Serial Loopback"; bytes written to it come
// back as received data, on a delivery thread of their own (to captureSerial, as type 14 events and to
// midiReceived, for a port used as MIDI device).
#include "core.h"
#include "runtime.h"

#include <condition_variable>
#include <deque>
#include <thread>

namespace mt {

namespace {

const char *const loopback = "Serial Loopback";

struct Host {
	std::mutex lock;
	std::condition_variable wake;
	std::deque<std::vector<unsigned char>> queue;
	bool open = false, running = false;
};
Host &host = *new Host; // never destroyed: the detached delivery thread may outlive static destruction

void deliver()
{
	std::unique_lock<std::mutex> lock(host.lock);
	for (;;) {
		host.wake.wait(lock, [] { return !host.queue.empty(); });
		Event e;
		e.type = 14;
		e.text = loopback;
		e.data = std::move(host.queue.front());
		host.queue.pop_front();
		if (!host.open)
			continue;
		lock.unlock();
		{
			MT_LOCK;
			captureSerial(e.text, e.data);
		}
		injectEvent(e);
		midiReceived(e.text, e.data);
		lock.lock();
	}
}

} // namespace

std::vector<std::string> hostSerialPorts() { return {loopback}; }

bool hostSerialOpen(const std::string &port)
{
	std::lock_guard<std::mutex> guard(host.lock);
	return port == loopback && (host.open = true);
}

void hostSerialClose(const std::string &port)
{
	std::lock_guard<std::mutex> guard(host.lock);
	if (port == loopback)
		host.open = false;
}

void hostSerialWrite(const std::string &port, const std::vector<unsigned char> &bytes)
{
	std::lock_guard<std::mutex> guard(host.lock);
	if (port != loopback || !host.open || bytes.empty())
		return;
	host.queue.push_back(bytes);
	if (!host.running) {
		host.running = true;
		std::thread(deliver).detach();
	}
	host.wake.notify_one();
}

bool hostSerialConfigure(const std::string &port, int, int, int, int) { return port == loopback; }

} // namespace mt
