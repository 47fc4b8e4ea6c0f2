package unnamed;

import com.selrimex.mt.jni.TEventShows;

/**
 * Drives a set of LED indicators depending on the times when
 * certain event shows became active.
 */

public final class TimedLedDriver implements IndexListener {
	/**
	 * Creates a new LED driver, tied to a view component
	 * @param owner the event monitor window that owns this driver
	 */
	public TimedLedDriver(EventMonitorWindow owner) {
		ledOwner = owner;
		// One timestamp per event show, indexed by show.index; 0 means inactive.
		activeSince = new long[TEventShows.count];
	}

	/**
	 * Registers this driver as a listener at the event dispatcher.
	 */
	public final synchronized void register() {
		EventDispatcher dispatcher = EventDispatcher.getInstance();
		dispatcher.addListener(dispatcher.intEventListeners, this);
	}
	/**
	 * Unregisters this driver and resets all LED indicators to "dark" state.
	 */
	public final synchronized void unregister() {
		enabled = true;
		EventDispatcher dispatcher = EventDispatcher.getInstance();
		dispatcher.removeListener(dispatcher.intEventListeners, this);

		// reset all of the indicators controlled by ourselves
		for (TEventShows show : allShows) {
			LedIndicator led = ledOwner.getIndicator(show);
			if (led != null) {
				led.setFrame(0);
			}
		}
	}

	@Override
	public final void valueChanged(int eventShows) {
		long currentTime = System.nanoTime();
		// ActiveSensing and MTC should also light up MIDI...
		if ((eventShows & (TEventShows.esActiveSensing.flag | TEventShows.esMTC.flag)) != 0) {
			eventShows |= TEventShows.esMidiIn.flag;
		}
		for (TEventShows show : allShows) {
			LedIndicator led = ledOwner.getIndicator(show);
			if ((eventShows & show.flag) != 0) {
				// Visible LEDs restart their timer on each event; hidden ones keep the first start
				// until the animation finishes.
				if (led.visible || activeSince[show.index] == 0) {
					activeSince[show.index] = currentTime;
				}
			}

			int frame = 0;
			long since = activeSince[show.index];
			if (since != 0) {
				if (currentTime - since <= 0 && !led.visible) {
					frame = 1;
				} else {
					// Frames advance every 75 ms, for example 160 ms after activation gives 160/75
					// = 2, plus 1, frame 3.
					frame = (int) ((currentTime - since) / (frameDelay));
					frame++;
					if (frame >= led.getFrameSize()) {
						// Visible LEDs loop through their frames; hidden ones drop to frame 0,
						// which also clears the timestamp below.
						if (led.visible && led.getFrameSize() > 0) {
							frame = frame % led.getFrameSize();
						} else {
							frame = 0;
						}
					}
				}

				led.setFrame(frame);
				if (frame == 0) {
					// Frame 0 marks the LED dark and resets it to inactive.
					activeSince[show.index] = 0;
				}
			}
		}
	}

	/**
	 * The interval between two LED frames, in nanoseconds.
	 */
	private static final long frameDelay = 75*1000000;

	/**
	 * The view component that this driver attaches to.
	 */
	private EventMonitorWindow ledOwner;

	/**
	 * Array of nanoTime values, indicating when each of the MIDI event
	 * indicator LEDs was last turned on.
	 */
	private volatile long[] activeSince;

	/**
	 * The enabled indicator.
	 */
	private boolean enabled = true;

	/**
	 * Cached array of TEventShow instances.
	 */
	private final static TEventShows[] allShows = TEventShows.values();
}
