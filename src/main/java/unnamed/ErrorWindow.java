/*
 * Shows appended error messages in a read-only, word-wrapping text area backed by a log
 * controller, and jumps to a parsed location on a double click. getLog and getTextArea create the
 * log and the area on first use; the area shares the log's document and is registered as its
 * editor. Hiding the window or pressing Clear empties the log. A mouse press sets the log's scroll
 * pause flag, and release, enter or exit clears it again.
 */
package unnamed;

import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class ErrorWindow extends BaseFrame implements MouseListener {
	private JScrollPane scrollPane = null;
	public UndoTextArea textArea = null;
	private JButton clearButton = null;
	LogController log = null;
	private LogLocation selectedItem = null;

	public ErrorWindow() {
		super("Errors");
		// Closing the window while the application has not finished starting logs an error exit
		// and ends the process with status 1.
		addWindowListener(new WindowCloseHandler(this));
	}

	@Override
	protected final void onHide() {
		if (this.log != null)
			log.clear();
	}

	@Override
	protected final void onShow() {
	}
	
	@Override
	protected final void restoreBounds() {
		try{
			restoreBounds(
				PreferenceKeys.keyErrorWindowLeft,
				PreferenceKeys.keyErrorWindowTop,
				PreferenceKeys.keyErrorWindowWidth,
				PreferenceKeys.keyErrorWindowHeight,
				PreferenceKeys.keyErrorWindowDialog);
		}catch(NullPointerException npe)
		{
			// A null pointer while restoring the stored bounds falls back to a fixed 300 by 400
			// window at 200,200.
			setBounds(200, 200, 300, 400);
		}
	}
	
	@Override
	protected final javax.swing.JComponent getContentComponent() {
		if (scrollPane == null) {
			// getTextArea also creates the log, so the document is bound before the scroll pane
			// shows it.
			scrollPane = new JScrollPane(getTextArea());
		}
		return scrollPane;
	}
	@Override
	protected final void saveBounds() {
		saveBounds(
			PreferenceKeys.keyErrorWindowLeft,
			PreferenceKeys.keyErrorWindowTop,
			PreferenceKeys.keyErrorWindowWidth,
			PreferenceKeys.keyErrorWindowHeight,
			PreferenceKeys.keyErrorWindowDialog);
	}
	
	public final void append(String message) {
		getLog().appendLine(message);
	}

	/**
	 * Returns the text area, creating it on first use.
	 *
	 * @return the text area
	 */
	private JTextArea getTextArea() {
		if (this.textArea == null) {
			this.textArea = new UndoTextArea(getLog().textDocument, false);
			getLog().editor = this.textArea;
			this.textArea.setEditable(false);
			this.textArea.setWrapStyleWord(true);
			this.textArea.setLineWrap(true);
			// Null makes the area inherit the default traversal keys instead of its own Ctrl+Tab
			// set, so Tab moves focus out of this read-only area.
			this.textArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
			this.textArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
			this.textArea.addMouseListener(this);
			this.textArea.setFont(new Font("Courier", Font.PLAIN, 12));
		}
		return this.textArea;
	}

	private LogController getLog() {
		if (this.log == null) {
			this.log = new LogController(false);
		}
		return this.log;
	}

	@Override
	protected final JComponent createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		FlowLayout fl = new FlowLayout();
		fl.setAlignment(FlowLayout.TRAILING);
		buttonPanel.setLayout(fl);

		this.clearButton = new JButton("Clear");
		
		this.clearButton.addActionListener(new ClearLogListener(this));
		buttonPanel.add(this.clearButton);
		return buttonPanel;
	}

	@Override
	public final void mouseClicked(MouseEvent evt) {
		// Only a double click on the text area acts; its point is relative to the area, and the
		// bounds check below discards points outside it.
		if ((evt.getSource() == getTextArea()) && (evt.getClickCount() == 2)) {
			//this is good as we have clicked inside of the textArea
			// - seems like a good restriction to have - always extracting what you know you meant to double click on
			Point pos = evt.getPoint();
			getTextArea();
			if (pos == null)
				pos = this.textArea.getMousePosition();
			if ((pos != null) && (pos.x >= 0) && (pos.y >= 0) && (pos.x < this.textArea.getWidth())
					&& (pos.y < this.textArea.getHeight())) {
				// viewToModel2D turns the point into a document offset, and parseLocation reads a
				// location from the log text there; a null result leaves the selection alone.
				this.selectedItem = LogWindow.parseLocation(getLog().getDocument(), this.textArea.viewToModel2D(pos));
				boolean retVal = this.selectedItem != null;
				if (retVal) {
					TranslatorSelection.restoreSelection(this.selectedItem);
				}
			}
		}
	}

	@Override
	public final void mousePressed(MouseEvent evt) {
		getLog().scrollPaused = true;
	}

	@Override
	public final void mouseReleased(MouseEvent evt) {
		getLog().scrollPaused = false;
	}

	@Override
	public final void mouseEntered(MouseEvent evt) {
		getLog().scrollPaused = false;
	}

	@Override
	public final void mouseExited(MouseEvent evt) {
		getLog().scrollPaused = false;
	}

}
