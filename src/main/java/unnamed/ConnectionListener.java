/*
 * Receives a call from EventDispatcher each time a connection opens or closes.
 */
package unnamed;

public interface ConnectionListener {
    void onOpen();

    void onClose();
}
