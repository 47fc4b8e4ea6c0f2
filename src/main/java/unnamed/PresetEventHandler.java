/*
 * Player-control listener that the preset name list model registers with the event dispatcher to
 * learn of preset changes. A seek-end call reloads all preset names, and a volume call refreshes
 * the single preset whose index it carries. The other callbacks do nothing.
 */
package unnamed;

import com.selrimex.mt.swing.Constants;

final class PresetEventHandler implements PlayerControls {
    @Override
    public final void onPlay() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onSeekEnd() {
        Constants.logDebug(PresetNameListModel.class, "preset list change.");
        PresetNameListModel.refreshAllPresets();
    }

    // the argument is the index of the changed preset
    @Override
    public final void setVolume(int volume) {
        Constants.logDebug(PresetNameListModel.class, "preset change: " + volume);
        PresetNameListModel.refreshPreset(volume);
    }

    @Override
    public final void setPosition(int position) {
    }

    @Override
    public final void setSpeed(int speed) {
    }

    @Override
    public final void setMuted(boolean mute) {
    }
}
