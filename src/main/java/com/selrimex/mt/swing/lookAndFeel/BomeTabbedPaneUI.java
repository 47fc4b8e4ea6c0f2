/*
 * Metal tabbed pane UI with a CloseButtonTabLayout, extra tab padding and a content border that
 * can be switched off. The static block loads the maximize icon once. If loading fails, the error
 * is logged and kept, and every later createUI throws it. Each createUI also resets the static
 * contentBorderEnabled from AppMetalTheme.applied, so all instances follow the theme state seen at
 * the latest creation. A set of static accessors exposes the protected tabPane and getTabBounds to
 * outside code.
 */
package com.selrimex.mt.swing.lookAndFeel;

import com.selrimex.mt.swing.Constants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

import unnamed.AppMetalTheme;
import unnamed.CloseButtonTabLayout;
import unnamed.ImageLoader;

public class BomeTabbedPaneUI extends MetalTabbedPaneUI {

	public static ImageIcon maximizeIcon;
	private static boolean contentBorderEnabled = false;
	/**
	 * Non-null only when the icon failed to load; createUI then refuses to build a UI.
	 */
	private static RuntimeException initError = null;

	static {
		try {
			maximizeIcon = ImageLoader.loadIcon("/icons/panel_icon_maximize.gif");
		}
		catch (Throwable e) {
			Constants.logError(BomeTabbedPaneUI.class, "Loading maximize icon: " + e.getLocalizedMessage(), e);
			initError = new RuntimeException("Error initializing tab bar icon.", e);
		}
	}

	public static ComponentUI createUI(JComponent c) {
		if (initError != null)
			throw initError;
		// Static, so this also changes the border for tab panes created earlier.
		contentBorderEnabled = AppMetalTheme.applied;
		return new BomeTabbedPaneUI();
	}

	protected LayoutManager createLayoutManager() {
		return new CloseButtonTabLayout(this);
	}

	protected Insets getTabInsets(int tabPlacement, int tabIndex) {
		// Cloned so the additions below do not write into the object super returns; e.g. (0,9,1,9)
		// becomes (6,9,1,49).
		Insets ins = (Insets) super.getTabInsets(tabPlacement, tabIndex).clone();
		ins.right += 40;
		ins.top += 6;
		ins.bottom += 0;
		return ins;
	}


	/**
	 * Paints the content border only when enabled; the content area is always laid out below the tabs.
	 */
	protected void paintContentBorder(Graphics g, int tabPlacement, int tabIndex) {

		// With the flag off, nothing is drawn: no fill and no edges.
		if (contentBorderEnabled) {

			int width = tabPane.getWidth();
			int height = tabPane.getHeight();
			Insets insets = tabPane.getInsets();

			int x = insets.left;
			int y = insets.top;
			int w = width - insets.right - insets.left;
			int h = height - insets.top - insets.bottom;

			// colors:
			boolean tabsOverlapBorder = UIManager.getBoolean("TabbedPane.tabsOverlapBorder");
			boolean contentOpaque = UIManager.getBoolean("TabbedPane.contentOpaque");
			Color scol = UIManager.getColor("TabbedPane.selected");

			// Only the top layout is computed; every placement falls into this case.
			switch (tabPlacement) {
				case TOP:
				default:
					// The content starts below the tab area, moved up by the bottom tab-area inset
					// when tabs overlap the border. e.g. top inset 0, tab area 30, inset 2 gives y
					// 28, and h shrinks by the same 28.
					y += calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
					if (tabsOverlapBorder) {
						y -= tabAreaInsets.bottom;
					}
					h -= (y - insets.top);
			}


			// fill the content area background to match the selection
			if (tabPane.getTabCount() > 0 && (contentOpaque || tabPane.isOpaque())) {
				// The fill color comes from TabbedPane.contentAreaColor first, then from
				// TabbedPane.selected when a tab index is given, then from the pane background.
				Color bg = UIManager.getColor("TabbedPane.contentAreaColor");
				if (bg != null) {
					g.setColor(bg);
				} else if (scol != null && tabIndex != -1) {
					g.setColor(scol);
				} else {
					g.setColor(tabPane.getBackground());
				}
				g.fillRect(x, y, w, h);
			}


			// Edges are drawn after the fill so they stay visible.
			paintContentBorderTopEdge(g, tabPlacement, tabIndex, x, y, w, h);
			paintContentBorderLeftEdge(g, tabPlacement, tabIndex, x, y, w, h);
			paintContentBorderBottomEdge(g, tabPlacement, tabIndex, x, y, w, h);
			paintContentBorderRightEdge(g, tabPlacement, tabIndex, x, y, w, h);
		}
	}

	/**
	 * This and each other static tab-pane accessor below return the same protected tabPane field
	 * of the given UI.
	 */
	public static JTabbedPane getTabPane(BomeTabbedPaneUI ui) {
		return ui.tabPane;
	}

	public static JTabbedPane getOwnerTabPane(BomeTabbedPaneUI ui) {
		return ui.tabPane;
	}

	public static JTabbedPane getParentTabPane(BomeTabbedPaneUI ui) {
		return ui.tabPane;
	}

	/**
	 * Exposes the protected getTabBounds, which fills and returns tabRect.
	 */
	public static Rectangle getTabBoundsOf(BomeTabbedPaneUI ui, int index, Rectangle tabRect ) {
		return ui.getTabBounds(index, tabRect);
	}

	public static JTabbedPane getTabbedPane (BomeTabbedPaneUI ui) {
		return ui.tabPane;
	}

	public static JTabbedPane getTabPaneView(BomeTabbedPaneUI ui) {
		return ui.tabPane;
	}

	public static JTabbedPane getTabPaneHost(BomeTabbedPaneUI ui) {
		return ui.tabPane;
	}

	public static JTabbedPane getTabPaneRef(BomeTabbedPaneUI ui) {
		return ui.tabPane;
	}

	public static JTabbedPane getTabPaneSource(BomeTabbedPaneUI ui) {
		return ui.tabPane;
	}

	public static JTabbedPane getTabPaneComponent(BomeTabbedPaneUI ui) {
		return ui.tabPane;
	}
}
