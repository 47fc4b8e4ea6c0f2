// Stands in for the host's MIDI system (these machines have no ALSA sequencer): four loopback ports
// "Loopback 1".."Loopback 4" and the program's virtual ports, each an input and an output of the same
// name; bytes sent to an output arrive at the input of that name, on a delivery thread of their own.
#include "runtime.h"

#include <algorithm>
#include <condition_variable>
#include <deque>
#include <mutex>
#include <set>
#include <thread>

namespace mt {

namespace {

struct Host {
	std::mutex lock;
	std::condition_variable wake;
	std::deque<std::pair<std::string, std::vector<unsigned char>>> queue;
	std::vector<std::string> virtualPorts;
	std::set<std::string> openInputs;
	bool running = false;
};
Host &host = *new Host; // never destroyed: the detached delivery thread may outlive static destruction

const char *const loopbacks[] = {"Loopback 1", "Loopback 2", "Loopback 3", "Loopback 4"};

bool present(const std::string &port) // host.lock held
{
	return std::find(std::begin(loopbacks), std::end(loopbacks), port) != std::end(loopbacks)
		|| std::find(host.virtualPorts.begin(), host.virtualPorts.end(), port) != host.virtualPorts.end();
}

void deliver()
{
	std::unique_lock<std::mutex> lock(host.lock);
	for (;;) {
		host.wake.wait(lock, [] { return !host.queue.empty(); });
		auto m = std::move(host.queue.front());
		host.queue.pop_front();
		if (!host.openInputs.count(m.first))
			continue;
		lock.unlock();
		midiReceived(m.first, m.second);
		lock.lock();
	}
}

} // namespace

std::vector<std::string> hostMidiPorts(bool)
{
	std::lock_guard<std::mutex> guard(host.lock);
	std::vector<std::string> v(std::begin(loopbacks), std::end(loopbacks));
	v.insert(v.end(), host.virtualPorts.begin(), host.virtualPorts.end());
	return v;
}

bool hostMidiOpen(const std::string &port, bool input)
{
	std::lock_guard<std::mutex> guard(host.lock);
	if (!present(port))
		return false;
	if (input)
		host.openInputs.insert(port);
	return true;
}

void hostMidiClose(const std::string &port, bool input)
{
	std::lock_guard<std::mutex> guard(host.lock);
	if (input)
		host.openInputs.erase(port);
}

void hostMidiSend(const std::string &port, const std::vector<unsigned char> &bytes)
{
	std::lock_guard<std::mutex> guard(host.lock);
	if (!present(port))
		return;
	host.queue.emplace_back(port, bytes);
	if (!host.running) {
		host.running = true;
		std::thread(deliver).detach();
	}
	host.wake.notify_one();
}

std::string hostMidiManufacturer(const std::string &port)
{
	return port.compare(0, 9, "Loopback ") == 0 ? "Loopback driver" : "Virtual MIDI driver";
}

void hostSetVirtualPorts(const std::vector<std::string> &names)
{
	std::lock_guard<std::mutex> guard(host.lock);
	host.virtualPorts = names;
	for (auto it = host.openInputs.begin(); it != host.openInputs.end();)
		it = present(*it) ? std::next(it) : host.openInputs.erase(it);
}

} // namespace mt
