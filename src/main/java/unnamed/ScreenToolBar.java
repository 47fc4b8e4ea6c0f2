package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JToolBar;

/**
 * A toolbar holding the buttons of the screen editor commands
 */
public final class ScreenToolBar extends JToolBar
{
    /**
     * Indexed by ToolbarCommand.index, which requires the indexes to fall within 0..COUNT-1.
     */
    private AbstractButton[] buttons = new AbstractButton[ToolbarCommand.COUNT];

    ColorIcon colorIcon;

    /**
     * Creates the toolbar and its buttons for the given listener
     * 
     * @param listener a {@link ToolbarListener}
     */
    public ScreenToolBar( ToolbarListener listener )
    {
        // The flow layout lets buttons wrap onto several rows when the toolbar is narrow.
        this.setLayout( new ToolBarFlowLayout( this ) );
        this.setMinimumSize( new Dimension( 100, 32 ) );
        setFloatable( false );
        setFocusable( false );
        setRollover( true );
        setOpaque( true );
        createButtons( listener );
    }

    /**
     * Build the toolbar.
     * 
     * @param listener a {@link ToolbarListener} delegate handler object
     */
    private void createButtons( ToolbarListener listener )
    {
        for( ToolbarCommand command : ToolbarCommand.VALUES )
        {
            Action action = new ToolbarAction( command, listener );
            if( command == ToolbarCommand.COLOR )
                action.putValue( Action.SMALL_ICON, colorIcon = new ColorIcon() );
            // Area-mode commands get toggle buttons so the active mouse mode stays shown as
            // pressed.
            AbstractButton button = command.isAreaMode() ? ComponentUtils.createToggleButton( (ToolbarAction)action ) : ComponentUtils.createButton( (ToolbarAction)action );
            buttons[command.index] = button;
            add( button );
            // gap after these buttons
            if( command == ToolbarCommand.SNAP || command == ToolbarCommand.DELETE )
                add( Box.createHorizontalStrut( 10 ) );
        }

    }

    /**
     * Find an action by mapped action command
     * 
     * @param command a {@link ToolbarCommand}
     * @return {@link ToolbarAction} on success; <code>null</code> on failure
     */
    public final ToolbarAction findAction( ToolbarCommand command )
    {
        // Scans the components rather than the buttons array, so the spacing struts are skipped.
        int count = getComponentCount();
        for( int i = 0; i < count; i++ )
        {
            Component component = getComponent( i );
            if( !( component instanceof AbstractButton ) )
                continue;
            AbstractButton button = (AbstractButton)component;
            Action action = button.getAction();
            if( action instanceof ToolbarAction )
            {
                ToolbarAction ta = (ToolbarAction)action;
                if( ta.command == command )return ta;
            }
        }
        // none found
        return null;
    }

    /**
     * colorIcon is assigned while createButtons runs, so it is non-null once the constructor has
     * returned.
     */
    public final void setColor( Color color )
    {
        colorIcon.color = color;
        buttons[ToolbarCommand.COLOR.index].repaint( 100 );
    }

    public final AbstractButton getButton( ToolbarCommand command )
    {
        // A null command gives null, not an exception.
        return command == null ? null : buttons[command.index];
    }

}
