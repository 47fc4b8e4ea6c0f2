package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.MidiTranslator;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * An event listener for license and CRC checking message events.
 */
public final class LicenseMessageHandler implements MessageListener, Runnable {
	/**
	 * Constructs a new license message handler, reading the current
	 * message strings.
	 */
	public LicenseMessageHandler() {
		// get the messages
		crcFailedMessage = MTHighLevel.getVeronika();
		trialEndMessage = MTHighLevel.getLuis();
		trialWarningMessage = MTHighLevel.getIsidor();
		licenseFailedMessage = MTHighLevel.getTina();
		tabletMessage = MTHighLevel.getAriane();
	}

	@Override
	public final void run() {

		// Messages are taken from the end of the list, so the newest is shown first.
		while (messages.size() > 0) {
			String msg;
			synchronized (messages) {
				msg = (String) messages.remove(messages.size() - 1);
			}
			// Messages are matched by text equal to the strings read in the constructor.
			if (msg.equals(trialWarningMessage)) {
				DialogHelper.showInfo(
					"The trial version ends in 2 minutes! <br> You should save your project now.");
				} else if (msg.equals(trialEndMessage)) {
					HelpActions.showLicenseDialog(false);
				} else if (msg.equals(licenseFailedMessage)) {
					// A license, CRC or tablet failure ends the program after the dialog is
					// closed.
					DialogHelper.showInfo("License check failed!\nPress OK to exit.");
					AppController.shutdown(false);
				} else if (msg.equals(crcFailedMessage)) {
					DialogHelper.showInfo("CRC check failed!\nPlease reinstall " + MTHighLevel.getAppFullName() + ".");
					AppController.shutdown(false);
				} else if (msg.equals(tabletMessage)) {
					DialogHelper.showInfo(
						"No tablets attached.<br>" +
						"Please install the tablet driver and attach a tablet!<br>" +
						"Then restart "+ MTHighLevel.getAppFullName() + ".");
					AppController.shutdown(false);
				} else {
					MidiTranslator.showErrorMessage(null, msg);
				}
		}
	}

	@Override
	public final void messageInfo(String msg) {
		synchronized (messages) {
			messages.add(msg);
		}
		// Message callbacks may come from any thread; dialogs are shown on the event dispatch
		// thread.
		SwingUtilities.invokeLater(this);
	}

	@Override
	public final void messageError(String msg) {
		messageInfo(msg);
	}

    @Override
    public final void messageWarning(String msg) {
		messageInfo(msg);
	}

	/**
	 * The message carrying the info about an ended trial.
	 */
	private String trialEndMessage = null;

	/**
	 * The message warning that the trial will end soon.
	 */
	private String trialWarningMessage = null;

	/**
	 * The license failure message.
	 */
	private String licenseFailedMessage = null;

	/**
	 * The CRC failure message.
	 */
	private String crcFailedMessage = null;

	/**
	 * The message to be shown when no tablet is attached.
	 */
	private String tabletMessage = null;

	/**
	 * The message accumulator.
	 */
	private ArrayList messages = new ArrayList();
}
