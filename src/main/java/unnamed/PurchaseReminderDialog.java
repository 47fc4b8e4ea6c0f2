/*
 * Shows the purchase reminder as a dialog whose OK button stays disabled until a countdown ends,
 * after which the user may continue or must exit. The constructor builds a ReminderPanel, routes
 * its three buttons to actionPerformed, and starts a repeating one-second timer. That timer's
 * CountdownListener edits secondsLeft, countdownStart, countdownTimer and the OK button directly.
 * Close requests are dropped until the button is enabled, and Escape, Cancel and Exit all call
 * AppController.shutdown(true).
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.Timer;

public final
class PurchaseReminderDialog extends JDialog implements ActionListener
{
	ReminderPanel contentPanel;

	int secondsLeft;
	int countdownStart;

	Timer countdownTimer;

	/**
	 * True lets OK dispose the dialog; false turns OK into an Exit button and shortens the
	 * countdown to a single tick.
	 */
	boolean  canContinue;

	//--------------------------------------------------------------------------
	public PurchaseReminderDialog(final Window parent, final boolean canContinue)
	{
		super(parent);
		this.canContinue = canContinue;
		contentPanel = new ReminderPanel(canContinue);
		contentPanel.getOkButton().setEnabled(false);
		setTitle(MTHighLevel.getAppNameWithEdition() + " - Purchase Reminder");
		setContentPane(contentPanel);
		contentPanel.getOkButton().addActionListener(this);
		contentPanel.getCancelButton().addActionListener(this);
		contentPanel.getPurchaseButton().addActionListener(this);
		setResizable(false);
		ComponentUtils.packOnOpen(this);

		//setting up the timer before the OK button can be activated:
		if (canContinue)
			//selecting start value at random between 5 and 14:
			countdownStart = 5 + ((int) (Math.random() * 10.0));
		else
			countdownStart = 1;
		secondsLeft = countdownStart;
		final CountdownListener countdownListener = new CountdownListener(this);
		countdownTimer = new Timer(1000, countdownListener);
		countdownTimer.setRepeats(true);
		// A 1 ms initial delay fires the first tick almost at once, so the button shows the count
		// before a full second passes.
		countdownTimer.setInitialDelay(1);
		countdownTimer.start();

		addWindowListener(new ExpiredWindowListener(this));
		getRootPane().registerKeyboardAction(new EscapeKeyListener2(this), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		Constants.setWindowIcons(this);
	} //PurchaseReminderDialog()

	//--------------------------------------------------------------------------
	@Override
	public final void setVisible(final boolean vis)
	{
		if (vis)
		{
			ComponentUtils.keepInScreen(this);
			ComponentUtils.centerOnParent(this);
		}
		super.setVisible(vis);
	} //setVisible()

	//--------------------------------------------------------------------------
	@Override
	protected final void processWindowEvent(final WindowEvent evt)
	{
		switch (evt.getID())
		{
			case WindowEvent.WINDOW_CLOSING:
			// While the countdown runs, the closing event is dropped, so neither the default close
			// operation nor ExpiredWindowListener sees it; once OK is enabled, the event is
			// processed and the application quits.
			if (contentPanel.getOkButton().isEnabled())
				super.processWindowEvent(evt);
			else
				break;
			AppController.shutdown(true); //quit application
			break;
			default:
			super.processWindowEvent(evt);
			break;
		} //switch()
	} //processWindowEvent()

	//--------------------------------------------------------------------------
	@Override
	public final void actionPerformed(final ActionEvent evt)
	{
		if (evt.getSource() == contentPanel.getCancelButton())
		{
			AppController.shutdown(true); //Cancel - quit application
		}
		else if (evt.getSource() == contentPanel.getOkButton())
		{
			// Only in continue mode does OK just hide and release the dialog; otherwise the button
			// reads Exit and the application stops.
			if (canContinue)
			{
				this.setVisible(false);
				this.dispose();
			}
			else
				AppController.shutdown(true); //Exit - quit application
		}
		else if (evt.getSource() == contentPanel.getPurchaseButton())
			HelpActions.openPurchasePage();
	} //actionPerformed()

} //class PurchaseReminderDialog
