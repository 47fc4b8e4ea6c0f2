package com.selrimex.mt.swing.optionsPanel.rules;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;
import javax.swing.text.Element;
import javax.swing.text.View;

import unnamed.LineHighlightView;

class RuleTextArea$UI extends BasicTextAreaUI {

	private RuleTextArea$UI() {
		super();
	}

	public static ComponentUI createUI(JComponent c) {
		return new RuleTextArea$UI();
	}

	@Override
	public View create(Element elem) {
		// Every element is painted by the line highlighting view.
		return new LineHighlightView(elem);
	}

}
