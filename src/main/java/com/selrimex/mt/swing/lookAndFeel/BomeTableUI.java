/*
 * Table UI that tracks a hovered row and draws up to two icons at the right edge of that row's
 * visible part. The mouse and focus handlers are built once, each given this UI. updateRowHover
 * maps a mouse y to a row, and updateIconHover maps a mouse x to an icon. Both repaint only what
 * changed. paint reads the icons from the table when it is an IconSource, caching their widths on
 * first use. installUI also sets a highlighting renderer for Object columns and left-aligns the
 * header.
 */
package com.selrimex.mt.swing.lookAndFeel;

import java.awt.Graphics;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import unnamed.HighlightTableCellRenderer;
import unnamed.IconSource;
import unnamed.TableFocusHandler;
import unnamed.TableMouseInputHandler;

public class BomeTableUI extends BasicTableUI {

	/**
	 * Created lazily and reused, so repeated create calls return the same handler.
	 */
	private TableMouseInputHandler mouseListener;
	private TableFocusHandler focusListener;
	public boolean selectionEnabled = false;
	public boolean rowSelectionActive = false;
	public boolean columnHoverEnabled = false;
	public int hoverRow = -1;
	private int iconWidth = -1;
	private int secondIconWidth = -1;
	public boolean firstIconHovered = false;
	public boolean secondIconHovered = false;

	public static ComponentUI createUI(JComponent c) {
		return new BomeTableUI();
	}

	protected MouseInputListener createMouseInputListener() {
		if (mouseListener == null)
			mouseListener = new TableMouseInputHandler(this);
		return mouseListener;
	}

	protected FocusListener createFocusListener() {
		if (focusListener == null) {
			focusListener = new TableFocusHandler(this);
		}
		return focusListener;
	}


