/*
 * Provides a Swing editor window for laying out the controls of one screen. Toolbar commands,
 * keyboard shortcuts, clicks on the panel and on controls, a resize overlay and a property
 * inspector all act on one grid-backed panel that applySelection returns. A drag runs in a fixed
 * order: beginChange clears the snapshot list, selectItem records each selected view with its
 * starting frame, applyTransform repositions controls from those frames, and endChange commits
 * them. Every edit marks the shared EditState as unsaved. Window bounds, the current screen index,
 * snapping and the grid size are stored through SettingsManager by saveState and restored by
 * loadState.
 */
package unnamed;

import com.selrimex.mt.jni.screens.Screen;
import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.jni.screens.ScreenManager;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.screens.editor.ClipboardTransferScreenControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public final class ScreenEditor extends VisualizerWindow implements
		ToolbarListener, ControlMouseListener, ScreenControlVisitor,
		EditorListener, KeyListener {
	// passed to setBounds while dragging the selection
	private boolean keepAspect = true;
	/**
	 * Parallel arrays read at the same index: the gridSizes entry becomes the X grid spacing and
	 * the gridScales entry the Y spacing, so index 2 gives 40.0 by 25.0. Index 2 is the default in
	 * saveState and is labelled as the default in the grid menu.
	 */
	private final static double[] gridSizes = { 10.0, 20.0, 40.0, 80.0, 200.0 };
	private final static double[] gridScales = { 7.5, 12.5, 25.0, 50.0, 100.0 };
	private ScreenToolBar toolbar;

	/**
	 * Holds ItemPair snapshots of a view and its frame at drag start. While it is non-empty,
	 * onSelectionChanged leaves the overlay frame alone so the overlay does not jump during the
	 * drag.
	 */
	private ArrayList dragStates = new ArrayList();

	/**
	 * A child of the model panel that draws the grab frame; saveState and the snap methods read
	 * its gridX, gridY and snap fields.
	 */
	private ResizeOverlay overlay;
	private JSplitPane splitPane;
	/**
	 * Built lazily by getContent together with splitPane, so code that uses it calls getContent
	 * first when it is still null.
	 */
	private PropertyInspector propertyPanel;
	private ColorPicker colorChooser;

	// ====================================================================
	// class ScreenEditor - Constructor
	// ====================================================================
	public ScreenEditor() {
		// setSnapEnabled dereferences both overlay and toolbar, so it only works once the overlay
		// has been created here and createToolBar has filled the toolbar field.
		super("Screen Editor");
		addKeyListener(this);
		// The overlay starts hidden and only appears once onSelectionChanged gives it a frame from
		// a non-empty selection.
		this.overlay = new ResizeOverlay(this, this.toolbar);
		this.overlay.setVisible(false);
		this.addKeyListener(overlay);
		this.setContentPane(this.createContentPane());
		this.setSize(600, 400);
		ComponentUtils.centerOnParent(this);
		((GridScreenPanel) getModel()).add(overlay);
		this.setSnapEnabled(true);
		this.bindKeys();
	}

	// ====================================================================
	// class ScreenEditor - bindKeys
	// ====================================================================
	@Override
	public void bindKeys() {
		super.bindKeys();
		// The menu shortcut modifier is Command on macOS and Ctrl elsewhere, so Cmd+V and Ctrl+V
		// trigger the same toolbar paste action.
		final int menu_mask = (Constants.isMacOs()) ? KeyEvent.META_DOWN_MASK
				: KeyEvent.CTRL_DOWN_MASK;
		// paste
		bindKey(KeyEvent.VK_V, menu_mask, "paste", toolbar
				.findAction(ToolbarCommand.PASTE));
		// select all
		bindKey(KeyEvent.VK_A, menu_mask, "selectAll", new SelectAllAction(
				this));
		// On macOS the Backspace key deletes. Other platforms use the Delete key and also get
		// Shift+Insert as a second paste shortcut.
		if (Constants.isMacOs()) {
			bindKey(KeyEvent.VK_BACK_SPACE, 0, "delete", toolbar
					.findAction(ToolbarCommand.DELETE));
		} else {
			// delete
			bindKey(KeyEvent.VK_DELETE, 0, "delete", toolbar
					.findAction(ToolbarCommand.DELETE));
			bindKey(KeyEvent.VK_INSERT, KeyEvent.SHIFT_DOWN_MASK, "paste", toolbar
					.findAction(ToolbarCommand.PASTE));
		}
	}

	// ====================================================================
	// class ScreenEditor - createModel
	// ====================================================================
	@Override
	public ScreenPanel createModel() {
		// The panel is marked active and sends its key events to this editor as well as to the
		// window.
		GridScreenPanel model = new GridScreenPanel();
		model.setActive(true);
		model.addKeyListener(this);
		return model;
	}

	// ====================================================================
	// class ScreenEditor - applySelection
	// ====================================================================
	public GridScreenPanel applySelection() { // returns the model as GridScreenPanel
		// Only casts the model. Nearly every selection, grid and snapping operation in this class
		// goes through this method, so the model must be a GridScreenPanel.
		return (GridScreenPanel) super.getModel();
	}

	// ====================================================================
	// class ScreenEditor - getContent
	// ====================================================================
	@Override
	public JComponent getContent() {
			super.getContent();
			// The split pane is built once. The inspector sits on the left at 150 pixels, and a
			// resize weight of 0 gives all extra width to the screen view on the right.
			if (this.splitPane == null) {
				this.propertyPanel = new PropertyInspector(this.getScreenCombo(), this);
				this.propertyPanel.refresh();
				this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
						true, propertyPanel, super.getContent());
				this.splitPane.setOpaque(true);
				this.splitPane.setDividerLocation(150);
				this.splitPane.setResizeWeight(0.0);
			}
			return this.splitPane;
	}

	// ====================================================================
	// class ScreenEditor - setGridSize
	// ====================================================================
	public void setGridSize(double sizeX, double sizeY) {
		// Spacing is pushed both to the panel, which repaints its grid, and to the overlay, whose
		// reapplyDrag then works with the new cell size.
		GridScreenPanel model = ((GridScreenPanel) this.getModel());
		model.gridSpacingX = sizeX;
		model.gridSpacingY = sizeY;
		model.repaint();
		this.overlay.gridX = sizeX;
		this.overlay.gridY = sizeY;
		this.overlay.reapplyDrag();
	}

	// ====================================================================
	// class ScreenEditor - setSnapEnabled
	// ====================================================================
	private void setSnapEnabled(final boolean enable) {
		((GridScreenPanel) this.getModel()).setSnapToGrid(enable);
		// Snapping state lives in three places (model, overlay and toolbar button), and this
		// method keeps all three in step.
		this.overlay.setSnap(enable);
		this.toolbar.getButton(ToolbarCommand.SNAP).setSelected(enable);
	}

	// ====================================================================
	// class ScreenEditor - getDockPosition
	// ====================================================================
	@Override
	public String getDockPosition() {
		return BorderLayout.NORTH;
	}

	// ====================================================================
	// class ScreenEditor - createToolBar
	// ====================================================================
	@Override
	public JComponent createToolBar() {
		if (this.toolbar == null) {
			// The toolbar is built only once; the screen combo is inserted at position 2 and the
			// superclass screen panel is appended at the end with a small side border.
			this.toolbar = new ScreenToolBar(this);
			this.toolbar.getButton(ToolbarCommand.SELECT).setSelected(true);
			this.toolbar.add(getScreenCombo(), 2);
			JComponent screen = super.createScreenPanel();
			screen.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 2));
			this.toolbar.add(screen);
		}
		return this.toolbar;
	}

	// ====================================================================
	// class ScreenEditor - createScreenPanel
	// ====================================================================
	@Override
	public JComponent createScreenPanel() {
		// createToolBar places the panel from super.createScreenPanel inside the toolbar, and this
		// override returns null in its place.
		return null;
	}

	// ====================================================================
	// class ScreenEditor - updatePrintButton
	// ====================================================================
	@Override
	public void updatePrintButton() {
		// The toolbar is null until createToolBar runs, so the enabling is skipped then, but the
		// superclass update still runs. Screen commands need a selected screen, clipboard and
		// delete commands need at least one selected control, and the insert tools need a combo
		// item that is neither null nor NONE_SCREEN.
		if (this.toolbar != null) {
			boolean hasScreen = this.getSelectedScreen() != null;
			boolean hasSelection = ((GridScreenPanel) this.getModel())
					.getSelectionCount() > 0;
			this.toolbar.getButton(ToolbarCommand.DELETE_SCREEN).setEnabled(
					hasScreen);
			this.toolbar.getButton(ToolbarCommand.COLOR).setEnabled(hasScreen);
			this.toolbar.getButton(ToolbarCommand.COPY).setEnabled(hasSelection);
			this.toolbar.getButton(ToolbarCommand.CUT).setEnabled(hasSelection);
			this.toolbar.getButton(ToolbarCommand.PASTE).setEnabled(hasScreen);
			this.toolbar.getButton(ToolbarCommand.DUPLICATE).setEnabled(
					hasSelection);
			this.toolbar.getButton(ToolbarCommand.DELETE).setEnabled(
					hasSelection);
			boolean isScreen = this.getScreenCombo().getSelectedItem() != null
					&& this.getScreenCombo().getSelectedItem() != ScreenComboModel.NONE_SCREEN;
			this.toolbar.getButton(ToolbarCommand.SELECT).setEnabled(isScreen);
			this.toolbar.getButton(ToolbarCommand.REGION).setEnabled(isScreen);
			this.toolbar.getButton(ToolbarCommand.BUTTON).setEnabled(isScreen);
			this.toolbar.getButton(ToolbarCommand.KNOB).setEnabled(isScreen);
			this.toolbar.getButton(ToolbarCommand.SLIDER).setEnabled(isScreen);
			this.toolbar.getButton(ToolbarCommand.IMAGECONTROL).setEnabled(
					isScreen);
			this.toolbar.getButton(ToolbarCommand.LABEL).setEnabled(isScreen);
			this.toolbar.getButton(ToolbarCommand.TEXTFIELD).setEnabled(
					isScreen);
			this.toolbar.getButton(ToolbarCommand.XYAREA).setEnabled(isScreen);
			this.toolbar.getButton(ToolbarCommand.IMAGE).setEnabled(isScreen);
		}
		super.updatePrintButton();
	}

	/**
	 * Uses the same test as the insert-tool enabling in updatePrintButton: a real screen must be
	 * chosen in the combo.
	 */
	final boolean isEditable() {
		return this.getScreenCombo().getSelectedItem() != null
				&& this.getScreenCombo().getSelectedItem() != ScreenComboModel.NONE_SCREEN;
	}

	// ====================================================================
	// class ScreenEditor - loadState
	// ====================================================================
	@Override
	public void loadState() {
		this.setBounds2(PreferenceKeys.keyScreenEditorLeft,
				PreferenceKeys.keyScreenEditorTop,
				PreferenceKeys.keyScreenEditorWidth,
				PreferenceKeys.keyScreenEditorHeight,
				PreferenceKeys.keyScreenEditorDialog);
		// Events are suppressed while the stored screen is applied, and the finally block makes
		// sure they are turned back on even if setScreen throws.
		this.suppressEvents = true;
		try {
			final int screenIndex = SettingsManager.getInstance()
					.getIntSetting(PreferenceKeys.keyScreenEditorIndex);
			this.setScreen(ScreenManager.instance().getScreen(screenIndex));
		} finally {
			this.suppressEvents = false;
		}
		this.setSnapEnabled(SettingsManager.getInstance().getBoolSetting(
				PreferenceKeys.keyScreenEditorGridEnabled));
		final int gridScale = SettingsManager.getInstance().getIntSetting(
				PreferenceKeys.keyScreenEditorGridSize);
		// A stored grid index outside 0..4 is ignored, so the current grid spacing stays in place.
		if (gridScale >= 0 && gridScale < ScreenEditor.gridSizes.length) {
			this.setGridSize(ScreenEditor.gridSizes[gridScale],
					gridScales[gridScale]);
		}
	}

	// ====================================================================
	// class ScreenEditor - saveState
	// ====================================================================
	@Override
	public void saveState() {
		this.saveBounds(PreferenceKeys.keyScreenEditorLeft,
				PreferenceKeys.keyScreenEditorTop,
				PreferenceKeys.keyScreenEditorWidth,
				PreferenceKeys.keyScreenEditorHeight,
				PreferenceKeys.keyScreenEditorDialog);
		SettingsManager.getInstance().setSetting(
				PreferenceKeys.keyScreenEditorIndex,
				Integer.valueOf(this.getModel().getScreenIndex()));
		SettingsManager.getInstance().setSetting(
				PreferenceKeys.keyScreenEditorGridEnabled,
				Boolean.valueOf(this.overlay.snap));
		// Finds the index by matching the overlay's X spacing, truncated to int, against
		// gridSizes. For example, a gridX of 80.0 stores index 3, and any spacing with no match
		// stores the default index 2.
		int gridScaleIndex = 2;
		final int gridWidth = (int) this.overlay.gridX;
		for (int a = 0; a < ScreenEditor.gridSizes.length; ++a) {
			if (ScreenEditor.gridSizes[a] == gridWidth) {
				gridScaleIndex = a;
				break;
			}
		}
		SettingsManager.getInstance().setSetting(
				PreferenceKeys.keyScreenEditorGridSize,
				Integer.valueOf(gridScaleIndex));
	}

	@Override
	public void onAction(ToolbarCommand cmd, final int modifier) {
		// Area-mode buttons act as a radio group per mode. If a mode-1 button was clicked off,
		// SELECT is selected instead, and then every other button with the same mode as the
		// resulting command is cleared.
		if (cmd.isAreaMode()) {
			boolean isCurActive = this.toolbar.getButton(cmd).isSelected();
			if (cmd.mode == 1 && !isCurActive) {
				cmd = ToolbarCommand.SELECT;
				this.toolbar.getButton(cmd).setSelected(true);
				isCurActive = true;
			}
			final ToolbarCommand values[] = ToolbarCommand.VALUES;
			for (int a = values.length, b = 0; b < a; ++b) {
				final ToolbarCommand tbc = values[b];
				if (tbc.mode == cmd.mode && tbc != cmd) {
					this.toolbar.getButton(tbc).setSelected(false);
				}
			}
		}
		switch (cmd) {
		case NEW_SCREEN:
			// Keeps asking until it gets a usable name, refilling the dialog with the last entry.
			// Cancel or blank input returns without creating anything, a one-letter name such as
			// "A" asks for a longer one, and an existing name asks again.
			String result = "";
			do {
				result = JOptionPane.showInputDialog(
						"Please enter the name of the new screen", result);
				if (result != null) {
					result = result.trim();
				}
				if (result == null || result.length() == 0) {
					return;
				}
				if (result.length() < 2) {
					DialogHelper.showInfo("Please enter a longer name.");
				} else if (ScreenManager.instance().getScreenByName(result) == null) {
					break;
				} else {
					DialogHelper
							.showInfo("This Screen name already exists. Please enter a different name.");
				}
			} while (true);
			// add may return null, which is reported as an error instead of switching to a screen.
			final Screen newScreen = ScreenManager.instance().add(result);
			if (newScreen != null) {
				this.setScreen(newScreen);
				EditState.getInstance().setUnsavedChanges(true);
			} else {
				DialogHelper.showError("An error occured creating this screen.");
			}
			break;
		case DELETE_SCREEN:
			// A screen is removed only when one is shown and the user confirms the prompt.
			if (this.getModel().screen != null
					&& DialogHelper
							.askConfirm("Are you sure to delete this screen?<br>This can't be undone!")) {
				ScreenManager.instance()
						.remove(this.getModel().screen);
				EditState.getInstance().setUnsavedChanges(true);
			}
			break;
		case COLOR:
			// The picker is created once and reused. The chosen colour becomes the toolbar colour
			// used for new controls and is applied to every non-null selected view.
			if (this.colorChooser == null) {
				this.colorChooser = new ColorPicker(this.applySelection());
			}
			final Color newCol = this.colorChooser.pickColor(this.toolbar.colorIcon.color);
			this.toolbar.setColor(newCol);
			// apply the color to every selected screen-control
			final List selectedItems = this.applySelection().getSelection();
			final Iterator iter = selectedItems.iterator();
			while (iter.hasNext()) {
				final ScreenControlView selScreen = (ScreenControlView) iter
						.next();
				if (selScreen != null) {
					selScreen.getScreenControl().setValue(
							ScreenControl.Param.COLOR,
							newCol, true, true, true);
				}
			}
			break;
		case COPY:
			this.copySelection();
			break;
		case CUT:
			this.cutSelection();
			break;
		case PASTE:
			this.pasteControls();
			break;
		case DUPLICATE:
			final List controls = this.applySelection().getSelection();
			final Screen screen = this.getModel().screen;
			if (controls.size() > 0 && screen != null) {
				// Duplicates are shifted by 0.05 by 0.025 in panel-relative units, or by exactly
				// one grid cell per axis when snapping is on.
				double offsetX = 0.05;
				double offsetY = 0.025;
				if (this.applySelection().snapToGrid) {
					offsetX = this.applySelection().getInverseSpacingX();
					offsetY = this.applySelection().getInverseSpacingY();
				}
				final ScreenControl[] newControls = new ScreenControl[controls
						.size()];
				int count = 0;
				final Iterator iter2 = controls.iterator();
				while (iter2.hasNext()) {
					final ScreenControlView curControl = (ScreenControlView) iter2
							.next();
					if (curControl != null) {
						// duplicate's result is mapped through findControl to the control held by
						// the panel's view with the same ID, so later edits act on what the panel
						// shows.
						final ScreenControl copy = this.findControl(screen
								.duplicate(curControl.getScreenControl()));
						if (copy != null) {
							final String name = copy
									.getStringValue(ScreenControl.Param.NAME);
							final String txt = copy
									.getStringValue(ScreenControl.Param.CAPTION);
							final ToolbarCommand ind = ToolbarCommand
									.fromControlType(copy.getType());
							// The copy gets the next generated name for its control type. Its
							// caption is renamed too only if it equalled the old name, so
							// "Button1" with caption "Button1" takes the new name in both fields.
							if (ind != null) {
								copy.setValue(ScreenControl.Param.NAME,
										ind.nextName(), false, false, false);
								if (name.equals(txt)) {
									copy.setValue(
											ScreenControl.Param.CAPTION,
											copy.getStringValue(ScreenControl.Param.NAME),
											false, false, false);
								}
							}
							copy.setPosition(
									copy.getX() + offsetX, copy.getY()
											+ offsetY, false, false, false);
							// The earlier setValue and setPosition calls pass false for all three
							// flags, and this commit plus the change event then push the copy's
							// full state at once.
							copy.commitAllToNative(true);
							copy.fireControlChangedEvent();
							EditState.getInstance().setUnsavedChanges(true);
							newControls[count++] = copy;
						}
					}
				}
				// The new copies replace the selection only if at least one duplicate was made.
				if (count > 0) {
					this.applySelection().setControls(newControls);
					EditState.getInstance().setUnsavedChanges(true);
				}
			}
			break;
		case DELETE:
			// Holding Shift while deleting skips the confirmation prompt.
			this.deleteSelected((modifier & KeyEvent.SHIFT_DOWN_MASK) == 0);
			break;
		case SNAP:
			this.setSnapEnabled(this.toolbar.getButton(cmd).isSelected());
			break;
		}
	}

	/**
	 * Returns null when the input is null or the panel has no view with that ID yet.
	 */
	private ScreenControl findControl(final ScreenControl screenControl) {
		if (screenControl != null) {
			final ScreenControlView view = this.getModel().getComponentByID(
					screenControl.getID());
			if (view != null) {
				return view.getScreenControl();
			}
		}
		return null;
	}

	/**
	 * Confirmation is asked only when doAlert is set and something is selected, with a singular or
	 * plural message. The screen and the selection must both be present for anything to be
	 * removed.
	 */
	final void deleteSelected(boolean doAlert) {
		final List controls = this.applySelection().getSelection();
		final Screen screen = this.getModel().screen;
		boolean doDelete = controls.size() > 0 && screen != null;
		if (doDelete && doAlert) {
			if (controls.size() == 1) {
				doDelete = DialogHelper
						.askConfirm("Are you sure to delete this control?<br>This can't be undone!");
			} else {
				doDelete = DialogHelper
						.askConfirm("Are you sure to delete these controls?<br>This can't be undone!");
			}
		}
		if (doDelete) {
			final ScreenControl[] selectedScreenControls = new ScreenControl[controls
					.size()];
			final Iterator iter = controls.iterator();
			int count = 0;
			while (iter.hasNext()) {
				final ScreenControlView selScreen = (ScreenControlView) iter
						.next();
				if (selScreen != null) {
					selectedScreenControls[count++] = selScreen
							.getScreenControl();
				}
			}
			// All gathered controls are removed in one call, and the selection is then cleared so
			// no view still points at a removed control.
			screen.removeControls(
					selectedScreenControls, true, true);
			this.applySelection().setAllSelected(false, true);
			EditState.getInstance().setUnsavedChanges(true);
		}
	}

	/**
	 * Copies the primary selected control's colour into the toolbar. Nothing changes when there is
	 * no primary selection, no screen, or no colour.
	 */
	final void pickColorFromSelection() {
		final ScreenControlView primary = this.applySelection().selected;
		final Screen curScreen = this.applySelection().screen;
		if (primary != null && curScreen != null
				&& primary.getScreenControl() != null) {
			final Color newColor = primary.getScreenControl().getColorValue(
					ScreenControl.Param.COLOR);
			if (newColor != null) {
				this.toolbar.setColor(newColor);
			}
		}
	}

	final void snapToGrid() {
		final List controls = this.applySelection().getSelection();
		final Screen curScreen = this.applySelection().screen;
		final CopyRectangle frame = new CopyRectangle();
		if (controls.size() > 0 && curScreen != null) {
			final double scaleX = this.overlay.gridX;
			final double scaleY = this.overlay.gridY;
			final Iterator iter = controls.iterator();
			boolean lastDirty = false;
			while (iter.hasNext()) {
				final ScreenControlView curControl = (ScreenControlView) iter
						.next();
				curControl.fillFrame(frame);
				// Rounds to the nearest multiple of 1/gridX. With gridX 40, x 0.137 gives
				// round(5.48) = 5, so x becomes 0.125; controls already on the grid are skipped.
				double newX = Math.round(frame.x * scaleX) / scaleX;
				double newY = Math.round(frame.y * scaleY) / scaleY;
				if (newX == frame.x && newY == frame.y) {
					continue;
				}
				lastDirty = true;
				curControl.getScreenControl().setPosition(newX, newY,
						true, true, true);
			}
			// The unsaved flag is set once, and only if at least one control actually moved.
			if (lastDirty) {
				EditState.getInstance().setUnsavedChanges(true);
			}
		}
	}

	final void snapSizeToGrid() {
		final List controls = this.applySelection().getSelection();
		final Screen curScreen = this.applySelection().screen;
		final CopyRectangle frame = new CopyRectangle();
		if (controls.size() > 0 && curScreen != null) {
			final double scaleX = this.overlay.gridX;
			final double scaleY = this.overlay.gridY;
			final Iterator iter = controls.iterator();
			boolean lastDirty = false;
			while (iter.hasNext()) {
				final ScreenControlView curControl = (ScreenControlView) iter
						.next();
				curControl.fillFrame(frame);
				// Sizes are rounded the same way but never drop below one cell. With scale 40, a
				// width of 0.01 rounds to 0 and becomes 1/40 = 0.025.
				double newWidth = Math.round(frame.width * scaleX) / scaleX;
				double newHeight = Math.round(frame.height * scaleY) / scaleY;
				if (newWidth <= 0.0) {
					newWidth = 1.0 / scaleX;
				}
				if (newHeight <= 0.0) {
					newHeight = 1.0 / scaleY;
				}
				if (newWidth == frame.width && newHeight == frame.height) {
					continue;
				}
				lastDirty = true;
				curControl.getScreenControl().setDimension(newWidth,
						newHeight, true, true, true);
			}
			if (lastDirty) {
				EditState.getInstance().setUnsavedChanges(true);
			}
		}
	}

	@Override
	public void onSelectionChanged(final ScreenControlView selControl,
			final boolean selectionChanged) {
		// The overlay frame is the union of all selected frames. For example, (0.1, 0.1, 0.2, 0.2)
		// and (0.4, 0.0, 0.1, 0.1) give corners (0.1, 0.0) and (0.5, 0.3). An empty selection
		// hides the overlay.
		if (!(this.dragStates.size() > 0)) {
			// got new selection -> adjust grabber-frame
			final List selection = this.applySelection().getSelection();
			CopyRectangle frame = null;
			for (final ScreenControlView view : (List<ScreenControlView>) selection) {
				if (frame == null) {
					frame = view.getFrame();
				} else {
					final CopyRectangle other = view.getFrame();
					frame.setFrameFromDiagonal(Math.min(frame.x, other.x),
							Math.min(frame.y, other.y),
							Math.max(frame.x + frame.width, other.x + other.width),
							Math.max(frame.y + frame.height, other.y + other.height));
				}
			}
			if (frame != null) {
				this.overlay.setFrame(frame);
				this.overlay.setVisible(true);
			} else {
				this.overlay.setVisible(false);
			}
		}
		// update the property panel
		if (this.propertyPanel == null) {
			this.getContent();
		}
		// One selected control is shown in the inspector, none clears it, and several show a
		// "<multiple>" entry with no control details.
		if (this.applySelection().getSelectionCount() == 1) {
			ScreenControlView primary = this.applySelection().selected;
			this.propertyPanel.setPanel(primary);
		} else if (this.applySelection().getSelectionCount() == 0) {
			this.propertyPanel.setPanel((ScreenControlView) null);
		} else {
			this.propertyPanel.build();
			this.propertyPanel.updating = true; // we don't want events popping
			// here
			try {
				this.propertyPanel.controlBox.getModel().setSelectedItem(
						"<multiple>");
			} finally {
				this.propertyPanel.updating = false;
			}
			this.propertyPanel.showControl((ScreenControl) null);
		}
		// Runs on every selection change because the copy, cut, duplicate and delete buttons
		// depend on the selection count.
		this.updatePrintButton();
	}

	@Override
	public void onSelectionCleared() {
		// Clearing is handled as a selection change with no control, which hides the overlay and
		// empties the inspector.
		this.onSelectionChanged(null, true);
	}

	@Override
	public void onControlDoubleClicked(final ScreenControlView control) {
	}

	@Override
	public void onControlMouse(final ScreenControlView control,
			final MouseEvent sourceEvent) {
		// The point is moved from control coordinates into panel coordinates, then into overlay
		// coordinates. A press is forwarded only if it lands inside the overlay, and then marks
		// the overlay as moved; other events are always forwarded while the overlay is visible, so
		// a drag started on it keeps reaching it.
		if (this.overlay.isVisible()) {
			Point p = sourceEvent.getPoint();
			p.translate(control.getX(), control.getY());
			p.translate(-this.overlay.getX(), -this.overlay.getY());
			if (sourceEvent.getID() != MouseEvent.MOUSE_PRESSED
					|| this.overlay.contains(p)) {
				if (sourceEvent.getID() == MouseEvent.MOUSE_PRESSED) {
					this.overlay.moved = true;
				}
				MouseEvent targetEvent = new MouseEvent(this.overlay,
						sourceEvent.getID(), sourceEvent.getWhen(),
						sourceEvent.getModifiersEx(), p.x, p.y, sourceEvent
								.getClickCount(), sourceEvent
								.isPopupTrigger(), sourceEvent.getButton());
				this.overlay.dispatchEvent(targetEvent);
			}
		}
	}

	@Override
	public void keyPressed(final KeyEvent e) {
		// The key code is read but not acted on; shortcuts come from the bindings set up in
		// bindKeys.
		final int keyCode = e.getKeyCode();
	}

	@Override
	public void keyReleased(final KeyEvent e) {
	}

	@Override
	public void keyTyped(final KeyEvent e) {
	}

	@Override
	public void selectItem(final CopyRectangle frame) {
		// Step two of a drag: the frame argument is not used, and each selected view is stored
		// with its current frame as the base for later applyTransform calls.
		final List selectedItems = this.applySelection().getSelection();
		synchronized (this.dragStates) {
			this.dragStates.clear();
			this.dragStates.ensureCapacity(selectedItems.size());
			Iterator iter = selectedItems.iterator();
			while (iter.hasNext()) {
				final ScreenControlView selScreen = (ScreenControlView) iter
						.next();
				this.dragStates.add(new ItemPair(selScreen, selScreen.getFrame()));
			}
		}
		this.applySelection().setUpdating(false);
	}

	@Override
	public void applyTransform(final double oldX1, final double oldY1,
			final double relativeX, final double relativeY,
			final double scaleX, final double scaleY) {
		synchronized (this.dragStates) {
			Iterator iter = this.dragStates.iterator();
			while (iter.hasNext()) {
				final ItemPair state = (ItemPair) iter
						.next();
				// New position = anchor + offset + (start − anchor) × scale, and the size is
				// multiplied by scale. For example, anchor 0.1, offset 0.05, start x 0.3 and scale
				// 2 give x 0.55, and width 0.1 becomes 0.2. Working from the stored starting
				// frames keeps repeated calls from compounding.
				state.model.getScreenControl().setBounds(oldX1
						+ relativeX + (state.item.x - oldX1) * scaleX,
						oldY1
								+ relativeY + (state.item.y - oldY1)
										* scaleY, state.item.width
								* scaleX, state.item.height * scaleY,
						true, this.keepAspect, this.keepAspect);
			}
		}
	}

	@Override
	public void beginChange() {
		// Clearing the snapshots here means a stale list from an earlier drag can never be
		// transformed.
		this.applySelection().setUpdating(true);
		synchronized (this.dragStates) {
			this.dragStates.clear();
		}
	}

	@Override
	public void endChange() {
		// Every control touched by the drag is committed before the snapshots are cleared, and the
		// edit is marked unsaved even if nothing moved.
		this.applySelection().setUpdating(true);
		Iterator iter = this.dragStates.iterator();
		while (iter.hasNext()) {
			final ItemPair state = (ItemPair) iter
					.next();
			state.model.getScreenControl().commitAllToNative(true);
		}
		synchronized (this.dragStates) {
			this.dragStates.clear();
		}
		EditState.getInstance().setUnsavedChanges(true);
	}

	@Override
	public void onMousePressed(final MouseEvent event) {
		if (SwingUtilities.isLeftMouseButton(event)) {
			final int mouseX = event.getX();
			final int mouseY = event.getY();
			final Screen curScreen = this.getModel().screen;
			if (curScreen != null) {
				// insert tool selected?
				ToolbarCommand insertItem = null;
				// The first selected mode-1 button is taken as the insert tool; a tool with a null
				// control type inserts nothing.
				for (ToolbarCommand tbc : ToolbarCommand.VALUES) {
					if (tbc.mode == 1
							&& this.toolbar.getButton(tbc).isSelected()) {
						insertItem = tbc;
						break;
					}
				}
				if (insertItem != null && insertItem.controlType != null) {
					final ScreenControl newScreenControl = this
							.findControl(curScreen
									.addControl(insertItem.controlType));
					if (newScreenControl != null) {
						// computed values
						double newPosX = (double) mouseX / this.getModel().getWidth();
						double newPosY = (double) mouseY / this.getModel().getHeight();
						if (this.applySelection().snapToGrid) {
							newPosX *= this.applySelection().gridSpacingX;
							newPosX = (int) newPosX;
							newPosX /= this.applySelection().gridSpacingX;
							newPosY *= this.applySelection().gridSpacingY;
							newPosY = (int) newPosY;
							newPosY /= this.applySelection().gridSpacingY;
						}
						// The default size is 0.2 by 0.15, snapped. If snapping shrinks it to
						// almost zero, it becomes one grid cell instead.
						double newDimX = this.applySelection().snapX(0.2);
						if (this.applySelection().snapToGrid
								&& newDimX < 1e-05) {
							newDimX = this.applySelection().getInverseSpacingX();
						}
						double newDimY = this.applySelection().snapY(0.15);
						if (this.applySelection().snapToGrid
								&& newDimY < 1e-05) {
							newDimY = this.applySelection().getInverseSpacingY();
						}
						// A control that would extend past the right or bottom edge is moved back
						// so it ends at the snapped 0.99 position.
						if (newPosX + newDimX > 1.0) {
							newPosX = this.applySelection().snapX(0.99) - newDimX;
						}
						if (newPosY + newDimY > 1.0) {
							newPosY = this.applySelection().snapY(0.99) - newDimY;
						}
						// fill in defaults
						newScreenControl.setValue(
								ScreenControl.Param.VISIBLE, true, false, false, false);
						newScreenControl
								.setValue(
										ScreenControl.Param.COLOR,
										this.toolbar.colorIcon.color,
										false, false, false);
						String newName = insertItem.nextName();
						newScreenControl.setValue(
								ScreenControl.Param.CAPTION, newName,
								false, false, false);
						newScreenControl.setValue(
								ScreenControl.Param.NAME, newName, false,
								false, false);
						newScreenControl.setBounds(newPosX, newPosY,
								newDimX, newDimY, true, false, false);
						newScreenControl.commitAllToNative(true);
						// The new control becomes the only selection, which in turn updates the
						// overlay and the inspector.
						this.applySelection().selectControlExclusive(
								newScreenControl);
						EditState.getInstance().setUnsavedChanges(true);
					}
					// Reached with null only when addControl or the ID lookup failed.
					if (newScreenControl == null) {
						DialogHelper.showError("An error occured adding a control.");
						return;
					}
				}
			}
		} else if (SwingUtilities.isRightMouseButton(event)) {
			this.showPopupMenu(event.getComponent(), event.getX(), event
					.getY());
		}
	}

	@Override
	public void onControlRightClicked(final ScreenControlView control,
			final int mouseX, final int mouseY) {
		this.showPopupMenu(control, mouseX, mouseY);
	}

	@Override
	public void placeComponent(final Component target, final int x,
			final int y) {
		this.showPopupMenu(target, x, y);
	}

	@Override
	public void insertComponent(final Component sender,
			final NormalizedPoint pt, final int keyMask) {
		// With bit 0x80 set in keyMask, the control under the point has its selection toggled.
		// Highlighted views are searched first and the others second, and the method returns after
		// the toggle.
		boolean considerSelection = (keyMask & 0x80) != 0;
		ScreenControlView disconnectedItem = null;
		if (considerSelection) {
			// first look for a highlighted control under the point
			ScreenPanel panel = this.applySelection();
			final int componentCount = panel.getComponentCount();
			for (int a = 0; a < componentCount; ++a) {
				final Component c = panel.getComponent(a);
				if (c instanceof ScreenControlView) {
					final ScreenControlView disconnectable = (ScreenControlView) c;
					final ScreenControlView connection = disconnectable;
					if (disconnectable.highlighted
							&& connection.containsPoint(pt)) {
						disconnectedItem = connection;
						break;
					}
				}
			}
			// then for one that is not highlighted
			if (disconnectedItem == null) {
				panel = this.applySelection();
				final int componentCount2 = panel.getComponentCount();
				for (int a2 = 0; a2 < componentCount2; ++a2) {
					final Component c2 = panel.getComponent(a2);
					if (c2 instanceof ScreenControlView) {
						final ScreenControlView disconnectable2 = (ScreenControlView) c2;
						final ScreenControlView connection2 = disconnectable2;
						if (!disconnectable2.highlighted && connection2.containsPoint(pt)) {
							disconnectedItem = connection2;
							break;
						}
					}
				}
			}
			if (disconnectedItem != null) {
				this.applySelection().setSelection(disconnectedItem,
						!disconnectedItem.highlighted, true);
				return;
			}
		}
		// With exactly one selected control, the search moves down by index, wrapping around, and
		// selects the first control whose half-open rectangle contains the point. For 5 controls
		// with the current one at index 1, it tests 2? no: it tests 0, 4, 3, 2 and then 1 last.
		if (this.applySelection().getSelectionCount() == 1) {
			ScreenControl currentControl = this.applySelection()
					.getSelectedControl();
			if (currentControl != null) {
				// select the next control below the current one that contains the point
				int controlCount = this.applySelection().screen
						.getControlCount();
				int nextIndex = currentControl.getIndex();
				for (int a3 = 0; a3 < controlCount; ++a3) {
					if (--nextIndex < 0) {
						nextIndex = controlCount - 1;
					}
					final ScreenControl testItem = this.applySelection().screen
							.getControl(nextIndex);
					final double tx = testItem.getX();
					final double ty = testItem.getY();
					if (pt.x >= tx && pt.x < tx + testItem.getWidth()
							&& pt.y >= ty
							&& pt.y < ty + testItem.getHeight()) {
						this.applySelection().selectControlExclusive(testItem);
						return;
					}
				}
			}
		}
	}

	@Override
	public void setModified(final boolean modified) {
		// The modified flag is passed straight through as the panel's snap-to-grid setting.
		this.applySelection().setSnapToGrid(modified);
	}

	@Override
	public void visit(final ScreenControl screen) {
		// Visiting a control makes it the only selection.
		this.applySelection().selectControlExclusive(screen);
	}

	/**
	 * Created on the first getPopupMenu call and then reused for every right-click.
	 */
	private JPopupMenu contextMenu;

	private JPopupMenu getPopupMenu() {
		if (this.contextMenu == null) {
			this.contextMenu = new JPopupMenu();
			this.contextMenu.add(new CutAction(this));
			this.contextMenu.add(new CopyAction(this));
			this.contextMenu.add(new PasteAction(this));
			this.contextMenu.add(new PastePropertiesAction(this));
			this.contextMenu.add(new DeleteAction2(this));
			this.contextMenu.addSeparator();
			this.contextMenu.add(new SelectAllAction(this));
			this.contextMenu.addSeparator();
			JMenu arrangeMenu = new JMenu("Arrange");
			this.contextMenu.add(arrangeMenu);
			arrangeMenu.add(new SendOneDownAction(this));
			arrangeMenu.add(new BringOneUpAction(this));
			arrangeMenu.add(new SendToBackAction(this));
			arrangeMenu.add(new BringToFrontAction(this));
			JMenu alignMenu = new JMenu("Align");
			this.contextMenu.add(alignMenu);
			alignMenu.add(new AlignPositionAction(this));
			alignMenu.add(new AlignSizeAction(this));
			this.contextMenu.addSeparator();
			this.contextMenu.add(new SelectBackgroundImageAction(this));
			this.contextMenu.add(new RemoveBackgroundImageAction(this));
			this.contextMenu.add(new PickColorAction(this));
			this.contextMenu.addSeparator();
			JMenu gridMenu = new JMenu("Grid Size");
			this.contextMenu.add(gridMenu);
			final ButtonGroup gridButtons = new ButtonGroup();
			// One radio item per grid pair in a ButtonGroup, so at most one is checked. Labels
			// come from the int X size, so index 2 reads "40 (default)".
			for (int a = 0; a < ScreenEditor.gridSizes.length; ++a) {
				String defaultHint = "";
				if (a == 2) {
					defaultHint = " (default)";
				}
				final ZoomAction action = new ZoomAction(this,
						ScreenEditor.gridSizes[a], gridScales[a], Integer
								.toString((int) ScreenEditor.gridSizes[a])
								+ defaultHint);
				final JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(
						action);
				gridMenu.add(menuItem);
				gridButtons.add(menuItem);
			}
		}
		return this.contextMenu;
	}

	private void showPopupMenu(final Component target, final int x,
			final int y) {
		// The invoker is set before showing so isUpdatesEnabled can tell where the menu was
		// opened. Enabled states are copied from each item's action, but only for direct children
		// of the menu, not for items inside the submenus.
		this.getPopupMenu().setInvoker(target);
		for (int a = 0, b = this.contextMenu.getComponentCount(); a < b; ++a) {
			final Component comp = this.contextMenu.getComponent(a);
			if (comp instanceof JMenuItem) {
				final JMenuItem miComp = (JMenuItem) comp;
				final Action link = miComp.getAction();
				if (link != null) {
					miComp.setEnabled(link.isEnabled());
				}
			}
		}
		this.getPopupMenu().show(target, x, y);
	}

	final void cutSelection() {
		// Cut copies first and then deletes without a confirmation prompt.
		this.copySelection();
		this.deleteSelected(false);
	}

	final void copySelection() {
		if (this.applySelection().getSelectionCount() > 0) {
			ClipboardTransferScreenControl.copyControls(this.applySelection().getSelection());
		}
	}

	final void pasteControls() {
		if (this.getSelectedScreen() != null) {
			// Pasted controls are appended to the end of the screen, so the last pasteCount
			// indices hold them. For example, with 7 controls after pasting 2, indices 5 and 6 are
			// selected.
			final int pasteCount = ClipboardTransferScreenControl.pasteControlsInto(this.getSelectedScreen());
			if (pasteCount > 0) {
				// succesfully pasted
				// select the pasted controls, which were appended at the end
				final ScreenControl[] pastedControls = new ScreenControl[pasteCount];
				final int firstIdx = this.getSelectedScreen().getControlCount() - pasteCount;
				for (int a = 0; a < pasteCount; ++a) {
					pastedControls[a] = this.getSelectedScreen().getControl(firstIdx + a);
				}
				this.applySelection().setControls(pastedControls);
				EditState.getInstance().setUnsavedChanges(true);
			}
		}
	}

	final void checkClipboard() {
		if (this.getSelectedScreen() != null) {
			// The unsaved flag is set only when applyFirstControl reports that it changed the
			// selected control.
			if (ClipboardTransferScreenControl.applyFirstControl(
					this.applySelection()
					.getSelectedControl())) {
				EditState.getInstance().setUnsavedChanges(true);
			}
		}
	}

	final void sendToBack() {
		final List selection = this.applySelection().getSelection();
		final Screen curScreen = this.getSelectedScreen();
		if (curScreen != null && selection.size() > 0) {
			// Selected controls are moved to indices 0, 1, 2 and so on in selection order. A
			// control already at the target index is skipped without advancing the target, and one
			// screen change event is fired at the end.
			int destIndex = 0;
			final Iterator iter = selection.iterator();
			while (iter.hasNext()) {
				final ScreenControlView selectedControl = (ScreenControlView) iter
						.next();
				final int srcIndex = selectedControl.getScreenControl()
						.getIndex();
				if (srcIndex != destIndex) {
					curScreen.moveControl(srcIndex, destIndex++, false);
					EditState.getInstance().setUnsavedChanges(true);
				}
			}
			curScreen.fireNativeScreenChange();
		}
	}

	final void sendBackward() {
		final List selection = this.applySelection().getSelection();
		final Screen curScreen = this.getSelectedScreen();
		final int numControls = selection.size();
		if (curScreen == null || numControls <= 0) {
			return;
		}
		final Iterator iter = selection.iterator();
		while (iter.hasNext()) {
			final ScreenControlView selectedControl = (ScreenControlView) iter
					.next();
			final ScreenControl source = selectedControl.getScreenControl();
			// find the next lower control that overlaps the source
			ScreenControl dest = null;
			if (source != null) {
				final int controlCount = this.applySelection().screen
						.getControlCount();
				// Searches downward with wraparound for the nearest overlapping control, so a
				// control at index 0 can find a match near the top. The last step of the search
				// reaches the source itself.
				int index = source.getIndex();
				for (int a = 0; a < controlCount; ++a) {
					if (--index < 0) {
						index = controlCount - 1;
					}
					final ScreenControl candidate = this.applySelection().screen
							.getControl(index);
					if (source.intersects(candidate)) {
						dest = candidate;
						break;
					}
				}
			}
			if (dest != null) {
				curScreen.moveControl(selectedControl.getScreenControl()
						.getIndex(), dest.getIndex(), true);
				EditState.getInstance().setUnsavedChanges(true);
			}
		}
	}

	final void bringToFront() {
		final List selection = this.applySelection().getSelection();
		final Screen curScreen = this.getSelectedScreen();
		if (curScreen != null && selection.size() > 0) {
			int dropCount = 0;
			// Each control that is not already last is moved to the last index.
			int destIndex = curScreen.getControlCount() - 1;
			final Iterator iter = selection.iterator();
			while (iter.hasNext()) {
				final ScreenControlView selectedControl = (ScreenControlView) iter
						.next();
				final int srcIndex = selectedControl.getScreenControl()
						.getIndex()
						- dropCount;
				if (srcIndex != destIndex) {
					curScreen.moveControl(srcIndex, destIndex, false);
					++dropCount;
					// Each control is moved to the last index, which shifts the later selected
					// controls down by one index, so dropCount corrects their stale index.
					EditState.getInstance().setUnsavedChanges(true);
				}
			}
			curScreen.fireNativeScreenChange();
		}
	}

	final void bringForward() {
		final List selection = this.applySelection().getSelection();
		final Screen curScreen = this.getSelectedScreen();
		final int numControls = selection.size();
		if (curScreen == null || numControls <= 0) {
			return;
		}
		final Iterator iter = selection.iterator();
		while (iter.hasNext()) {
			final ScreenControlView selectedControl = (ScreenControlView) iter
					.next();
			final ScreenControl source = selectedControl.getScreenControl();
			// find the next upper control that overlaps the source
			ScreenControl dest = null;
			if (source != null) {
				final int controlCount = this.applySelection().screen
						.getControlCount();
				// Mirrors sendBackward but searches upward with wraparound, so a top control can
				// find an overlapping control near the bottom.
				int index = source.getIndex();
				for (int a = 0; a < controlCount; ++a) {
					if (++index >= controlCount) {
						index = 0;
					}
					final ScreenControl candidate = this.applySelection().screen
							.getControl(index);
					if (source.intersects(candidate)) {
						dest = candidate;
						break;
					}
				}
			}
			if (dest != null) {
				curScreen.moveControl(selectedControl.getScreenControl()
						.getIndex(), dest.getIndex(), true);
				EditState.getInstance().setUnsavedChanges(true);
			}
		}
	}

	final boolean isUpdatesEnabled() {
		// True only when the popup was last opened over the overlay or a control view, not over
		// the empty panel.
		final Component comp = this.getPopupMenu().getInvoker();
		return comp == this.overlay || comp instanceof ScreenControlView;
	}
}
