/*
 * Window listener for the reminder dialog that, on a close request, logs an expired-exit message
 * and quits, but only while MidiTranslator.running is false.
 */
package unnamed;

import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class
ExpiredWindowListener extends WindowAdapter
{
	private PurchaseReminderDialog dialog;

	//--------------------------------------------------------------------------
	ExpiredWindowListener(final PurchaseReminderDialog dialog)
	{
		this.dialog = dialog;
	}

	//--------------------------------------------------------------------------
	@Override public final void windowClosing(final WindowEvent evt)
	{
		// The dialog forwards closing events here only once its OK button is enabled.
		if (! MidiTranslator.running)
		{
			Constants.logInfo(null, MTHighLevel.getAppFullName() + " exit (expired).");
			AppController.shutdown(true);
		}
	}
}
