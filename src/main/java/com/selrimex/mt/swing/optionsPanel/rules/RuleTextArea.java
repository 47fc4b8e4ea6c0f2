package com.selrimex.mt.swing.optionsPanel.rules;

import java.awt.KeyboardFocusManager;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.View;

import unnamed.LineHighlightView;
import unnamed.UndoTextArea;

/**
 * A RuleTextArea is a text area which uses a line highlighting view and can
 * show the line number of the caret in a label.
 */
public final class RuleTextArea extends UndoTextArea {

	// fields:

	public boolean highlightEnabled = true;

	public JLabel lineNumberLabel = null;

	// constructor & c.:

	public RuleTextArea() {
		super();
		// Null restores the default traversal keys, so Tab moves focus instead of being inserted.
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
	}

	// UI:

	@Override
	public final void updateUI() {
		setUI(UI.createUI(this));
		invalidate();
	}

	public final void setHighlightEnabled(boolean b) {
		// Repaints only when the value actually changes.
		if (b != highlightEnabled) {
			highlightEnabled = b;
			repaint();
		}
	}

	/**
	 * Returns the line of the caret, or -1 if it cannot be determined,
	 * and shows it in the line number label if there is one.
	 */
	public final int canRedo() {
		int lineIndex = getCaretPosition();
		try {
			int row = getLineOfOffset(lineIndex);
			if (lineNumberLabel != null) {
				// The label shows lines counted from 1, while the return value counts from 0.
				lineNumberLabel.setText(String.valueOf(row + 1));
			}
			return row;
		}
		catch (BadLocationException ex) {
			if (lineNumberLabel != null) {
				// An unknown line clears the label.
				lineNumberLabel.setText("");
			}
			return -1;
		}
	}

	static class UI extends BasicTextAreaUI {

		private UI() {
			super();
		}

		public static ComponentUI createUI(JComponent c) {
			return new UI();
		}

		@Override
		public View create(Element elem) {
			// Every element is painted by the line highlighting view.
			return new LineHighlightView(elem);
		}

	}
}
