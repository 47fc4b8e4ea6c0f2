/*
 * Callbacks for UI events. EventDispatcher picks one per event from subcode v0, 0 to 10 in
 * declared order.
 */
package unnamed;

public interface UiEventListener {
    void onConnected();

    void onDisconnected();

    void onReset();

    void onReady();

    void onNameSet(String name);

    void onNameChanged(String name);

    void onNameRemoved(String name);

    void onStart();

    void onStop2();

    void onPause2();

    void onResume();
}
