/*
 * Lets a user name a Windows control that an outgoing mouse or key action is injected into, by
 * typing its identifier or by capturing it. buildUi must run before any other method that touches
 * the widgets; it adds the inject check box as component 0, and that box toggles the visibility of
 * everything after it. A capture starts from the Capture button: the panel registers itself with
 * the event dispatcher, asks the native mouse layer to capture, and receives results through
 * drawTile. stopCapture undoes all of that and stamps lastCaptureTime. The listening flag, cleared
 * while values are loaded, makes actionPerformed ignore programmatic changes.
 */
package unnamed;

import com.selrimex.mt.jni.MouseJNI;
import com.selrimex.mt.jni.TTransAction;
import com.selrimex.mt.jni.TTransKeyAction;
import com.selrimex.mt.jni.TTransMouseAction;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * UI for injecting mouse or key events directly into a Windows target control.
 */
public class TargetWindowPanel extends JPanel implements DrawListener, ActionListener, DocumentListener {
	public javax.swing.JTextField targetIdText;
	private javax.swing.JButton captureButton;
	private javax.swing.JButton findButton;
	public javax.swing.JCheckBox injectCheck;
	public javax.swing.JLabel statusLabel;
	/**
	 * true for mouse events, false for key events
	 */
	public boolean mouseMode;
	/**
	 * Receives execute() on every text edit and on check-box changes when an identifier exists,
	 * and onOpen() after the check box toggles.
	 */
	private TransTypeAction listener;
	/**
	 * While false, actionPerformed returns at once; applyFromAction and resetState clear it around
	 * their programmatic edits.
	 */
	public boolean listening;
	/**
	 * True from a successful startCaptureTargetWindow call until stopCapture runs.
	 */
	private boolean capturing;

	/**
	 * Time the last capture ended; a new capture is not started within 50ms of it.
	 */
	private long lastCaptureTime;

	/**
	 * @param aMouseMode true for mouse events, false for key events
	 */
	public TargetWindowPanel(boolean aMouseMode, TransTypeAction aListener) {
		mouseMode = aMouseMode;
		listener = aListener;
	}

