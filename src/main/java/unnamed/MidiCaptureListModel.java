/*
 * Keeps the latest 200 captured MIDI actions of one direction for a Swing list, stored as a ring
 * buffer. startCapture pushes the capture settings to the native layer, registers the model with
 * EventDispatcher's MIDI listeners and starts native capture. onMidiAction then passes matching
 * actions to addAction and releases the rest with removeFromCapturedActions. stopCapture and close
 * undo the registration, and close also empties the buffer. startCapture, stopCapture, close and
 * addAction all synchronize on the model.
 */
package unnamed;

import com.selrimex.mt.jni.TTransMidiAction;
import com.selrimex.mt.swing.Constants;

import javax.swing.AbstractListModel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public final class MidiCaptureListModel extends AbstractListModel implements MidiActionListener
{

    //////////////////////////////////////////
    // Configuration  
    private static final int CAPTURE_SIZE = 200;

    //////////////////////////////////////////
    // Actions
    private int readIndex = 0;
    private int count;//#items in array
    private boolean incoming;//only incoming or only outgoing actions are kept by this model
    /**
     * Once the buffer is full, readIndex marks the slot of the oldest action, which is logical row
     * 0.
     */
    private TTransMidiAction actions[] = new TTransMidiAction[CAPTURE_SIZE];

    //////////////////////////////////////////
    // State
    boolean capturing;

    //////////////////////////////////////////
    // UI
    JScrollPane scrollPane;

    public MidiCaptureListModel(boolean isIncomingCapture)
    {
        incoming = isIncomingCapture;
    }

    @Override
    public final int getSize()
    {
        return count;
    }
    
    /**
     * Add a new item to the list model; once full, the oldest item is replaced
     * @param midi object to add
     */
    private synchronized void addAction(TTransMidiAction midi)
    {
        // The scroll bar is read before the change and moved to its maximum afterwards, so the
        // list follows the newest entry.
        JScrollBar scrollBar = (scrollPane!=null?scrollPane.getVerticalScrollBar():null);
        if (count < CAPTURE_SIZE) {
            actions[count++] = midi;
            this.fireIntervalAdded(this, count-1, count-1);
        } else {
            // When the buffer is full, the oldest action is released natively and overwritten in
            // place, and readIndex moves on with wraparound while count stays at 200. For example,
            // readIndex 199 writes slot 199 and then becomes 0.
            TTransMidiAction old_trans_midi_information = actions[readIndex];
            if (old_trans_midi_information != null) {
                old_trans_midi_information.removeFromCapturedActions();
            } else {
                Constants.logDebug(getClass(), "old action is null! readOffset = " + readIndex);
            }
            actions[readIndex++] = midi;
            if(readIndex >= CAPTURE_SIZE) {
                readIndex-=CAPTURE_SIZE;
            }
            // Every logical index shifts by one, so listeners are told that row 0 was removed and
            // a last row was added.
            this.fireIntervalRemoved(this, 0, 0);
            this.fireIntervalAdded(this, count-1, count-1);
        }
        if (scrollBar != null) {
            scrollBar.setValue(scrollBar.getMaximum());
        }
    }
    
    /**
     * Copies both capture preferences into the native layer.
     */
    static void applyCaptureSettings()
    {
        TTransMidiAction.nSetCaptureRaw(isCaptureRawEnabled());
        TTransMidiAction.nSetCaptureTimingMessages(isCaptureTimingEnabled());
    }
 
    public final synchronized void startCapture()
    {
        capturing = true;
        applyCaptureSettings();//refresh settings before capture starts
        EventDispatcher.getInstance().addListener(EventDispatcher.getInstance().midiListeners, this);
        TTransMidiAction.nStartCapture();
        Constants.logDebug(getClass(), "isIncoming=" + incoming + ": start");
    }

    public static boolean isCaptureRawEnabled()
    {
        return SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyCaptureRaw);
    }

    public static boolean isCaptureTimingEnabled()
    {
        return SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyCaptureTimingMessages);
    }

    /**
     * Returns true only if a capture was running and is now stopped; a second call returns false
     * and does nothing.
     */
    public final synchronized boolean stopCapture()
    {
        if (capturing) {
            capturing = false;
            EventDispatcher.getInstance().removeListener(EventDispatcher.getInstance().midiListeners, this);
            TTransMidiAction.nStopCapture();
            Constants.logDebug(getClass(), "isIncoming=" + incoming + ": stop");
            return true;
        }
        return false;
    }
    
    /**
     * Stops any running capture, closes the native capture and replaces the buffer, so the
     * released actions are no longer reachable through the model.
     */
    public final synchronized void close()
    {
        stopCapture();
        TTransMidiAction.nCloseCapture();
        actions = new TTransMidiAction[CAPTURE_SIZE];
        count=0;
        readIndex=0;
        this.fireIntervalRemoved(this, 0, CAPTURE_SIZE - 1);
        Constants.logDebug(getClass(), "isIncoming=" + incoming + ": close");
    }

    // Interface Redirection
    @Override
    public final void onMidiAction(TTransMidiAction trans_midi_object, boolean isIncomingEvent, boolean isOutgoingEvent)
    {
        // The && binds tighter than ||, so an action is kept when its direction matches the
        // model's direction. Every other action is released at once.
        if (incoming && isIncomingEvent || (!incoming && isOutgoingEvent)) {
            addAction(trans_midi_object);
        } else {
            trans_midi_object.removeFromCapturedActions();
        }
    }

    @Override
    public final Object getElementAt(int index)
    {
        // Maps a logical row onto the ring. For example, readIndex 5 and index 196 give
        // (5+196)%200 = 1.
        return actions[(readIndex+index)%CAPTURE_SIZE];
    }

}
