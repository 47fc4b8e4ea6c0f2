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
 * Dialog whose content is shown either as its own window (shown is true) or as a tab in the main
 * frame's bottom panel. Subclasses supply the content and the open, show, hide and cleanup hooks.
 */
public abstract class BaseFrame extends JDialog {
	
	public boolean shown;
	
	public boolean opened;
	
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
	 * Does the full work when the open state changes, or when shown no longer matches the actual
	 * visibility, as after setShown switches between window and tab. If neither changed and the
	 * dialog is open, it only brings the window to front or selects its tab.
	 */
	public final void setOpened(boolean opened) {
		
		boolean isOpening = this.opened != opened;
		boolean shownChanged = shown != isVisible();
		
		if (isOpening || shownChanged) {
			
			this.opened = opened;
			
			if (opened) {
				
				if (isOpening) {
					// From the first opening on, cleanUp will call onCleanup.
					needsCleanup = true;
					onPrepareOpen();
				}
				
				// onShow runs on every opening and on every switch between window and tab.
				onShow();
				
				if (shown) {
					// The same content panel serves both window and tab, so the tab is closed
					// before the panel becomes this dialog's content pane.
					MidiTranslator.getInstance().closeTab(this);

					setContentPane(getContentPanel());

					// install key bindings and actions once
					if (!contentInitialized) {
						ProjectManager.installKeyBindings(getContentPanel());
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
					MidiTranslator.getInstance().getMainFrame().getLeftPanel().getBottomPanel().addOrSelectTab(this);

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
				// cleanUp runs before onHide.
				cleanUp();
				onHide();
				// Only the window form is hidden here. dismiss() closes the tab form before
				// calling this.
				if (shown) {
					setVisible(false);
				}
			}
		} else if (opened) {
			if (shown) {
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
	
	protected abstract JComponent createContentPanel();
	
	protected String getExtraPosition() {
		return BorderLayout.SOUTH;
	}
	
	/**
	 * The subclass content goes in the center. The south panel is added only if an extra or
	 * trailing component exists, at getExtraPosition().
	 */
	private PagePanel buildContentPanel() {
		PagePanel pp = new PagePanel(this);
		pp.setLayout(new BorderLayout());
		
		pp.add(createContentPanel(), BorderLayout.CENTER);
		
		getSouthPanel();
			
		if (southPanel != null) {
			pp.add(southPanel, getExtraPosition());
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
	
	protected JComponent createExtraComponent() {
		return null;
	}
	
	/**
	 * Created once. A null result is requested again on every call.
	 */
	protected final JComponent getExtraComponent() {
		if (extraComponent == null) {
			extraComponent = createExtraComponent();
		}
		return extraComponent;
	}
	
	protected JComponent createTrailingComponent() {
		return null;
	}
	
	protected final JComponent getTrailingComponent() {
		if (trailingComponent == null) {
			trailingComponent = createTrailingComponent();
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
				if (shown && Constants.isMacOs()) {
					strutAdded = true;
					southPanel.add(Box.createHorizontalStrut(10));
				}
			}
		}
		
		return southPanel;
	}
	
	protected abstract void onShow();
	
	protected abstract void onHide();
	
	/**
	 * Writes the current bounds and, when shownKey is given, the shown flag to the settings.
	 */
	protected final void initLayout(
			PreferenceKeys xKey, PreferenceKeys yKey,
			PreferenceKeys widthKey, PreferenceKeys heightKey,
			PreferenceKeys shownKey) {
		
		WindowPlacement.storeBounds((Container) this, xKey, yKey, widthKey, heightKey);
		
		if (shownKey != null) {
			SettingsManager.getInstance().setBoolSetting(shownKey, shown);
		}
	}
	
	/**
	 * Restores the bounds and, when shownKey is given, the shown flag. The size is then raised to
	 * at least 100 x 50, so a restored 40 x 30 becomes 100 x 50.
	 */
	protected final void loadLayout(
			PreferenceKeys xKey, PreferenceKeys yKey,
			PreferenceKeys widthKey, PreferenceKeys heightKey,
			PreferenceKeys shownKey) {
		
		WindowPlacement.restoreBounds(this, xKey, yKey, widthKey, heightKey);
		
		if (shownKey != null) {
			shown = SettingsManager.getInstance().getBoolSetting(shownKey);
		}
		
		// check for very small dialog size
		if (getWidth() < 100) {
			setSize(100, getHeight());
		}
		if (getHeight() < 50) {
			setSize(getWidth(), 50);
		}
	}
	
	protected abstract void onCleanup();
	
	protected abstract void onPrepareOpen();
	
	/**
	 * onCleanup runs only once the dialog has been opened at least once.
	 */
	public final void cleanUp() {
		if (needsCleanup) {
			onCleanup();
		}
	}
	
	protected void processWindowEvent(WindowEvent e) {
		
		switch (e.getID()) {
		
		// If the dialog is open, setShown(false) calls setOpened(true), so closing the window
		// moves the content into a tab instead of closing it.
		case WindowEvent.WINDOW_CLOSING:
			cleanUp();
			setShown(false);
			break;
		}
		
		super.processWindowEvent(e);
	}
	
	public void onOpenChanged(boolean show) {}
	
	/**
	 * If the dialog is open, the new placement is applied at once. setOpened detects the switch
	 * because shown then differs from isVisible().
	 */
	public final void setShown(boolean newShown) {
		if (newShown != shown) {
			this.shown = newShown;
			if (opened) {
				setOpened(true);
			}
		}
	}
	
	@Override
	public void setTitle(String title) {
		// title must not be null. The tab title is updated only when the title actually changes.
		if (!title.equals(getTitle())) {
			super.setTitle(title);
			MidiTranslator.requireMainFrame().getLeftPanel().getBottomPanel().updateTabTitle(this);
		}
	}
	
	/**
	 * Closes whichever form is present, then marks the dialog closed, which runs cleanUp and
	 * onHide.
	 */
	public final void dismiss() {
		if (shown) {
			setVisible(false);
		} else {
			MidiTranslator.getInstance().closeTab(this);
		}
		setOpened(false);
	}
	
}
