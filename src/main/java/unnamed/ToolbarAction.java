package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Derived {@link javax.swing.Action} that reports when its command is requested by delegating to a {@link ToolbarListener} provided at
 * creation time.
 */
public final class ToolbarAction extends AbstractAction
{
    static int idCounter = 0;

    /**
     * associated command
     */
    ToolbarCommand command;

    /**
     * reference to an event listener for the associated action
     */
    private ToolbarListener listener;

    /**
     * Creates the action with the command's icon and tooltip.
     * 
     * @param command a {@link ToolbarCommand}
     * @param listener a {@link ToolbarListener}
     */
    public ToolbarAction( ToolbarCommand command, ToolbarListener listener )
    {
        // The empty name keeps buttons icon-only; the tooltip carries the description.
        super( "" );
        this.command = command;
        // mark as small icon
        if( command.icon != null )
        {
            putValue( Action.SMALL_ICON, command.icon );
        }
        putValue( Action.SHORT_DESCRIPTION, command.description );
        this.listener = listener;
    }

    /**
     * On action, dispatch the command to the listener
     */
    @Override
    public final void actionPerformed( ActionEvent e )
    {
        // A null listener turns the action into a no-op. The event's modifier flags are passed
        // along so handlers can react to held keys.
        if( listener != null )
            listener.onAction( command, e.getModifiers() );
    }
}
