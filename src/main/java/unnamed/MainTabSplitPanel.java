/*
 * Keeps a vertical split between the project panel and a tab pane, hiding the bottom pane and its
 * divider while tabIndex is zero and bringing it back at its last height. Tab listener callbacks
 * update tabIndex and show or hide the pane. Until the split has a real height nothing can be
 * placed, so componentResized applies the current tab state on the first resize that succeeds.
 * savedBottomHeight carries the pane's height from one hide to the next show.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * A <code>JPanel</code> split into a top <code>MainProjectPanel</code>
 * and a bottom <code>SelectableTabPane</code>
 */
@SuppressWarnings("serial")
public final class MainTabSplitPanel extends JPanel
		implements ComponentListener, TabListener {

	private JSplitPane splitPane;
	private MainProjectPanel topPanel;
	private SelectableTabPane bottomPanel;
	private int tabIndex;
	private boolean bottomVisible = false;
	/**
	 * Stays -1 until the pane is hidden after layout, then holds the height it had at that moment.
	 */
	private int savedBottomHeight = -1;
	/**
	 * Becomes true on the first successful show; while false, resizes keep retrying the layout.
	 */
	private boolean laidOut = false;
	/**
	 * Kept so a hidden divider, whose size is set to 0, can be given its normal width back.
	 */
	private int dividerSize;

	public MainTabSplitPanel() {
		super();
		this.getBottomPanel().addTabListener(this);
		this.tabIndex = 0;
		this.setLayout(new BorderLayout());
		this.add(this.getSplitPane(), BorderLayout.CENTER);
		this.addComponentListener(this);
	}

	private JSplitPane getSplitPane() {
		if (this.splitPane == null) {
			// create a vertical splitter
			this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true,
					this.getTopPanel(), this.getBottomPanel());
			this.splitPane.setOpaque(true);
			// set the weight to give the top panel a bias
			this.splitPane.setResizeWeight(0.8);
			// remember the default divider size
			this.dividerSize = this.splitPane.getDividerSize();
		}
		return this.splitPane;
	}

	/** Lazy-create the main project (top) panel */
	public final MainProjectPanel getTopPanel() {
		if (this.topPanel == null) {
			this.topPanel = new MainProjectPanel();
		}
		return this.topPanel;
	}

	/** Lazy-create the bottom panel */
	public final SelectableTabPane getBottomPanel() {
		if (this.bottomPanel == null) {
			this.bottomPanel = new SelectableTabPane();
		}
		return this.bottomPanel;
	}

	private void setBottomPanelShown(boolean show) {
		final int splitHeight = this.getSplitPane().getHeight();
		// A zero height means the split has not been laid out yet, so laidOut stays false and a
		// later resize retries.
		if (splitHeight == 0) return;
		// The first call after layout is always applied, even when bottomVisible already matches
		// show.
		if ((this.bottomVisible == show) && this.laidOut) return;
		this.bottomVisible = show;
		if (show) {
			int h = this.savedBottomHeight;
			if (this.savedBottomHeight <= 0) {
				h = SettingsManager.getInstance().getIntSetting(PreferenceKeys.keyCurrentMainTabPanelHeight);
			}
			// fall back to a third of the height, and keep 30 pixels clear at either end
			if (h <= 0) {
				h = splitHeight / 3;
			}
			if (h < 30) {
				h = 30;
			}
			if (h >= splitHeight - 30) {
				h = splitHeight - 30;
			}
			this.getBottomPanel().setVisible(true);
			// With a 600 pixel split and no saved or stored height, h is 200 and the divider goes
			// to 400; with a 40 pixel split, h rises to 30 and then drops to 10.
			this.getSplitPane().setDividerLocation(splitHeight - h);
			this.getSplitPane().setDividerSize(this.dividerSize);
			this.laidOut = true;
		}
		else {
			if (this.laidOut) {
				// save the current height
				this.savedBottomHeight = splitHeight - this.getSplitPane().getDividerLocation();
			}
			this.getBottomPanel().setVisible(false);
			this.getSplitPane().setDividerSize(0);
		}
	}

	@Override
	public final void componentHidden(ComponentEvent e) {
	}

	@Override
	public final void componentMoved(ComponentEvent e) {
	}

	@Override
	public final void componentResized(ComponentEvent e) {
		// Once laid out, resizes leave the divider to the split pane's resize weight.
		if (!this.laidOut) {
			this.setBottomPanelShown(this.tabIndex > 0);
		}
	}

	@Override
	public final void componentShown(ComponentEvent e) {
	}

	@Override
	public final void onTabAdded(int targetIndex) {
		// The pane is shown only when tabIndex moves away from zero.
		if (this.tabIndex == 0) {
			this.setBottomPanelShown(true);
		}
		this.tabIndex = targetIndex;
	}

	@Override
	public final void onTabRemoved(int targetIndex, PagePanel removedPage) {
		if (targetIndex == 0) {
			this.setBottomPanelShown(false);
		}
		this.tabIndex = targetIndex;
		if (removedPage.page.active) {
			removedPage.page.setActive(false);
		}
	}

	@Override
	public final void onTabMaximized(int targetIndex, PagePanel removedPanel) {
		if (targetIndex == 0) {
			this.setBottomPanelShown(false);
		}
		this.tabIndex = targetIndex;
		removedPanel.page.setSelected(true);
	}

	/** @return The height of the lower tabbed panel, or -1 if not yet laid out */
	public final int getBottomPanelHeight() {
		if (!this.laidOut) {
			return -1;
		}
		else if (this.bottomVisible) {
			// For example, a 600 pixel split with its divider at 450 gives 150.
			return this.getSplitPane().getHeight() - this.getSplitPane().getDividerLocation();
		}
		else {
			return this.savedBottomHeight;
		}
	}

}
