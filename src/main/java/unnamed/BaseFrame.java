package unnamed;

import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * Dialog whose content is shown either as its own window (inFront is true) or as a tab in the main
 * frame's bottom panel. Subclasses supply the content and the open, show, hide and cleanup hooks,
 * under any one of the hook names below (each default passes on to the next name).
 */
public abstract class BaseFrame extends JDialog implements TabListener {
	
	/** Open, as window or as tab; visible is the same flag. */
	public boolean shown;
	
	public boolean visible;
	
	public boolean inFront;
	
	/** The tab is the selected one of the bottom panel. */
	public boolean active;
	
	/** Set while shown as own window, where tab selection changes do not concern it. */
	public boolean ignoreActiveChange;
	
	/** Stored among the open windows when the settings are saved. */
	public boolean persistent = true;
	
	private PagePanel contentPanel;
	
	private JComponent southPanel = null;
	
	private boolean strutAdded = false;
	
	private JComponent trailingComponent;
	
	private JComponent extraComponent;
	
	private boolean contentInitialized;
	
	private boolean needsCleanup = false;
	
	public BaseFrame(String title) {
		// The owner is the main frame when one exists; otherwise the dialog has no owner.
		super(MidiTranslator.getInstance().hasMainFrame()? MidiTranslator.requireMainFrame() : null, title);
		Constants.setWindowIcons(this);
	}
	
	/**
	 * Does the full work when the open state changes, or when inFront no longer matches the actual
	 * visibility, as after setSelected switches between window and tab. If neither changed and the
	 * dialog is open, it only brings the window to front or selects its tab.
	 */
	public final void setOpened(boolean opened) {
		
		boolean isOpening = this.shown != opened;
		boolean shownChanged = inFront != isVisible();
		
		if (isOpening || shownChanged) {
			
			this.shown = visible = opened;
			
			if (opened) {
				
				if (isOpening) {
					// From the first opening on, cleanup will call saveBounds.
					needsCleanup = true;
					restoreBounds();
				}
				
				// onShow runs on every opening and on every switch between window and tab.
				onShow();
				ignoreActiveChange = inFront;
				
				if (inFront) {
					// The same content panel serves both window and tab, so the tab is closed
					// before the panel becomes this dialog's content pane.
					MidiTranslator.getInstance().closeTab(this);

					setContentPane(getContentPanel());

					// install key bindings and actions once
					if (!contentInitialized) {
						AppController.installKeyBindings(getContentPanel());
						ViewActions.bindKeys(getContentPanel());
						HelpActions.install(getContentPanel());
						GlobalActions.install(getContentPanel());
						contentInitialized = true;
					}

					setVisible(true);
					toFront();

					// on macOS, keep a strut at the end of the south panel
					if (Constants.isMacOs()) {
						// Called only to create southPanel lazily; the field is read directly
						// below.
						getSouthPanel();
						// The flag stops a second strut when switching back and forth, and covers
						// a strut already added when getSouthPanel created the panel while shown.
						if (!strutAdded && southPanel != null) {
							strutAdded = true;
							southPanel.add(Box.createHorizontalStrut(10));
						}
					}
				} else { // shown as tab in the bottom panel
					SelectableTabPane bottom = MidiTranslator.getInstance().getMainFrame().getLeftPanel().getBottomPanel();
					// onTabRemoved closes the dialog when its tab is closed
					bottom.addTabListener(this);
					bottom.addOrSelectTab(this);

					// on macOS, remove the strut again
					if (Constants.isMacOs()) {
						getSouthPanel();
						if (southPanel != null) {
							int cnt = southPanel.getComponentCount();
							// southPanel is only created with at least one child, so cnt - 1 is a
							// valid index. When present, the strut is always last because it is
							// added after the trailing component.
							Component last = southPanel.getComponent(cnt - 1);
							if (strutAdded) {
								strutAdded = false;
								southPanel.remove(last);
							}
						}
					}
				}
				
				ComponentUtils.validateAncestors(getContentPanel(),6);
				
				if (southPanel != null) {
					southPanel.revalidate();
				}
				
				if (extraComponent != null) {
					extraComponent.revalidate();
				}
				
				if (trailingComponent != null) {
					trailingComponent.revalidate();
				}
			} else {
				// cleanup runs before onHide.
				cleanup();
				onHide();
				// Only the window form is hidden here. dismiss() closes the tab form before
				// calling this.
				if (inFront) {
					setVisible(false);
				}
			}
			scheduleRefresh(!opened);
		} else if (opened) {
			if (inFront) {
				toFront();
			} else {
				MidiTranslator t = MidiTranslator.getInstance();
				SelectableTabPane bottom = t.getMainFrame().getLeftPanel().getBottomPanel();
				int index;
				// An index of -1 means the panel is not in the bottom pane, and the selection is
				// left unchanged.
				if ((index = bottom.indexOfComponent(getContentPanel())) >= 0) {
					bottom.setSelectedIndex(index);
				}
			}
		}
	}
	
