package unnamed;

import com.selrimex.mt.swing.Constants;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window close handler.
 */
final class WindowCloseHandler3 extends WindowAdapter
{
    private MainWindow owner;

    /**
     * @param owner {@link MainWindow}
     */
    WindowCloseHandler3( MainWindow owner )
    {
        super();
        this.owner = owner;
    }

    /**
     * On Mac OS, minimizes the window after confirming unsaved changes; otherwise asks for exit.
     */
    @Override
    public final void windowClosing( WindowEvent e )
    {
        // On macOS, closing keeps the application running: it minimizes after the save prompt,
        // unless the user cancels that prompt.
        Constants.logDebug( getClass(), "Window Closing..." );
        if( Constants.isMacOs() )
        {
            if( AppController.confirmSaveChanges( false ) )
            {
                owner.minimizeToTray();
            }
        }
        else
            // otherwise close means ask for exit
            AppController.exitWithPrompt( 4 );
    }
}
