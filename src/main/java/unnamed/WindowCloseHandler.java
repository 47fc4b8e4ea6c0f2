package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Handles the close of the error window.
 */
final class WindowCloseHandler extends WindowAdapter
{
	private ErrorWindow owner;
	
	WindowCloseHandler(ErrorWindow owner) {
        super();
        this.owner = owner; 
    }

	@Override
	public final void windowClosing(WindowEvent evt)
	{
		/* if the app has not successfully been started already, we must not stay alive */
		if (!MidiTranslator.running)
		{
			Constants.logInfo(null, MTHighLevel.getAppFullName() + " error exit.");
			SettingsManager.logMessage("error exit (not started successful)", false);
			// Exit status 1 marks that the app ended without having started.
			System.exit(1);
		}
	}
}
