package unnamed;

/**
 * Notified after the user switches between default and specific ports with the radio buttons.
 */
public interface PortSelectionListener {

    /**
     * Invoked when the user has selected a specific set of ports. 
     */
    void onSpecificPortsChosen();
    
    /**
     * Invoked when the user has changed a port selection to 'default'.
     */
    void onDefaultPortsChosen();
}