	public void installUI(JComponent c) {
		super.installUI(c);
		table.setDefaultRenderer(Object.class, new HighlightTableCellRenderer(this));

		JTableHeader th = table.getTableHeader();
		// Only a DefaultTableCellRenderer header renderer is changed, to left alignment with two
		// pixels of padding each side.
		if (th != null && th.getDefaultRenderer() instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer) th.getDefaultRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
			((DefaultTableCellRenderer) th.getDefaultRenderer()).setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		}

	}

	public void uninstallUI(JComponent c) {
		super.uninstallUI(c);
	}

	/**
	 * Updates the hovered row from the mouse y position and repaints the rows that changed.
	 */

	public final void updateRowHover(final boolean newSelectionActivation, int mouseY) {
		// Hover tracking is active only when the caller requests it and selectionEnabled is set.
		boolean enabled = newSelectionActivation && selectionEnabled;
		int oldRow = -1;
		int newRow = -1;
		int rowHeight = table.getRowHeight();

		// On a change of active state, the old hover row is queued for repaint and hoverRow is
		// cleared.
		if (enabled != rowSelectionActive) {
			rowSelectionActive = enabled;
			oldRow = hoverRow;
			hoverRow = -1;
		}

		if (rowSelectionActive) {
			// Avoids division by zero; every row is assumed to have the same height.
			if (rowHeight == 0)
				rowHeight = 1;
			// e.g. rowHeight 16 and mouseY 40 give row 2.
			int row = mouseY / rowHeight;
			if (row != hoverRow) {
				oldRow = hoverRow;
				hoverRow = row;
				newRow = hoverRow;
			}
		}

		// One band covers both rows, e.g. old 2 and new 5 at height 16 repaint y 32 with height
		// 64; if only one row is valid, only that row is repainted.
		if (oldRow >= 0 || newRow >= 0) {
			if (oldRow < 0) {
				oldRow = newRow;
				newRow = -1;
			}
			if (newRow < 0) {
				table.repaint(0, oldRow * rowHeight, table.getWidth(), rowHeight);
			} else if (oldRow < newRow) {
				table.repaint(0, oldRow * rowHeight, table.getWidth(), (newRow - oldRow + 1) * rowHeight);
			} else {
				table.repaint(0, newRow * rowHeight, table.getWidth(), (oldRow - newRow + 1) * rowHeight);
			}
		}
	}

	public final void updateIconHover(int mouseX) {
		int offset = 0;
		// Nothing is hit-tested until paint has measured a first icon wider than zero.
		if (iconWidth > 0) {
			offset += iconWidth + 1;
		} else {
			return;
		}
		int right = getVisibleWidth(table);
		// With right 200 and iconWidth 16, the first icon covers x 183 to 199; a 16-wide second
		// icon extends the range down to 166.
		boolean first = mouseX >= right - offset && mouseX < right;
		boolean second = false;
		if (!first && secondIconWidth > 0) {
			offset += secondIconWidth + 1;
			second = mouseX >= right - offset && mouseX < right;
		}
		// Repaints only when a hover flag changes.
		if (first != firstIconHovered || second != secondIconHovered) {
			firstIconHovered = first;
			secondIconHovered = second;
			int rowHeight = table.getRowHeight();
			table.repaint(right - offset, hoverRow * rowHeight, right, (hoverRow + 1) * rowHeight);
		}

	}

	/**
	 * Paints the table
	 *
	 * @param g  the graphics context to use for painting
	 * @param c  the component to paint
	 */
	public void paint(Graphics g, JComponent c) {

		super.paint(g, c);
		if (rowSelectionActive && c instanceof IconSource) {
			IconSource iconSource = ((IconSource) c);
			ImageIcon icon;
			// Widths are read once. iconWidth 0 means no icon and stops further lookups, while
			// secondIconWidth stays -1 without a second icon.
			if (iconWidth < 0) {
				icon = iconSource.getIcon(0, false);
				if (icon != null) {
					iconWidth = icon.getIconWidth();
					icon = iconSource.getIcon(1, false);
					if (icon != null) {
						secondIconWidth = icon.getIconWidth();
					}
				} else {
					iconWidth = 0;
				}
			}
			// Icons appear only when column 0 of the hovered row is set.
			if (iconWidth > 0 && iconSource.isCellSet(hoverRow, 0)) {
				int right = getVisibleWidth(c);
				// Right-aligned with one-pixel gaps, e.g. right 200 and widths 16 put the first
				// icon at x 183 and the second at 166.
				paintIconAt(c, g, 0, right - iconWidth - 1);
				if (iconWidth > 0) {
					paintIconAt(c, g, 1, right - iconWidth - 1 - secondIconWidth - 1);
				}
			}
		}
	}

	private void paintIconAt(JComponent c, Graphics g, int pos, int x) {
		IconSource source = ((IconSource) c);
		ImageIcon icon = source.getIcon(pos, pos == 0 ? firstIconHovered : secondIconHovered);
		// Drawn at the top of the hovered row.
		if (icon != null)
			icon.paintIcon(c, g, x, hoverRow * table.getRowHeight());
	}

	private int getVisibleWidth(JComponent c) {
		if (c == null)
			return 0;
		if (c.getParent() instanceof JViewport) {
			// A table scrolled sideways has x at or below zero. e.g. viewport 300 and x -100 give
			// 400, used when the table is at least that wide.
			int v = ((JViewport) c.getParent()).getWidth() - c.getX();
			if (v <= c.getWidth()) {
				return v;
			}
		}
		return c.getWidth();
	}


	/**
	 * This and each getTable accessor below return the protected table field of the given UI.
	 */
	public static JTable getTable(BomeTableUI bomeTableUI) {
		return bomeTableUI.table;
	}

	public static JTable getTableB(BomeTableUI ui) {
		return ui.table;
	}

	public static JTable getTableC(BomeTableUI ui) {
		return ui.table;
	}

	public static JTable getTableD(BomeTableUI ui) {
		return ui.table;
	}

	public static JTable getTableE(BomeTableUI ui) {
		return ui.table;
	}

	public static JTable getTableF(BomeTableUI ui) {
		return ui.table;
	}

	public static JTable getTableG(BomeTableUI ui) {
		return ui.table;
	}

	public static JTable getTableH(BomeTableUI ui) {
		return ui.table;
	}

	public static JTable getTableI(BomeTableUI ui) {
		return ui.table;
	}

	public static JTable getTableJ(BomeTableUI ui) {
		return ui.table;
	}

	public static JTable getTableK(BomeTableUI ui) {
		return ui.table;
	}
}
