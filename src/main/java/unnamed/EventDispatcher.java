/*
 * Relays events from the native GUIEvents queue to Java listeners on a background polling thread.
 * Listeners live in per-kind lists, and listenerLists maps each event type ID to its list. Every
 * add or remove recomputes which types the native side should report, then starts or stops the
 * poll thread to match. The thread runs only while pollingEnabled is set and at least one type is
 * enabled. It pulls each event into a six-int buffer plus a string and hands it to dispatchEvent,
 * which unpacks the fields for that type and calls the matching callbacks. getInstance creates the
 * shared instance lazily, and release empties every list and stops polling.
 */
package unnamed;

import com.selrimex.mt.jni.Device;
import com.selrimex.mt.jni.DeviceManager;
import com.selrimex.mt.jni.DeviceTypes;
import com.selrimex.mt.jni.GUIEvents;
import com.selrimex.mt.jni.SerialPortAction;
import com.selrimex.mt.jni.TTransMidiAction;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.jni.screens.Screen;
import com.selrimex.mt.jni.screens.ScreenManager;
import com.selrimex.mt.swing.Constants;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher implements Runnable {

    /**
     * Shared instance, created lazily by getInstance and dropped by release; both are synchronized
     * on the class, so two callers never create two dispatchers.
     */
    private static EventDispatcher instance;

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }

        return instance;
    }

    /**
     * Empties every list reachable through listenerLists, drops the screen listener and turns
     * polling off before calling updateLogPolling, so that call disables every event type and
     * stops the poll thread. A later getInstance builds a fresh dispatcher with empty lists.
     */
    public static synchronized void release() {
        if (instance != null) {
            EventDispatcher d = instance;

            for (int i = 0; i < d.listenerLists.length; i++) {
                List l;
                // Index 0 holds null rather than a list, hence the check.
                if ((l = d.listenerLists[i]) != null)
                    l.clear();
            }

            d.screenListener = null;

            // With pollingEnabled false the thread stops no matter which types updateLogPolling
            // finds enabled.
            d.pollingEnabled = false;
            d.updateLogPolling();
            instance = null;
        }
    }

    private EventDispatcher() {
        // listenerLists has one slot per event type, indexed by type ID, so its length must equal
        // the native type count; this check runs only when assertions are enabled.
        assert listenerLists.length == GUIEvents.Type.count;
    }

    /**
     * These lists must stay declared above listenerLists, because field initializers run in
     * textual order and the array captures the list references when it is built. Public lists may
     * also be passed straight to addListener. Each entry must implement the interface that
     * dispatchEvent casts it to for that type; otherwise the cast throws ClassCastException, run
     * logs it, and the remaining listeners for that event are skipped.
     */
    public List logListeners = new ArrayList();
    private List statusListeners = new ArrayList();
    public List intEventListeners = new ArrayList();
    public List stringIntListeners = new ArrayList();
    public List translationIncomingListeners = new ArrayList();
    public List translationOutgoingListeners = new ArrayList();
    public List rawEventListeners = new ArrayList();
    private List connectionListeners = new ArrayList();
    public List stringListeners = new ArrayList();
    public List errorListeners = new ArrayList();
    private List controlListeners = new ArrayList();
    public List channelListeners = new ArrayList();
    public List valueListeners = new ArrayList();
    private List buttonListeners = new ArrayList();
    public List valueChangeListeners = new ArrayList();
    public List screenListeners = new ArrayList();
    private List dataListeners = new ArrayList();
    private List deviceListeners = new ArrayList();
    public List serialPortListeners = new ArrayList();
    public List midiListeners = new ArrayList();
    public List indexListeners = new ArrayList();
    public List uiListeners = new ArrayList();
    public List refreshListeners = new ArrayList();

    /**
     * Single receiver for screen-list, screen and screen-control events (types 15 to 17), which
     * are dropped while it is null. It is assigned directly, not through addListener, so it has no
     * bearing on which types are enabled.
     */
    public ScreenListener screenListener;

    /**
     * Master switch for the poll thread; a change takes effect only at the next updateLogPolling
     * call, made by addListener, removeListener, release or a direct call.
     */
    public boolean pollingEnabled = false;

    /**
     * The running poller. Setting it to null tells the thread to stop: run's loop exits once this
     * no longer equals the thread it captured. It is volatile so the poller sees the change.
     */
    private volatile Thread pollThread = null;
    // listener list per GUI event type, indexed by the type ID
    private List[] listenerLists = {
            null,   // unused
            logListeners,    // log listeners
            statusListeners,    // view state listeners
            controlListeners,   // player control listeners
            connectionListeners,            // connection listeners
            intEventListeners,   // integer value listeners
            stringIntListeners, // string with offset listeners
            translationIncomingListeners, // translation listeners
            translationOutgoingListeners, // translation listeners
            rawEventListeners, // raw event listeners
            stringListeners, // string event listeners
            errorListeners, // error event listeners
            channelListeners,   // channel listeners
            valueListeners,  // color listeners
            buttonListeners, // button listeners
            valueChangeListeners, // valueChange listeners
            valueChangeListeners, // valueChange listeners
            valueChangeListeners, // valueChange listeners
            screenListeners, // screen window listeners
            dataListeners, // drawBox data listeners
            dataListeners, // drawTile data listeners
            dataListeners, // fillSpan data listeners
            deviceListeners, // device manager listeners
            deviceListeners, // device state listeners
            serialPortListeners, // serial port event listeners
            midiListeners, // MIDI action listeners
            indexListeners, // index listeners
            uiListeners, // UI event listeners
            refreshListeners, // refresh listeners
    };

    /**
     * Enables a type when its list is non-empty. Types 15 to 17, 19 to 21 and 22 to 23 each share
     * one list, so a single registration enables its whole group. A type counts toward starting
     * the thread only if setEventTypeEnabled returned true for it. The poller then runs only when
     * pollingEnabled is set and at least one type counted.
     */
    public final synchronized void updateLogPolling() {
        boolean atLeastOneType = false;

        for (int i = 0; i < listenerLists.length; i++) {
            List l;
            // Index 0 is null, so type 0 is always disabled.
            boolean enabled = (l = listenerLists[i]) != null && l.size() > 0;
            if (GUIEvents.setEventTypeEnabled(i, enabled) && enabled)
                atLeastOneType = true;
        }

        if (!atLeastOneType || !pollingEnabled) {
            // Clearing pollThread makes run's loop exit. join then waits at most 1000 ms for that,
            // so this call returns within about a second even while the poller is inside a
            // listener.
            if (pollThread != null) {
                Thread t = pollThread;
                pollThread = null;
                try {
                    t.join(1000);
                } catch (InterruptedException x) {
                    // Interruption only cuts the wait short; the thread has already been told to
                    // stop.
                    x.printStackTrace();
                }
            }
        } else {
            // An existing poller is kept, so repeated calls never start a second thread.
            if (pollThread == null) {
                pollThread = new Thread(this);
                pollThread.setName("Log Poller");
                // Priority one step above Thread.MIN_PRIORITY, which is 2.
                pollThread.setPriority(Thread.MIN_PRIORITY + 1);
                pollThread.start();
            }
        }
    }

    /**
     * Null and duplicate listeners are ignored. The enabled types are recomputed afterwards, so
     * the first listener of a type may start the poller.
     */
    public final synchronized void addListener(List l, Object listener) {
        if (listener == null)
            return;     // safety
        if (!l.contains(listener))
            l.add(listener);

        updateLogPolling();
    }

    /**
     * Recomputes afterwards; once no enabled type has a listener left, the poller stops.
     */
    public final synchronized void removeListener(List l, Object listener) {
        if (listener == null)
            return;     // safety
        l.remove(listener);

        updateLogPolling();
    }

    /**
     * Each typed wrapper below fixes the list for one listener interface, so its listener always
     * matches the cast dispatchEvent applies to that list.
     */
    public final void addLogListener(MessageListener l) {
        addListener(logListeners, l);
    }

    public final void addStatusListener(ViewStateListener l) {
        addListener(statusListeners, l);
    }

    public final void removeStatusListener(ViewStateListener l) {
        removeListener(statusListeners, l);
    }

    public final void addControlListener(PlayerControls l) {
        addListener(controlListeners, l);
    }

    public final void removeControlListener(PlayerControls l) {
        removeListener(controlListeners, l);
    }

    public final void addConnectionListener(ConnectionListener l) {
        addListener(connectionListeners, l);
    }

    public final void removeConnectionListener(ConnectionListener l) {
        removeListener(connectionListeners, l);
    }

    public final void addChannelListener(ItemListener2 l) {
        addListener(channelListeners, l);
    }

    public final void addValueListener(ColorListener l) {
        addListener(valueListeners, l);
    }

    public final void addButtonListener(SelectionListener l) {
        addListener(buttonListeners, l);
    }

    public final void removeButtonListener(SelectionListener l) {
        removeListener(buttonListeners, l);
    }

    public final void addDataListener(DrawListener l) {
        addListener(dataListeners, l);
    }

    public final void removeDataListener(DrawListener l) {
        removeListener(dataListeners, l);
    }

    public final void addDeviceListener(DeviceListener l) {
        addListener(deviceListeners, l);
    }

    public final void removeDeviceListener(DeviceListener l) {
        removeListener(deviceListeners, l);
    }

    public final void removeSerialPortListener(SerialPortListener
                                          l) { removeListener(serialPortListeners, l); }

    /**
     * Decodes one queued event: type matches the index into listenerLists, s carries text and v0
     * to v4 carry integers. Several types pack a subcode into bits 16 to 23 of v0 and an index
     * into its low 16 bits. Unknown types and subcodes are ignored. It is called only from run, so
     * every listener is called on the poll thread, not the Swing event thread.
     */
    private final void dispatchEvent(int type, String s, int v0, int v1, int v2, int v3, int v4) {
        int i;

        switch (type) {
            case 1: // log message
                // The list is copied once, so a listener added during dispatch is not called until
                // the next event.
                final Object[] logs = logListeners.toArray();
                final int logCount = logs.length;
                // v0 picks the severity (0 info, 1 warning, 2 error); any other value drops the
                // message.
                for (i = 0; i < logCount; i++)
                    switch (v0) {
                        case 0:
                            ((MessageListener) logs[i]).messageInfo(s);
                            break;
                        case 1:
                            ((MessageListener) logs[i]).messageWarning(s);
                            break;
                        case 2:
                            ((MessageListener) logs[i]).messageError(s);
                            break;
                    }
                break;

            case 2: // view state
                // From here on the size is read once before the loop and entries come from the
                // live list, unlike the copied log list above.
                final int stateCount = statusListeners.size();
                // A v0 outside the InstanceMessage range is dropped without logging.
                if (v0 >= 0 && v0 < InstanceMessage.count) {
                    InstanceMessage state = InstanceMessage.values()[v0];

                    for (int j = 0; j < stateCount; j++) {
                        ((ViewStateListener) statusListeners.get(j)).onNotification(state);
                    }
                }
                break;

            case 3: // player control
                int controlCount = controlListeners.size();
                // v0 selects the callback. Volume, speed, position and mute take their value from
                // v1, and mute treats any nonzero v1 as true.
                for (i = 0; i < controlCount; i++)
                    switch (v0) {
                        case 0:
                            ((PlayerControls) controlListeners.get(i)).onStop();
                            break;

                        case 1:
                            ((PlayerControls) controlListeners.get(i)).onPlay();
                            break;

                        case 2:
                            ((PlayerControls) controlListeners.get(i)).onPause();
                            break;

                        case 3:
                            ((PlayerControls) controlListeners.get(i)).onSeekEnd();
                            break;

                        case 4:
                            ((PlayerControls) controlListeners.get(i)).setVolume(v1);
                            break;

                        case 5:
                            ((PlayerControls) controlListeners.get(i)).setSpeed(v1);
                            break;

                        case 6:
                            ((PlayerControls) controlListeners.get(i)).setPosition(v1);
                            break;

                        case 7:
                            ((PlayerControls) controlListeners.get(i)).setMuted(v1 != 0);
                            break;
                    }
                break;

            case 4: // connection
                // Codes 0 and 1 mean opened, and the MIDI name cache is refreshed before any
                // onOpen runs; every other code is treated as a close.
                if (v0 == 0 || v0 == 1)
                    MidiNames.refreshCache(false);

                int connectCount = connectionListeners.size();

                if (v0 == 0 || v0 == 1) {
                    for (i = 0; i < connectCount; i++)
                        ((ConnectionListener) connectionListeners.get(i)).onOpen();
                } else {
                    for (i = 0; i < connectCount; i++)
                        ((ConnectionListener) connectionListeners.get(i)).onClose();
                }
                break;

            case 5: // integer value
                final int intEventCount = intEventListeners.size();
                for (i = 0; i < intEventCount; i++)
                    ((IndexListener) intEventListeners.get(i)).valueChanged(v0);
                break;

            case 6: // string with index
                final int stringIntCount = stringIntListeners.size();
                // The index comes from v3, not v0.
                for (i = 0; i < stringIntCount; i++)
                    ((MessageSink) stringIntListeners.get(i)).appendMessage(s, v3);
                break;

            case 7: // incoming translation log
                // v0 indexes the cached TTransType values; an out-of-range code is logged as an
                // error and no listener is called.
                if (v0 >= 0 && v0 < translationTypes.length) {
                    final int translationCount = translationIncomingListeners.size();
                    for (i = 0; i < translationCount; i++)
                        ((InboundSink) translationIncomingListeners.get(i)).appendIncoming(s,
                                translationTypes[v0], v1, v2, v3);
                } else
                    Constants.logError(getClass(), "LOG_INCOMING: unknown translation type: " + v0);
                break;

            case 8: // outgoing translation log
                if (v0 >= 0 && v0 < translationTypes.length) {
                    final int translationCount = translationOutgoingListeners.size();
                    for (i = 0; i < translationCount; i++)
                        ((OutboundSink) translationOutgoingListeners.get(i)).appendOutgoing(s,
                                translationTypes[v0], v1, v2, v3);
                } else
                    Constants.logError(getClass(), "LOG_OUTGOING: unknown translation type: " + v0);
                break;

            case 9: // raw event log
                final int rawEventCount = rawEventListeners.size();
                // The argument order differs from the event layout: v1 and v2 come before v0.
                for (i = 0; i < rawEventCount; i++)
                    ((RuleSink) rawEventListeners.get(i)).appendRule(s, v1, v2, v0, v3);
                break;

            case 10: // string event
                final int stringEventCount = stringListeners.size();
                // v0 becomes the type and v3 the number.
                for (i = 0; i < stringEventCount; i++)
                    ((StringEventListener) stringListeners.get(i)).onStringEvent(v0, s, v3);
                break;

            case 11: // error event
                final int errorEventCount = errorListeners.size();
                for (i = 0; i < errorEventCount; i++)
                    ((ValueListener) errorListeners.get(i)).onEvent(v0, s, v3);
                break;

            case 12: // channel
                int channelCount = channelListeners.size();

                // Bits 16 to 23 of v0 pick the action and its low 16 bits the item. For example,
                // v0 = 0x00030005 calls setEnabledAt(5, v1, false).
                switch ((v0 >> 16) & 255) {
                    case 0:
                        for (i = 0; i < channelCount; i++)
                            ((ItemListener2) channelListeners.get(i)).onItemChanged(v0 & 0xffff, v1, PenType.fromCode(v2));
                        break;
                    case 1:
                        for (i = 0; i < channelCount; i++)
                            ((ItemListener2) channelListeners.get(i)).onRemove(v0 & 0xffff);
                        break;
                    case 2:
                        for (i = 0; i < channelCount; i++)
                            ((ItemListener2) channelListeners.get(i)).setEnabledAt(v0 & 0xffff, v1, true);
                        break;
                    case 3:
                        for (i = 0; i < channelCount; i++)
                            ((ItemListener2) channelListeners.get(i)).setEnabledAt(v0 & 0xffff, v1, false);
                        break;
                }
                break;

            case 13: // color, components scaled from 16 bits to 0..1
                int valueCount = valueListeners.size();
                // Only subcode 0 is handled. v1 holds two 16-bit components (high half, then low
                // half) and v2 a third in its low half. Each is multiplied by 1/65536, so 0x8000
                // becomes 0.5 and 0xFFFF about 0.99998, never quite 1.0.
                switch ((v0 >> 16) & 255) {
                    case 0:
                        for (i = 0; i < valueCount; i++)
                            ((ColorListener) valueListeners.get(i)).setColorAt(v0 & 0xffff,
                                    ((v1 >> 16) & 0xffff) * 1.52587890625e-05,
                                    (v1 & 0xffff) * 1.52587890625e-05,
                                    (v2 & 0xffff) * 1.52587890625e-05);
                        break;
                }
                break;

            case 14: // button
                int buttonCount = buttonListeners.size();
                // selected rule ID is always 16 bits
                int ruleID = (v0 & 0xffff);
                // All ones in the low 16 bits means no rule; for example, v0 = 0x0002FFFF calls
                // select(-1).
                if (ruleID == 65535)    // none/void rule selected?
                {
                    ruleID = -1; // keep "contract" that there's no rule selected in -1
                }

                switch ((v0 >> 16) & 255) {
                    case 0:
                        for (i = 0; i < buttonCount; i++)
                            ((SelectionListener) buttonListeners.get(i)).setFlag(ruleID, v1 != 0);
                        break;

                    case 1:
                        for (i = 0; i < buttonCount; i++)
                            ((SelectionListener) buttonListeners.get(i)).reset();
                        break;

                    case 2:
                        for (i = 0; i < buttonCount; i++)
                            ((SelectionListener) buttonListeners.get(i)).select(ruleID);
                        break;
                }
                break;

            case 15: // screen list change
                // Types 15 to 17 go only to the single screenListener field, never to a list.
                if (screenListener != null) {
                    switch (v0) {
                        case 1:
                            screenListener.screenListChangeStart();
                            break;
                        case 2:
                            screenListener.screenListChangeEnd();
                            break;
                    }
                }
                break;

            case 16: // screen change
                if (screenListener != null) {
                    switch (v1) {
                        case 1:
                            screenListener.screenNameChanged(v0);
                            break;
                        case 2:
                            screenListener.screenChanged(v0);
                            break;
                    }
                }
                break;

            case 17: // screen control change
                if (screenListener != null) {
                    // The unsigned shift keeps the top byte in 0 to 255 even when v1 is negative,
                    // and the low 24 bits are passed on. For example, v1 = 0x02000010 calls
                    // screenControlValue2Changed(v0, 16, v2).
                    switch (v1 >>> 24) {
                        case 1:
                            screenListener.screenControlValue1Changed(v0, v1 & 16777215, v2);
                            break;
                        case 2:
                            screenListener.screenControlValue2Changed(v0, v1 & 16777215, v2);
                            break;
                        case 3:
                            screenListener.screenControlChanged(v0, v1 & 16777215);
                            break;
                    }
                }
                break;

            case 18: // screen window hide/show
                int screenCount = screenListeners.size();
                // 0 hides the window named by s; 1 looks up screen v1 and shows it with s; other
                // codes are ignored.
                switch (v0) {
                    case 0: {
                        for (i = 0; i < screenCount; i++)
                            ((ScreenNavigator) screenListeners.get(i)).hideScreenWindow(s);
                        break;
                    }
                    case 1: {
                        Screen screen = ScreenManager.instance().getScreen(v1);
                        for (i = 0; i < screenCount; i++)
                            ((ScreenNavigator) screenListeners.get(i)).showScreen(screen, s);
                        break;
                    }
                }
                break;

            case 19: // draw box
                int dataCount = dataListeners.size();
                // v3 packs two signed 16-bit values. The short casts sign-extend, so v3 =
                // 0x0010FFFF gives 16 and -1.
                for (i = 0; i < dataCount; i++)
                    ((DrawListener) dataListeners.get(i)).drawBox(v0, v1, v2,
                            (short) (v3 >> 16), (short) (v3 & 0xffff));
                break;

            case 20: // draw tile
                dataCount = dataListeners.size();

                // v3 and v4 each split into high and low signed shorts the same way, giving four
                // values.
                for (i = 0; i < dataCount; i++)
                    ((DrawListener) dataListeners.get(i)).drawTile(v0, v1, v2,
                            (short) (v3 >> 16), (short) (v3 & 0xffff), (short) (v4 >> 16), (short) (v4 & 0xffff), s);
                break;

            case 21: // fill span
                dataCount = dataListeners.size();
                for (i = 0; i < dataCount; i++)
                    ((DrawListener) dataListeners.get(i)).fillSpan(v0, v1, v2);
                break;

            case 22: // device manager changed
                DeviceManager dm;
                // An unknown manager ID is dropped without logging. The manager is updated before
                // listeners are told, so they read its new state.
                if ((dm = DeviceTypes.getDeviceManager(v0)) != null) {
                    dm.update();
                    int deviceCount = deviceListeners.size();
                    for (i = 0; i < deviceCount; i++)
                        ((DeviceListener) deviceListeners.get(i)).managerChanged(dm);
                }
                break;

            case 23: // device state changed
                DeviceManager mgr;
                if ((mgr = DeviceTypes.getDeviceManager(v0)) != null) {
                    Device dev;
                    // The 64-bit handle is v1 in the high half and v2 in the low half. Masking
                    // stops sign extension, so v1 = 1 and v2 = -1 give 0x00000001FFFFFFFF.
                    if ((dev = mgr.getDeviceByHandle(((long) v1 & 0xffffffffL) << 32 |
                            (long) v2 & 0xffffffffL)) != null) {
                        dev.update();
                        int deviceCount = deviceListeners.size();
                        for (i = 0; i < deviceCount; i++)
                            ((DeviceListener) deviceListeners.get(i)).deviceChanged(mgr, dev);
                    } else
                        Constants.logDebug(getClass(), "DeviceStateChange event: ERROR cannot get device!");
                } else
                    Constants.logDebug(getClass(), "DeviceStateChange event: ERROR cannot get device manager.");
                break;

            case 24: // serial port event
                SerialPortAction.Type portType;
                // An out-of-range v0 falls back to ASCII instead of dropping the event.
                if (v0 >= 0 && v0 < SerialPortAction.Type.count)
                    portType = SerialPortAction.Type.values()[v0];
                else
                    portType = SerialPortAction.Type.ASCII;
                final int spCount = serialPortListeners.size();
                for (i = 0; i < spCount; i++)
                    ((SerialPortListener) serialPortListeners.get(i)).onPortEvent(s, portType);
                break;

            case 25: // MIDI action
                // v1 and v2 form a 64-bit value as for the device handle. Bit 0 of v3 gives isNote
                // and bit 1 isAutomatic, so v3 = 3 sets both.
                final TTransMidiAction action = new TTransMidiAction(((long) v1 << 32) | ((long) v2 & 0xffffffffL), s);
                final int actionCount = midiListeners.size();
                for (i = 0; i < actionCount; i++)
                    ((MidiActionListener) midiListeners.get(i)).onMidiAction(action, (v3 & 1) != 0, (v3 & 2) != 0);
                break;

            case 26: // index event
                final int indexCount = indexListeners.size();
                for (i = 0; i < indexCount; i++)
                    ((CommandListener) indexListeners.get(i)).onCommand(v0);
                break;

            case 27: // UI event
                int count = uiListeners.size();
                // Codes 0 to 10 map to the callbacks in their declared interface order; codes 4 to
                // 6 pass s as the name.
                switch (v0) {
                    case 0:
                        for (i = 0; i < count; i++)
                            ((UiEventListener) uiListeners.get(i)).onConnected();
                        break;
                    case 1:
                        for (i = 0; i < count; i++)
                            ((UiEventListener) uiListeners.get(i)).onDisconnected();
                        break;
                    case 2:
                        for (i = 0; i < count; i++)
                            ((UiEventListener) uiListeners.get(i)).onReset();
                        break;
                    case 3:
                        for (i = 0; i < count; i++)
                            ((UiEventListener) uiListeners.get(i)).onReady();
                        break;
                    case 4:
                        for (i = 0; i < count; i++)
                            ((UiEventListener) uiListeners.get(i)).onNameSet(s);
                        break;
                    case 5:
                        for (i = 0; i < count; i++)
                            ((UiEventListener) uiListeners.get(i)).onNameChanged(s);
                        break;
                    case 6:
                        for (i = 0; i < count; i++)
                            ((UiEventListener) uiListeners.get(i)).onNameRemoved(s);
                        break;
                    case 7:
                        for (i = 0; i < count; i++)
                            ((UiEventListener) uiListeners.get(i)).onStart();
                        break;
                    case 8:
                        for (i = 0; i < count; i++)
                            ((UiEventListener) uiListeners.get(i)).onStop2();
                        break;
                    case 9:
                        for (i = 0; i < count; i++)
                            ((UiEventListener) uiListeners.get(i)).onPause2();
                        break;
                    case 10:
                        for (i = 0; i < count; i++)
                            ((UiEventListener) uiListeners.get(i)).onResume();
                        break;
                }
                break;

            case 28: // refresh
                final int refreshCount = refreshListeners.size();
                // Only subcode 0 triggers a refresh.
                switch (v0) {
                    case 0:
                        for (i = 0; i < refreshCount; i++)
                            ((RefreshListener) refreshListeners.get(i)).onRefresh();
                        break;
                }
                break;
        }
    }

    // set to have the poll thread dispatch a MIDI device list event once the queue is empty
    public boolean midiDevListPending = false;

    /**
     * Cached once, because each values() call returns a new array; the v0 code of translation
     * events indexes it.
     */
    private final static TTransType[] translationTypes = TTransType.values();

    @Override
    public void run() {
        // The dispatch switch hard-codes type numbers; this checks one of them against the native
        // enumeration when assertions are enabled.
        assert GUIEvents.Type.DEVICESTATE_CHANGED.value == 23;

        // Captures the thread this loop belongs to; if pollThread was cleared before the thread
        // got here, it exits at once.
        final Thread thisThread = pollThread;

        if (thisThread == null)
            return;

        // getLogEvent fills this buffer: slot 0 is the type and slots 1 to 5 are v0 to v4.
        final int[] data = new int[6];
        String s;

        try {
            while (thisThread == pollThread) {
                // A non-null string means an event was taken from the queue; null means the queue
                // is empty.
                if ((s = GUIEvents.getLogEvent(data)) != null) {
                    try {
                        dispatchEvent(data[0], s, data[1], data[2], data[3], data[4], data[5]);
                    } catch (RuntimeException e) {
                        // A failing listener costs only this one event; polling goes on.
                        Constants.logError(getClass(), "", e);
                    }
                    // Yields between events, so other threads get time during a burst.
                    Thread.yield();
                } else {
                    // The pending MIDI device list event is sent only when the queue is empty,
                    // after the events already queued. It goes through dispatchEvent with v0 = 1
                    // and an empty string, and the flag is cleared afterwards.
                    if (midiDevListPending) {
                        // dispatched only after the queued events
                        try {
                            dispatchEvent(GUIEvents.Type.MIDIDEVLIST.value, "", 1, 0, 0, 0, 0);
                        } catch (RuntimeException e) {
                            Constants.logError(getClass(), "", e);
                        }
                        midiDevListPending = false;
                    }
                    // Sleeps 2 ms when idle instead of spinning; an interruption here ends the
                    // loop through the outer catch.
                    Thread.sleep(2);
                }
            }
        } catch (Throwable t) {
            // Any error outside the per-event handling, interruption included, ends polling after
            // logging. pollThread still refers to this thread, so updateLogPolling will not start
            // another until it is cleared.
            Constants.logError(getClass(), "", t);
        }
    }
}