	protected JComponent getContentComponent() {
		return createContent();
	}
	
	protected JComponent createContent() {
		return getContent();
	}
	
	protected JComponent getContent() {
		return null;
	}
	
	protected String getDockPosition() {
		return BorderLayout.SOUTH;
	}
	
	/**
	 * The subclass content goes in the center. The south panel is added only if an extra or
	 * trailing component exists, at getDockPosition(). The panel is stored before the hooks run,
	 * so hooks that ask for it get this one.
	 */
	private PagePanel buildContentPanel() {
		PagePanel pp = contentPanel = new PagePanel(this);
		pp.setLayout(new BorderLayout());
		
		pp.add(getContentComponent(), BorderLayout.CENTER);
		
		getSouthPanel();
			
		if (southPanel != null) {
			pp.add(southPanel, getDockPosition());
		}
		
		return pp;
	}
	
	public final PagePanel getContentPanel() {
		// Init content on first access.
		if (contentPanel == null) {
			contentPanel = buildContentPanel();
		}
		
		return contentPanel;
	}
	
	protected JComponent createFilterPanel() {
		return createToolBar();
	}
	
	protected JComponent createToolBar() {
		return null;
	}
	
	/**
	 * Created once. A null result is requested again on every call.
	 */
	protected final JComponent getExtraComponent() {
		if (extraComponent == null) {
			extraComponent = createFilterPanel();
		}
		return extraComponent;
	}
	
	protected JComponent createButtonPanel() {
		return createScreenPanel();
	}
	
	protected JComponent createScreenPanel() {
		return null;
	}
	
	protected final JComponent getTrailingComponent() {
		if (trailingComponent == null) {
			trailingComponent = createButtonPanel();
		}
		return trailingComponent;
	}
	
	/**
	 * Built once from the extra and trailing components. While both are null it returns null and
	 * retries on the next call. The strut is added here only if the panel is first built while
	 * shown on macOS; setOpened adds or removes it on later switches.
	 */
	private JComponent getSouthPanel() {
		if (southPanel == null) {
			JComponent comp = getExtraComponent();
			JComponent trail = getTrailingComponent();
			
			if (comp == null && trail == null) {
				return null;
			}
			southPanel = PanelUtil.createSpacedPanel(3, true, false);
			ThemeUtil.applyBackground("Panel.background.darker", southPanel);
			
			if (comp != null) {
				ThemeUtil.applyBackground("Panel.background.darker", comp);
				southPanel.add(comp, "variable");
			}
			
			if (trail != null) {
				ThemeUtil.applyBackground("Panel.background.darker", trail);
				southPanel.add(trail, "variable");
				// only add strut if shown as a window
				if (inFront && Constants.isMacOs()) {
					strutAdded = true;
					southPanel.add(Box.createHorizontalStrut(10));
				}
			}
		}
		
		return southPanel;
	}
	
	protected void onShow() {
		onStart();
	}
	
	protected void onStart() {
		start();
	}
	
	protected void start() {}
	
	protected void onHide() {
		onStop();
	}
	
	protected void onStop() {
		close();
	}
	
	protected void close() {}
	
	/**
	 * Writes the current bounds and, when shownKey is given, the inFront flag to the settings.
	 */
	protected final void saveBounds(
			PreferenceKeys xKey, PreferenceKeys yKey,
			PreferenceKeys widthKey, PreferenceKeys heightKey,
			PreferenceKeys shownKey) {
		
		WindowPlacement.storeBounds((Container) this, xKey, yKey, widthKey, heightKey);
		
		if (shownKey != null) {
			SettingsManager.getInstance().setBoolSetting(shownKey, inFront);
		}
	}
	
	protected final void storeWindowBounds(PreferenceKeys xKey, PreferenceKeys yKey,
			PreferenceKeys widthKey, PreferenceKeys heightKey, PreferenceKeys shownKey) {
		saveBounds(xKey, yKey, widthKey, heightKey, shownKey);
	}
	
	/**
	 * Restores the bounds and, when shownKey is given, the inFront flag. The size is then raised to
	 * at least 100 x 50, so a restored 40 x 30 becomes 100 x 50.
	 */
	protected final void restoreBounds(
			PreferenceKeys xKey, PreferenceKeys yKey,
			PreferenceKeys widthKey, PreferenceKeys heightKey,
			PreferenceKeys shownKey) {
		
		WindowPlacement.restoreBounds(this, xKey, yKey, widthKey, heightKey);
		
		if (shownKey != null) {
			inFront = SettingsManager.getInstance().getBoolSetting(shownKey);
		}
		
		// check for very small dialog size
		if (getWidth() < 100) {
			setSize(100, getHeight());
		}
		if (getHeight() < 50) {
			setSize(getWidth(), 50);
		}
	}
	
