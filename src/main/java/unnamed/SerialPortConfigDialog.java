/*
 * Presents a modal editor for one SerialPortDevice's baud rate, data bits, stop bits, parity and
 * MIDI exposure, and reports whether the user confirmed. showConfigDialog is the entry point: it
 * builds the private instance, fills the controls from the device, and blocks in setVisible(true)
 * because the dialog is application-modal. It then disposes the dialog and returns the confirmed
 * flag. OK, Enter, Cancel and Escape all end in submit, which validates and writes to the device
 * before closing, while a title-bar close goes straight to closeDialog.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.SerialPortDevice;
import com.selrimex.mt.jni.SerialPortDevice.Parity;
import com.selrimex.mt.jni.SerialPortDevice.StopBits;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.lookAndFeel.BomeComboBoxUI;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public final class SerialPortConfigDialog extends JDialog implements ActionListener
{
	private SerialPortDevice serialPort;

	private JComboBox baudRateBox, dataBitsBox;
	private JComboBox stopBitsBox, parityBox;
	private JCheckBox exposedCheckBox;
	private JButton okButton, cancelButton;

	/**
	 * showConfigDialog reads this result after the modal call returns; only submit sets it to
	 * true.
	 */
	private boolean confirmed;

	/**
	 * These are suggestions only: both numeric boxes are editable, and submit accepts any typed
	 * data-bit count from 5 to 32.
	 */
	private static final String[] dataBitsOptions = new String[] {"7", "8", "9", "10"};
	private static final String[] baudRateOptions = new String[] {"9600", "19200", "31250", "38400", "57600", "115200", "230400", "345600", "460800", "576000", "691200", "806400", "921600", "1036800"};

	//--------------------------------------------------------------------------
	private SerialPortConfigDialog(final SerialPortDevice sp)
	{
		// APPLICATION_MODAL makes setVisible(true) in showConfigDialog block until the dialog is
		// hidden.
		super(DialogHelper.findParentWindow(), "Serial Port Config - " + MTHighLevel.getAppFullName(), Dialog.ModalityType.APPLICATION_MODAL);
		serialPort = sp;
		Constants.setWindowIcons(this);
		addWindowListener(new SerialPortWindowListener(this));
	} //SerialPortConfigDialog()

	//--------------------------------------------------------------------------
	private int parseBoxInt(final JComboBox cbox)
	{
		// Reads the editor's text rather than the selected item, so text typed but not yet
		// committed is what gets parsed; a missing or non-text editor or non-numeric text yields
		// -1, e.g. "abc" gives -1 and "31250" gives 31250.
		final ComboBoxEditor editor = cbox.getEditor();
		final Component editorComponent = editor != null ? editor.getEditorComponent() : null;
		String s = editorComponent instanceof JTextField ? ((JTextField) editorComponent).getText() : "";
		try
		{
			return Integer.parseInt(s);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	} //parseBoxInt()

	//--------------------------------------------------------------------------
	public static boolean showConfigDialog(final SerialPortDevice sp)
	{
		JPanel panel;
		Dimension d;

		final SerialPortConfigDialog SerialPortConfigDialog = new SerialPortConfigDialog(sp);
		final SerialPortConfigDialog p = SerialPortConfigDialog;

		panel = new JPanel();
		panel.setLayout(new ColumnLayout2());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final CollapsibleLabel hintLabel = new CollapsibleLabel("<html>Configure Serial Port: " + p.serialPort.toString() + "</html>");
		d = hintLabel.getPreferredSize();
		d.height += 15;
		hintLabel.setPreferredSize(d);

		p.baudRateBox = new JComboBox(new DefaultComboBoxModel(baudRateOptions));
		p.baudRateBox.setEditable(true);
		p.baudRateBox.setUI(new BomeComboBoxUI());
		p.dataBitsBox = new JComboBox(new DefaultComboBoxModel(dataBitsOptions));
		p.dataBitsBox.setEditable(true);
		p.dataBitsBox.setUI(new BomeComboBoxUI());
		p.stopBitsBox = new JComboBox();
		p.stopBitsBox.setEditable(false);
		p.parityBox = new JComboBox();
		p.parityBox.setEditable(false);
		p.stopBitsBox.setModel(new DefaultComboBoxModel<StopBits>(StopBits.values()));
		p.parityBox.setModel(new DefaultComboBoxModel<Parity>(Parity.values()));

		final JLabel baudRateLabel = new JLabel("Baud Rate:");
		final JLabel dataBitsLabel = new JLabel("Data Bits:");
		final JLabel stopBitsLabel = new JLabel("Stop Bits:");
		final JLabel parityLabel = new JLabel("Parity:");

		// Every row label gets the widest label's width and a shared height, so the four combo
		// boxes start at the same x position.
		int labelWidth = Math.max(baudRateLabel.getPreferredSize().width, dataBitsLabel.getPreferredSize().width);
		labelWidth = Math.max(labelWidth, stopBitsLabel.getPreferredSize().width);
		labelWidth = Math.max(labelWidth, parityLabel.getPreferredSize().width);

		final int rowHeight = Math.max(p.baudRateBox.getPreferredSize().height, baudRateLabel.getPreferredSize().height);

		panel.add(hintLabel);
		panel.add(Box.createVerticalStrut(5));
		panel.add(new JSeparator(SwingConstants.HORIZONTAL));
		panel.add(Box.createVerticalStrut(5));

		p.addLabeledRow(panel, baudRateLabel, labelWidth, rowHeight, p.baudRateBox);
		p.addLabeledRow(panel, dataBitsLabel, labelWidth, rowHeight, p.dataBitsBox);
		p.addLabeledRow(panel, stopBitsLabel, labelWidth, rowHeight, p.stopBitsBox);
		p.addLabeledRow(panel, parityLabel, labelWidth, rowHeight, p.parityBox);

		panel.add(Box.createVerticalStrut(5));
		panel.add(new JSeparator(SwingConstants.HORIZONTAL));
		panel.add(Box.createVerticalStrut(5));

		p.exposedCheckBox = new JCheckBox("Use this Serial Port as MIDI device");
		p.exposedCheckBox.setBackground(panel.getBackground());
		p.exposedCheckBox.setMinimumSize(new Dimension(1, 1));
		panel.add(p.exposedCheckBox);
		panel.add(Box.createVerticalStrut(5));
		panel.add(new JSeparator(SwingConstants.HORIZONTAL));
		panel.add(Box.createVerticalStrut(5));

		p.okButton = new JButton("OK");
		p.cancelButton = new JButton("Cancel");

		final JPanel buttonPanel = PanelUtil.createSpacedPanel(3, true, false);
		buttonPanel.setBackground(panel.getBackground());

		final int buttonWidth = Math.max(p.okButton.getPreferredSize().width, p.cancelButton.getPreferredSize().width);
		final int buttonHeight = p.okButton.getPreferredSize().height;

		p.okButton.addActionListener(p);
		ComponentUtils.setFixedSize(p.okButton, buttonWidth, buttonHeight);
		p.cancelButton.addActionListener(p);
		ComponentUtils.setFixedSize(p.cancelButton, buttonWidth, buttonHeight);

		buttonPanel.add(Box.createHorizontalGlue(), "variable");
		buttonPanel.add(p.okButton);
		buttonPanel.add(Box.createHorizontalStrut(5));
		buttonPanel.add(p.cancelButton);
		panel.add(buttonPanel);
		panel.setSize(300, 500);
		p.setContentPane(panel);
		// Escape and Enter are bound for the whole focused window, so they work whichever control
		// has focus; each routes through submit like the buttons.
		p.getRootPane().registerKeyboardAction(new SerialPortCancelListener(p), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		p.getRootPane().registerKeyboardAction(new SerialPortOkListener(p), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Because the two numeric boxes are editable, a device value missing from the option list
		// still shows in the editor; the enum boxes change selection only if the device value is
		// one of their constants.
		p.baudRateBox.setSelectedItem(Integer.toString(p.serialPort.getBaudRate()));
		p.dataBitsBox.setSelectedItem(Integer.toString(p.serialPort.getDataBits()));
		p.stopBitsBox.setSelectedItem(p.serialPort.getStopBits());
		p.parityBox.setSelectedItem(p.serialPort.getParity());
		p.exposedCheckBox.setSelected(p.serialPort.isExposedToMIDI());

		p.pack();
		final int w = p.getWidth();
		final int h = p.getHeight();
		// The minimum width is the packed width capped at 300, and the dialog is then forced to
		// 300 wide: a packed width of 420 gives a 300 minimum, while a packed width of 250 keeps
		// 250 as the minimum.
		p.setMinimumSize(new Dimension(w > 300 ? 300 : w, h));
		p.setSize(300, h);
		ComponentUtils.keepInScreen(p);
		ComponentUtils.centerOnParent(p);
		// Reset before showing so that any close path that bypasses submit returns false.
		p.confirmed = false;
		p.baudRateBox.requestFocus();
		p.setVisible(true);
		p.dispose();
		return SerialPortConfigDialog.confirmed;
	} //showConfigDialog()

	//--------------------------------------------------------------------------
	private void addLabeledRow(final JPanel panel, final JLabel label, final int width, final int height, final JComboBox cbox)
	{
		// Twenty visible rows let the fourteen-entry baud list open without scrolling; the 1 by 1
		// minimum lets the box shrink with the dialog.
		cbox.setMaximumRowCount(20);
		cbox.setMinimumSize(new Dimension(1, 1)); // shrink

		final JPanel p = PanelUtil.createSpacedPanel(3, true, false);
		p.setBackground(panel.getBackground());
		ComponentUtils.setFixedSize(label, width, height);
		p.add(label);
		p.add(Box.createHorizontalStrut(10));
		p.add(cbox, "variable");
		panel.add(p);
		panel.add(Box.createVerticalStrut(5));
	} //addLabeledRow()

	//--------------------------------------------------------------------------
	public final void submit(final boolean ok)
	{
		if (ok)
		{
			String errs = "";
			int baudRate = parseBoxInt(baudRateBox);
			// Only the -1 parse failure or a typed negative number is rejected here; any
			// nonnegative rate goes to the device, whose set() result is checked below.
			if (baudRate < 0)
				errs += "Invalid baud rate.<br>";

			int dataBits = parseBoxInt(dataBitsBox);
			if (dataBits < 5 || dataBits > 32)
				errs += "Invalid data bits.<br>";

			Object parity = parityBox.getSelectedItem();
			// The instanceof checks also reject a null selection before the casts in the set()
			// call.
			if (!(parity instanceof Parity))
				errs += "Invalid parity.<br>";

			Object stopBits = stopBitsBox.getSelectedItem();
			if (!(stopBits instanceof StopBits))
				errs += "Invalid stop bits.<br>";

			// Values reach the device only when all four checks pass, and the MIDI exposure flag
			// is written only after set() succeeds.
			if (errs.isEmpty())
			{
				if (!serialPort.set(baudRate, dataBits, (Parity) parity, (StopBits) stopBits))
					errs += "Error occured setting these values.";
			}

			if (errs.isEmpty())
				serialPort.setExposedToMIDI(exposedCheckBox.isSelected());

			if (!errs.isEmpty())
			{
				// A true result from showError keeps the dialog open for correction; any other
				// result falls through and closes it with confirmed equal to ok.
				if (DialogHelper.showError(errs + "<br>Please choose other values."))
					return;
			}
		}
		confirmed = ok;
		closeDialog();
	} //submit()

	//--------------------------------------------------------------------------
	public final void closeDialog()
	{
		// Hiding releases the blocked setVisible(true) in showConfigDialog; dispose frees the
		// window, and showConfigDialog disposes it again afterwards.
		setVisible(false);
		dispose();
	} //closeDialog()

	//--------------------------------------------------------------------------
	@Override
	public final void actionPerformed(final ActionEvent evt)
	{
		if (evt.getSource() instanceof JButton)
			submit(okButton == (JButton) evt.getSource());
	} //actionPerformed()

} //class SerialPortConfigDialog
