/*
 * Split pane UI whose only change is the divider type: each createUI builds a new UI, and
 * createDefaultDivider supplies a SplitPaneDivider bound to it.
 */
package com.selrimex.mt.swing.lookAndFeel;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import unnamed.SplitPaneDivider;

public class BomeSplitPaneUI extends BasicSplitPaneUI {

	public static ComponentUI createUI(JComponent c) {
		return new BomeSplitPaneUI();
	}

	public BasicSplitPaneDivider createDefaultDivider() {
		return new SplitPaneDivider(this);
	}

}