	protected final void loadBounds(PreferenceKeys xKey, PreferenceKeys yKey,
			PreferenceKeys widthKey, PreferenceKeys heightKey, PreferenceKeys shownKey) {
		restoreBounds(xKey, yKey, widthKey, heightKey, shownKey);
	}
	
	protected final void restoreWindowBounds(PreferenceKeys xKey, PreferenceKeys yKey,
			PreferenceKeys widthKey, PreferenceKeys heightKey, PreferenceKeys shownKey) {
		restoreBounds(xKey, yKey, widthKey, heightKey, shownKey);
	}
	
	protected final void setBounds2(PreferenceKeys xKey, PreferenceKeys yKey,
			PreferenceKeys widthKey, PreferenceKeys heightKey, PreferenceKeys shownKey) {
		restoreBounds(xKey, yKey, widthKey, heightKey, shownKey);
	}
	
	/**
	 * Saves the settings of the dialog when the dialog is closed (and by storeSettings).
	 */
	protected void saveBounds() {
		saveSettings();
	}
	
	protected void saveSettings() {
		saveState();
	}
	
	protected void saveState() {}
	
	/**
	 * Loads the settings of the dialog before its first opening.
	 */
	protected void restoreBounds() {
		loadSettings();
	}
	
	protected void loadSettings() {
		loadState();
	}
	
	protected void loadState() {}
	
	/**
	 * saveBounds runs only once the dialog has been opened at least once.
	 */
	public final void cleanup() {
		if (needsCleanup) {
			saveBounds();
		}
	}
	
	public final void storeSettings() {
		cleanup();
	}
	
	protected void processWindowEvent(WindowEvent e) {
		
		switch (e.getID()) {
		
		// If the dialog is open, setSelected(false) calls setOpened(true), so closing the window
		// moves the content into a tab instead of closing it.
		case WindowEvent.WINDOW_CLOSING:
			cleanup();
			setSelected(false);
			break;
		}
		
		super.processWindowEvent(e);
	}
	
	/**
	 * Called by the bottom panel when the tab is selected or deselected.
	 */
	public final void setActive(boolean active) {
		if (active != this.active) {
			this.active = active;
			onActiveChanged(active);
		}
	}
	
	public void onActiveChanged(boolean isActive) {}
	
	/**
	 * Called after the dialog was opened, closed or moved between window and tab.
	 */
	public void scheduleRefresh(boolean off) {}
	
	/**
	 * Called by subclasses once their content exists.
	 */
	protected void initWindow() {}
	
	/**
	 * Switches between own window (true) and tab. If the dialog is open, the new placement is
	 * applied at once. setOpened detects the switch because inFront then differs from isVisible().
	 */
	public final void setSelected(boolean newInFront) {
		if (newInFront != inFront) {
			this.inFront = newInFront;
			if (shown) {
				setOpened(true);
			}
		}
	}
	
	/**
	 * Opens the dialog, or closes whichever form is present.
	 */
	public final void setOpen(boolean open) {
		if (open) {
			setOpened(true);
		} else {
			dismiss();
		}
	}
	
	public final void setShown(boolean shown) {
		setOpen(shown);
	}
	
	public final PagePanel getPage() {
		return getContentPanel();
	}
	
	public final PagePanel getPagePanel() {
		return getContentPanel();
	}
	
	public final PagePanel getPanel() {
		return getContentPanel();
	}
	
	public final PagePanel createContentPane() {
		return getContentPanel();
	}
	
	public final JComponent getKeyBindingComponent() {
		return getContentPanel();
	}
	
	public final void ensureCreated() {
		getContentPanel();
	}
	
	/**
	 * A tab closed in the bottom panel closes the dialog.
	 */
	public final void onTabRemoved(int numTabs, PagePanel inner) {
		if (inner == contentPanel && !inFront) {
			setOpened(false);
		}
	}
	
	public final void onTabAdded(int numTabs) {}
	
	public final void onTabMaximized(int index, PagePanel inner) {}
	
	@Override
	public void setTitle(String title) {
		// title must not be null. The tab title is updated only when the title actually changes.
		if (!title.equals(getTitle())) {
			super.setTitle(title);
			MidiTranslator.requireMainFrame().getLeftPanel().getBottomPanel().updateTabTitle(this);
		}
	}
	
	/**
	 * Closes whichever form is present, then marks the dialog closed, which runs cleanup and
	 * onHide.
	 */
	public final void dismiss() {
		if (inFront) {
			setVisible(false);
		} else {
			MidiTranslator.getInstance().closeTab(this);
		}
		setOpened(false);
	}
	
}
