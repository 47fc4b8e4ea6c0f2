/*
 * Callback for string events; EventDispatcher passes v0 as the type and v3 as the number.
 */
package unnamed;

public interface StringEventListener {
    void onStringEvent(int type, String s, int number);
}
