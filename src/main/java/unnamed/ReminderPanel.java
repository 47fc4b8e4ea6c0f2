/*
 * Builds the vertical content of the purchase reminder: logo, welcome text, trial messages, a
 * large purchase button, and a bottom row with OK and, in trial mode, license-key and Cancel
 * buttons. The trial flag chooses between running-trial and end-of-trial wording and decides which
 * bottom buttons exist. The OK, Cancel and purchase buttons come from lazy getters, so the owning
 * dialog receives the same instances that were laid out and can attach its listeners to them.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final
class ReminderPanel extends JPanel
{
	private JLabel usageLabel, trialLabel, welcomeLabel;
	private JButton purchaseButton;
	private JPanel buttonPanel;
	private JButton okButton, cancelButton, licenseButton;
	private HyperlinkButton logoLabel;

	private boolean trial;
	private int timeoutMinutes;

	//--------------------------------------------------------------------------
	public ReminderPanel(final boolean trial)
	{
		this.trial = trial;
		// A nonpositive timeout falls back to 20 minutes, so every message shows a usable number.
		timeoutMinutes = MTHighLevel.getDemoTimeoutMinutes();
		if (timeoutMinutes <= 0)
			timeoutMinutes = 20;

		setBackground(AppMetalTheme.windowBackground);
		setLayout(new ColumnLayout2(5, true, true));
		setBorder(BorderFactory.createEmptyBorder(5, 15, 10, 15));
		// The fonts below derive from this one: with a 12-point default the panel uses 13, and the
		// welcome and trial labels use 16 bold.
		setFont(new Font(getFont().getName(), Font.PLAIN, getFont().getSize() + 1));

		if (logoLabel == null)
		{
			logoLabel = new HyperlinkButton();
			logoLabel.setIcon(ImageLoader.loadIcon("/icons/bomelogo_transparent_100x60.png"));
			logoLabel.setToolTipText("Go to Example Vendor web site");
			logoLabel.setAlignmentX(0.5f);
		}
		add(logoLabel);

		add(Box.createVerticalStrut(20));

		if (welcomeLabel == null)
		{
			final String welcome = "Welcome to " + MTHighLevel.getAppFullName() + "!";
			welcomeLabel = new CollapsibleLabel(welcome, SwingConstants.CENTER);
			final Font f = new Font(getFont().getName(), Font.BOLD, getFont().getSize() + 3);
			welcomeLabel.setFont(f);
		}
		add(welcomeLabel, "variable");

		add(Box.createVerticalStrut(20));

		if (trialLabel == null)
		{
			// trial is true when the user may continue, so the label states the session length;
			// otherwise it says the trial has ended.
			if (trial)
				trialLabel = new CollapsibleLabel("Trial time: " + timeoutMinutes + " minutes.", SwingConstants.CENTER);
			else
				trialLabel = new CollapsibleLabel("End of trial.<br/>Restart the program for another " + timeoutMinutes + " minute trial.", SwingConstants.CENTER);
			trialLabel.setForeground(AppMetalTheme.applied ? AppMetalTheme.menuText : AppMetalTheme.primaryDarker);
			trialLabel.setBackground(getBackground());
			trialLabel.setAlignmentX(0.5f);
			final Font f = new Font(getFont().getName(), Font.BOLD, getFont().getSize() + 3);
			trialLabel.setFont(f);
		}
		add(trialLabel, "variable");

		if (usageLabel == null)
		{
			usageLabel = new CollapsibleLabel("Run this program as often as you like, each time for a maximum of " + timeoutMinutes + " minutes.", SwingConstants.CENTER);
			usageLabel.setAlignmentX(0.5f);
		}
		add(usageLabel, "variable");

		add(Box.createVerticalStrut(20));
		add(getPurchaseButton());
		add(Box.createVerticalStrut(20));

		add(new HorizontalSeparator());

		if (buttonPanel == null)
		{
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new RowLayout());
			buttonPanel.setBackground(getBackground());
			// In trial mode the row is license button, glue, OK, strut and Cancel; otherwise it
			// holds only glue and a right-aligned OK.
			if (trial)
			{
				if (licenseButton == null)
				{
					licenseButton = new JButton("Enter License Key");
					licenseButton.addActionListener(new EnterLicenseListener(this));
				}
				buttonPanel.add(licenseButton);
			}
			buttonPanel.add(Box.createHorizontalGlue(), "variable");
			buttonPanel.add(getOkButton());
			if (trial)
			{
				buttonPanel.add(Box.createHorizontalStrut(5));
				buttonPanel.add(getCancelButton());
			}
			buttonPanel.setMinimumSize(new Dimension(300, 10));
		}
		add(buttonPanel);
	} //ReminderPanel()

	//--------------------------------------------------------------------------
	final JButton getPurchaseButton()
	{
		if (purchaseButton == null)
		{
			purchaseButton = new JButton("Purchase Now");
			purchaseButton.setBackground(AppMetalTheme.applied ? AppMetalTheme.black : AppMetalTheme.primary);
			purchaseButton.setForeground(AppMetalTheme.white);
			purchaseButton.setIcon(ImageLoader.loadIcon("/icons/cart20.png"));
			purchaseButton.setAlignmentX(0.5f);
			final Dimension d = purchaseButton.getPreferredSize();
			// The size is measured before the 16-point bold font is applied, so the fixed size is
			// the default-font preferred size plus 50 by 30; a 100 by 26 button becomes 150 by 56.
			ComponentUtils.setFixedSize(purchaseButton, d.width + 50, d.height + 30);
			final Font f = new Font(getFont().getName(), Font.BOLD, 16);
			purchaseButton.setFont(f);
		}
		return purchaseButton;
	} //getPurchaseButton()

	//--------------------------------------------------------------------------
	public final JButton getOkButton()
	{
		if (okButton == null)
			okButton = new JButton("OK");
		return okButton;
	} //getOkButton()

	//--------------------------------------------------------------------------
	public final JButton getCancelButton()
	{
		// The button is created on the first call even when trial is false and it is never added,
		// so the dialog's listener always has a target.
		if (cancelButton == null)
			cancelButton = new JButton("Cancel");
		return cancelButton;
	} //getCancelButton()

} //class ReminderPanel