	/**
	 * Adds the inject check box first, then the explanatory labels, the identifier row and, on
	 * Windows only, the status label; updateControls uses the last of these to judge the current
	 * visibility.
	 */
	public final void buildUi() {
		{
			this.setLayout(new ColumnLayout2(3, true, false));

			javax.swing.JCheckBox check1;
			check1 = new JCheckBox("Windows: inject event (advanced)");
			check1.addActionListener(this);
			this.add(check1);
			injectCheck = check1;
			PanelUtil.setFixedHeight(injectCheck, 21);
		}

		{
			CollapsibleLabel label1;
			label1 = new CollapsibleLabel(true, true, "By specifying a target window directly, "
					+ "you can inject the " + (mouseMode ? "mouse" : "key") + " event directly to a Windows control. "
					+ "Different from regular emulation, the target program  does not need to be in focus. "
					+ "Injected events are Windows specific. This entire outgoing action is ignored on other systems.");
			// The 23-pixel left inset indents each dependent line relative to the check box.
			label1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 23, 0, 0));
			this.add(label1);
		}
		if (mouseMode) {
			CollapsibleLabel label1;
			label1 = new CollapsibleLabel(
					"For injected mouse positioning, the X and Y coordinates are relative to the given control.");
			label1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 23, 0, 0));
			this.add(label1);
		}

		{
			CollapsibleLabel label1;
			label1 = new CollapsibleLabel("Note: injecting events does not work with all Windows target programs!");
			label1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 23, 0, 0));
			ComponentUtils.makeBold(label1);
			this.add(label1);
		}

		{
			CollapsibleLabel label2;
			label2 = new CollapsibleLabel("Target Control Identifier:");
			label2.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 23, 0, 0));
			ComponentUtils.makeBold(label2);
			this.add(label2);
		}

		{
			javax.swing.JPanel panel1;
			panel1 = PanelUtil.createSpacedPanel(3, true, false);
			panel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 23, 0, 0));

			targetIdText = new JTextField();
			targetIdText.getDocument().addDocumentListener(this);
			panel1.add(targetIdText, "variable");

			// Capture and Find are created only on Windows, so captureButton and findButton stay
			// null elsewhere, and later code checks for that.
			if (Constants.isWindows()) {
				javax.swing.JButton button1;
				button1 = new JButton("Capture...");
				button1.addActionListener(this);
				this.captureButton = button1;
				panel1.add(button1);

				button1 = new JButton("Find");
				button1.addActionListener(this);
				findButton = button1;
				panel1.add(button1);
			}


			this.add(panel1);
			ComponentUtils.setHeight(panel1, 21);
		}
		// statusLabel is likewise null off Windows, which every later use checks.
		if (Constants.isWindows()) {
			this.statusLabel = new CollapsibleLabel();
			this.statusLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 23, 0, 0));
			this.add(statusLabel);
		}

		// update visibility of the controls
		updateControls(false);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		// Text changes are not gated by listening, so even setText from applyFromAction or
		// resetState notifies the listener; any stale status text is cleared.
		listener.execute();
		if (statusLabel != null) {
			statusLabel.setText("");
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// Same reaction as changedUpdate; a plain text field reports typing through insert and
		// remove events.
		listener.execute();
		if (statusLabel != null) {
			statusLabel.setText("");
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		listener.execute();
		if (statusLabel != null) {
			statusLabel.setText("");
		}
	}

	/**
	 * Applies the configured target window to the given mouse action.
	 */
	public final void applyToAction(TTransMouseAction action) {
		// Callers must use this only with mouse-mode panels; the assert enforces that only when
		// assertions are enabled.
		assert mouseMode;
		action.setWindowsTargetWindow(getTargetWindowText());
	}

	/**
	 * Loads the target window of the given key action into the panel.
	 */
	public final void applyFromAction(TTransKeyAction action) {
		listening = false;
		try {
			String w = action.getWindowsTargetWindow();
			targetIdText.setText(w);
			// The box is ticked exactly when the action has a non-empty target, so an empty target
			// leaves injection off.
			injectCheck.setSelected(w.length() > 0);
			updateControls(false);
		} finally {
			// Restored in finally so a failure while loading cannot leave the panel ignoring user
			// input.
			listening = true;
		}
	}

	/**
	 * Writes the configured target window to the selected translator's outgoing key action.
	 */
	public final void updateTranslation() {
		try {
			// Reads the selected translator's action; any other action type is left untouched, and
			// exceptions are only logged.
			TTransAction action = TranslatorJNI.getActionInstance(TranslatorSelection.getInstance(), false);
			if (action instanceof TTransKeyAction) {
				((TTransKeyAction) action).setWindowsTargetWindow(getTargetWindowText());
			}
		} catch (Exception ex) {
			Constants.logError(getClass(), ex);
		}
	}

	/**
	 * Gets configured target item, or an empty string.
	 */
	public final String getTargetWindowText() {
		// An unchecked box yields an empty target, while the typed identifier stays in the field
		// for when the box is checked again.
		return this.injectCheck.isSelected() ? targetIdText.getText() : "";
	}

	/**
	 * Clears configuration for this panel so that it can be reused. Warning: listener may be triggered.
	 */
	public final void resetState() {
		// Clearing listening only silences actionPerformed; the setText below still fires the
		// document listener.
		listening = false;
		try {
			injectCheck.setSelected(false);
			targetIdText.setText("");
			updateControls(false);
			stopCaptureSafely();
			if (statusLabel != null) {
				statusLabel.setText("");
			}
		} finally {
			listening = true;
		}
	}

	/**
	 * Shows or hides the controls below the inject check box.
	 * @param aScroll scroll the panel into view when it is shown
	 */
	public final void updateControls(boolean aScroll) {
		// Before buildUi has added its components there is nothing to show or hide.
		if (getComponentCount() < 2)
			return;
		boolean visible = this.injectCheck.isSelected();
		// The last component's visibility stands for all dependent controls, so the loop runs only
		// when the state actually flips.
		if (visible != getComponent(getComponentCount() - 1).isVisible()) {
			for (int i = 0; i < getComponentCount(); i++) {
				Component comp = getComponent(i);
				if (comp != this.injectCheck) {
					comp.setVisible(visible);
				}
			}
		}
		if (visible && findButton != null) {
			// Find needs an identifier, so it is disabled while the field is empty.
			findButton.setEnabled(!targetIdText.getText().equals(""));
		}
		ComponentUtils.validateAncestors(this, 5);
		if (aScroll && visible) {
			// The extra 30 pixels of height leave some room below the panel when it is scrolled
			// into view.
			scrollRectToVisible(new Rectangle(0, 0, getWidth(), getHeight() + 30));
		}
	}

	/**
	 * Reacts to button press, otherwise ignore
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		// ignore events while not listening
		if (!listening)
			return;

		// With an empty identifier, getTargetWindowText returns an empty string whether or not the
		// box is checked, so the listener is notified only when text exists; unchecking also ends
		// any running capture.
		if (ev.getSource() == this.injectCheck) {
			this.updateControls(true);
			if (!targetIdText.getText().isEmpty()) {
				listener.execute();
			}
			if (!this.injectCheck.isSelected()) {
				stopCaptureSafely();
			}
			if (listening) {
				listener.onOpen();
			}
		} else if (ev.getSource() == captureButton && captureButton != null) {
			// A click while a capture is already running skips the start and only recolours the
			// button.
			if (!capturing) {
				// do not restart right after a capture has ended
				if (System.nanoTime() - lastCaptureTime >= 50000000L) {
					// Registers as the draw listener that receives the capture results;
					// stopCapture removes it again.
					EventDispatcher.getInstance().addDataListener(this);
					TranslatorSelection ts = TranslatorSelection.getInstance();
					// The capture is tied to the selected preset and translator with priority 0,
					// the same values drawTile checks each result against.
					capturing = MouseJNI.startCaptureTargetWindow(ts.presetIndex, ts.translatorIndex, 0);
					if (!capturing) {
						DialogHelper.showError("Cannot capture mouse.");
					} else {
						setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					}
					if (this.statusLabel != null) {
						statusLabel.setText("");
					}
				} else {
					Constants.logDebug(getClass(), "Mouse Capture: do not restart within 50ms of capture end.");
					return;
				}
			}
			if (capturing)
				captureButton.setBackground(Color.green);
			else
				stopCaptureSafely();
		} else if (ev.getSource() == findButton && statusLabel != null) {
			// The native result is -1 when the control is not found; otherwise the high 16 bits
			// and the low 16 bits give the two dimensions, e.g. 0x03200258 shows 800x600.
			int returnValue = MouseJNI.identifyTargetWindow(getTargetWindowText());

			if (returnValue == -1) {
				statusLabel.setText("Target Control cannot be found! Maybe the target application is not started?");
			} else {
				String strWd = "Target Window dimension: "
						+ ((returnValue>>16)&0xffff)+"x"+(returnValue & 0xffff)+" pixels";

				statusLabel.setText(strWd);
			}
		}

	}

	/**
	 * Enables or disables reacting to events; disabling stops any running capture.
	 */
	public final void setListening(boolean aListening) {
		// Enabling refreshes control visibility; disabling stops any capture, deferred to the
		// Swing thread when called from elsewhere.
		listening = aListening;
		if (aListening) {
			updateControls(false);
		} else {
			stopCaptureSafely();
		}
	}

	/**
	 * When no capture is running, only the cursor is reset.
	 */
	final void stopCapture(boolean updateAction) {
		if (capturing) {
			// Stamped here so the Capture button ignores a restart within the next 50 ms.
			lastCaptureTime = System.nanoTime();
			captureButton.setBackground(getBackground());
			EventDispatcher.getInstance().removeDataListener(this);
			MouseJNI.stopCaptureMouse();
			capturing = false;
		}
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	final void stopCaptureSafely() {
		// Swing components must be changed on the event dispatch thread, so other threads post a
		// CaptureStopTask instead.
		if (SwingUtilities.isEventDispatchThread()) {
			stopCapture(false);
		} else {
			SwingUtilities.invokeLater(new CaptureStopTask(this));
		}
	}

	/**
	 * A capture result arrived
	 */
	@Override
	public final void drawTile(int presetIndex, int translatorIndex, int threadPriority, int pos_x, int pos_y, int width, int height, String strDraw) {
		// results for another translator end the capture
		TranslatorSelection ts = TranslatorSelection.getInstance();
		// A result that is not for the selected preset and translator at priority 0 ends the
		// capture instead of being applied.
		if (presetIndex != ts.presetIndex || translatorIndex != ts.translatorIndex || threadPriority != 0) {
			stopCaptureSafely();
		} else {
			final String controlId = strDraw;
			String strWd = "Target Window dimension: " + width + "x" + height + " pixels";
			final String strWidth = strWd;
			// Applied after a delay through TargetWindowResultTask, which writes the identifier
			// and the dimensions and then stops the capture.
			ComponentUtils.invokeAfterDelay(new TargetWindowResultTask(this, controlId, strWidth), 100);
		}
	}

	@Override
	public final void drawBox(int pos_x, int pos_y, int inWidth, int inHeight, int strokeWidth) {
	}

	@Override
	public final void fillSpan(int pos_x, int pos_y, int width) {
		// A span event ends any running capture.
		stopCaptureSafely();
	}
}
