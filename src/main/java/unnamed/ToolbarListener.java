package unnamed;

/**
 * Reports a button action to a delegate event listener
 */
public interface ToolbarListener
{
    /**
     * Dispatch method, specifies a command and the event's modifiers.
     * 
     * @param command is the destination command
     * @param modifiers for key modifiers
     */
    public void onAction( ToolbarCommand command, int modifiers );

}
