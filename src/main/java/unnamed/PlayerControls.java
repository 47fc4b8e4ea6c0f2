/*
 * Declares callbacks for playback actions and for setting volume, position, speed and mute state.
 */
package unnamed;

/**
 * Callbacks for player control actions.
 */
public interface PlayerControls
{
  void onPlay();

  void onPause();

  void onStop();

  void onSeekEnd();

  void setVolume(int volume);

  void setPosition(int ms);

  void setSpeed(int speed);

  void setMuted(boolean muted);
}
