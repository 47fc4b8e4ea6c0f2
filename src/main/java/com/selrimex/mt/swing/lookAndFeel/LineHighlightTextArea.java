package com.selrimex.mt.swing.lookAndFeel;

import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;

import unnamed.CurrentLinePlainView;
import unnamed.UndoTextArea;

/**
 * A LineHighlightTextArea is a text area which uses a line highlighting
 * view and keeps track of whether it has the focus.
 */
public final class LineHighlightTextArea extends UndoTextArea implements FocusListener {

	// fields:

	public boolean highlightEnabled = true;

	/**
	 * Keeps the focus listener from being added twice.
	 */
	public boolean listenerInstalled;
	/**
	 * Only permanent focus loss clears this, so temporary loss, e.g. to a popup, keeps the
	 * highlight.
	 */
	public boolean focused = false;

	// constructor:

	public LineHighlightTextArea() {
		super();
		init();
	}

	public LineHighlightTextArea(Document doc, boolean unused) {
		super(doc, false);
		init();
	}

	private void init() {
		// Null restores the default traversal keys, so Tab and Shift-Tab move focus instead of
		// being typed.
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		installFocusListener(true);
	}

	// UI:

	@Override
	public final void updateUI() {
		// A new UI is made on every look-and-feel change, so the highlighting view is kept.
		setUI(UI.createUI(this));
		invalidate();
	}

	private void installFocusListener(boolean install) {
		if (!listenerInstalled) {
			listenerInstalled = true;
			addFocusListener(this);
		}
	}

	/**
	 * Returns the line of the caret, or -1 if it cannot be determined.
	 */
	public final int canRedo() {
		// The caret offset is mapped to a line number, not used as an index itself.
		int lineIndex = getCaretPosition();
		try {
			return getLineOfOffset(lineIndex);
		}
		catch (BadLocationException ex) {
			return -1;
		}
	}

	/**
	 * Notification that this component has gained the focus.
	 */
	@Override
	public final void focusGained(FocusEvent e) {
		focused = true;
		repaint();
	}

	/**
	 * Notification that this component has lost the focus.
	 * <p/>
	 * Temporary focus loss is ignored.
	 */
	@Override
	public final void focusLost(FocusEvent e) {
		if (!e.isTemporary()) {
			focused = false;
			repaint();
		}
	}

	/**
	 * Each text area gets its own UI instance.
	 */
	static class UI extends BasicTextAreaUI {

		private UI() {
			super();
		}

		public static ComponentUI createUI(JComponent c) {
			return new UI();
		}

		@Override
		public View create(Element elem) {
			// Every element is shown by the current-line view, which paints the line highlight.
			return new CurrentLinePlainView(elem);
		}

	}
}
