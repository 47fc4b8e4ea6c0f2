/*
 * Tree UI whose only change is the default renderer: each createUI builds a new UI that uses a
 * SelectionTreeCellRenderer for its cells.
 */
package com.selrimex.mt.swing.lookAndFeel;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreeCellRenderer;

import unnamed.SelectionTreeCellRenderer;

public class BomeTreeUI extends BasicTreeUI {

	public static ComponentUI createUI(JComponent c) {
		return new BomeTreeUI();
	}

	protected TreeCellRenderer createDefaultCellRenderer() {
		return new SelectionTreeCellRenderer();
	}

}
