/*
 * Receives dispatcher callbacks on whichever thread delivers them and records them as volatile
 * flags or as queued IDs in pendingIds. The Swing-side work happens later in run, which is
 * scheduled through SwingUtilities.invokeLater or ComponentUtils.invokeAfterDelay. run takes a
 * snapshot of each flag and clears it, so one pass handles everything flagged since the previous
 * pass, and further scheduled runs find nothing to do. The projectLoading flag is set by onNameSet
 * and cleared by onPlay, onNameChanged and onNameRemoved; while it is set, onPause does not
 * request a close. midiStarted, set by onDisconnected, controls whether run may touch the main
 * window.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.ProjectJNI;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Handles miscellaneous control events.
 */
public final class ProjectEventHandler implements UiEventListener, PlayerControls, Runnable {

    /**
     * Shared between setVolume and run, and guarded by its own monitor rather than by this
     * handler.
     */
    public List pendingIds = new ArrayList();

    /**
	 * Removes this handler from the event dispatcher's listener lists.
	 */
    public final synchronized void unregister() {
        // Removes the handler from the UI listener list and from the control listener list.
        EventDispatcher dispatcher = EventDispatcher.getInstance();
        dispatcher.removeListener(dispatcher.uiListeners, this);
        EventDispatcher.getInstance().removeControlListener(this);
    }

    @Override
    public final void run() {

        // Each flag is copied and reset before any work begins, so events that arrive during this
        // pass set the flags again for the next pass.
        boolean loaded, parsed, closed;
        loaded = projectLoaded;
        projectLoaded = false;
        parsed = commandLineParsed;
        commandLineParsed = false;
        closed = closeRequested;
        closeRequested = false;
        if (loaded) {
            final String filename = ProjectJNI.getLoadedFilename();
            final File f = new File(filename);
            AppController.finishOpenProject(f, false);
            // A project opened with a non-empty filename cancels a close request recorded in the
            // same pass, so the close handling below does not undo the open.
            if (filename != null && !filename.isEmpty()) {
                closed = false;
            }
        }
        if (closed) {
            AppController.applyProjectClosed2();
        }

        // The lock is the one setVolume uses, so IDs queued during the refresh wait until the list
        // has been cleared. For example, queued IDs 4, 7, 4 give three refreshPreset calls, since
        // duplicates are not removed, followed by a single PRESET_STATE_CHANGED event.
        synchronized (pendingIds) {
            final int count = pendingIds.size();
            if (count > 0) {
                int i;
                for (i = 0; i < count; i++) {
                    PresetTable.getInstance().refreshPreset(((Integer) pendingIds.get(i)).intValue());
                }
                pendingIds.clear();
                EditState.getInstance().fireEvent(UpdateEvent.PRESET_STATE_CHANGED);
            }
        }

        // A close parameter shuts the application down. Otherwise the window is minimized, shown
        // or restored only if midiStarted is already true and no no-show parameter is present.
        if (parsed) {
            Constants.configureFromHighLevel();

            if (MTHighLevel.hasCloseParam()) {
                
                AppController.shutdown(true);
            } else if (midiStarted && !MTHighLevel.hasNoShowParam()) {
                
                if (MTHighLevel.hasCommandLineParam("minimize")) {
                    
                    MidiTranslator.requireMainFrame().minimizeWindow();
                } else if (MTHighLevel.hasCommandLineParam("maximize")) {
                    
                    MidiTranslator.requireMainFrame().showWindow();
                } else {
                    
                    MidiTranslator.requireMainFrame().restore(true);
                }
            }
        }
    }

    @Override
    public final void setPosition(int position) {}

    @Override
    public final void setVolume(int volume) {
        synchronized (pendingIds) {
            pendingIds.add(Integer.valueOf(volume));
        }
        // Each call schedules its own run after a delay of 20. The first run to execute drains
        // every queued ID, and later runs find the list empty.
        ComponentUtils.invokeAfterDelay(this, 20);
    }

    @Override
    public final void setSpeed(int speed) {}
    @Override
    public final void onPause() {
        // Close requests are ignored while a project is loading, that is, between onNameSet and
        // onPlay, onNameChanged or onNameRemoved.
        if (!projectLoading) {
            Constants.logDebug(getClass(), "ProjectClosed");
            closeRequested = true;
            SwingUtilities.invokeLater(this);
        }
    }
    
    @Override
    public final void onPlay() {

        projectLoading = false;
        Constants.logDebug(getClass(), "ProjectLoaded");
    }
    
    @Override
    public final void onSeekEnd() {}
    @Override
    public final void onStop() {}
    @Override
    public final void setMuted(boolean muted) {
        MidiActions.updateEngineIcon();
    }
    @Override
    public final void onConnected() {}
    @Override
    public final void onDisconnected() {
        Constants.logDebug(getClass(), "mtMasterStarted");
        midiStarted = true;
    }
    @Override
    public final void onResume() {}
    

    @Override
    public final void onReset() {
        Constants.logDebug(getClass(), "mtMasterCommandLineParamsParsed");
        commandLineParsed = true;
        SwingUtilities.invokeLater(this);
    }
    
    @Override
    public final void onReady() {
        Constants.logDebug(getClass(), "mtMasterSettingsLoaded");
    }
    
    @Override
    public final void onNameSet(final String name) {
        projectLoading = true;
    }
    
    @Override
    public final void onNameChanged(final String name) {

        Constants.logDebug(getClass(), "mtMasterProjectLoaded: " + name);
        projectLoaded = true;
        SwingUtilities.invokeLater(this);
        // projectLoaded is set before run is scheduled, so the scheduled pass will see it.
        projectLoading = false;
    }

    @Override
    public final void onNameRemoved(final String name) {

        Constants.logDebug(getClass(), "mtMasterProjectStarted: " + name);
        projectLoading = false;
    }

    @Override
    public final void onStart() {
        
        if (!projectLoading) {
            Constants.logDebug(getClass(), "mtMasterProjectClosed");
        }
    }

    @Override
    public final void onStop2() {
        Constants.logDebug(getClass(), "mtMasterSettingsSaved");
    }
    
    @Override
    public final void onPause2() {}
    private volatile boolean midiStarted = false;
    private volatile boolean projectLoaded = false;
    private volatile boolean commandLineParsed = false;
    private volatile boolean closeRequested = false;
    private volatile boolean projectLoading = false;

}
