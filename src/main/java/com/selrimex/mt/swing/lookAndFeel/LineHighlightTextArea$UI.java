package com.selrimex.mt.swing.lookAndFeel;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.Element;
import javax.swing.text.View;

import unnamed.CurrentLinePlainView;

/**
 * Each text area gets its own UI instance.
 */
class LineHighlightTextArea$UI extends BasicTextAreaUI {

	private LineHighlightTextArea$UI() {
		super();
	}

	public static ComponentUI createUI(JComponent c) {
		return new LineHighlightTextArea$UI();
	}

	@Override
	public View create(Element elem) {
		// Every element is shown by the current-line view, which paints the line highlight.
		return new CurrentLinePlainView(elem);
	}

}
