/*
 * Edits the MIDI action of the selected translator and lets the user pick it from a live list of
 * captured MIDI messages. A type combo switches between a simple field editor and a raw text
 * editor, and edits reported to this panel go through execute, which writes the shown panel, the
 * description and, when stateChoice is true, the swallow flag to the translator. In the other
 * direction, refresh resets the fields and applyContent loads an existing action into them, both
 * with busyCount raised so listener callbacks skip the changes they cause. setCapturePanelVisible
 * shows or hides the capture list, its options popup and close button, and a static field lets
 * only one panel show its list at a time. Selecting a captured row writes it to the translator and
 * then reloads the editor from it.
 */
package unnamed;

import com.selrimex.mt.jni.TTransMidiAction;
import com.selrimex.mt.jni.TTransMidiAction.SimpleType;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Editor panel for MIDI actions, with a list of captured MIDI messages.
 */
public class MidiCapturePanel extends TransTypeAction implements PortSelectionListener, ActionListener,
		MouseListener, DocumentListener, ListSelectionListener, PopupMenuListener {

	/**
	 * Shared settings icon for the options button; if loading throws, the error is swallowed and
	 * the field stays null, giving a button without an icon.
	 */
	private static ImageIcon optionsIcon;

	static {
		try {
			optionsIcon = ImageLoader.loadIcon("/icons/icon_settings_13.png");
		} catch (Throwable t) {
		}
	}

	/**
	 * Package-visible so DescriptionCheckTask can tick it; created lazily by
	 * getDescriptionCheckBox.
	 */
	JCheckBox descriptionCheckBox;

	/**
	 * Type selector whose RawMIDI entry switches the editor to the raw panel, see isSimpleMode;
	 * package-visible for ActionRefreshTask.
	 */
	JComboBox typeCombo;

	private JTextField descriptionField;

	private RawMidiPanel rawPanel;

	private SimpleMidiActionPanel simplePanel;

	private JCheckBox swallowCheckBox;

	private MidiPortPanel actionPanel;

	private JCheckBox captureCheckBox;

	private JScrollPane scrollPane;

	private JList actionList;

	/**
	 * List model that holds the captured messages and the capturing flag; created lazily by
	 * getCapture and shared by the list and the scroll pane.
	 */
	private MidiCaptureListModel capture;

	private JButton closeButton;

	/**
	 * Resize grip under the capture list; it is shown and hidden together with the list.
	 */
	private SplitPaneGrip editorPanel;

	private JButton optionsButton;

	private JPopupMenu popupMenu;

	private JCheckBoxMenuItem rawCaptureItem;

	private JCheckBoxMenuItem timingMessagesItem;

	/** busy counter */
	volatile int busyCount;

	/**
	 * Alt modifier; with VK_C it forms the Alt-C toggle-capture key bound in buildContent.
	 */
	private static final int KEY_MASK_TOGGLE = KeyEvent.ALT_DOWN_MASK;
	/**
	 * Action-map names used by bindKey; each bound component maps a keystroke to one of these
	 * names.
	 */
	private static final String COMMAND_TOGGLE = "toggleCapture";
	private static final String COMMAND_SELECT = "select";
	private static final String COMMAND_SELECT_AND_CLOSE = "selectAndClose";
	private static final String COMMAND_CANCEL = "cancel";
	/**
	 * Panel whose capture list is currently shown, or null; it is changed only under the class
	 * lock in setCapturePanelVisible, so a second panel opening its list closes the first one.
	 */
	private static MidiCapturePanel activeCapturePanel = null;

	public MidiCapturePanel(final boolean stateChoice) {
		super(stateChoice);
		// Registers for port-choice callbacks, so choosing specific or default ports commits the
		// action through execute.
		getActionPanel().addListener(this);
	}

	@Override
	public final TTransType getTransType() {
		return TTransType.ttMidi;
	}

	@Override
	public final void buildContent() {

		this.setLayout(new ColumnLayout2(3, true, false));

		// first row with pulldown menu and option buttons
		final JPanel firstRow = PanelUtil.createSpacedPanel(3, true, false);
		// The first row is held at 21 pixels high while its width may grow without limit.
		firstRow.setPreferredSize(new Dimension(1, 21));
		firstRow.setMaximumSize(new Dimension(Integer.MAX_VALUE, 21));

		typeCombo = SimpleMidiActionPanel.buildComboBox(null, this, false, false, SimpleType.NoteOn,
				false, new DefaultComboBoxModel(SimpleType.VALUES));
		typeCombo.putClientProperty("BomeComboBox.selectBottom", Boolean.TRUE);
		typeCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
		typeCombo.setMinimumSize(new Dimension(40, 21));
		// Maximum width equals preferred width, so the combo does not stretch; the glue added next
		// takes the spare width and pushes the capture controls to the right.
		typeCombo.setMaximumSize(new Dimension(typeCombo.getPreferredSize().width, 21));
		firstRow.add(typeCombo, "variable");

		firstRow.add(Box.createHorizontalGlue(), "variable");

		firstRow.add(getCaptureCheckBox(), "variable");

		firstRow.add(getOptionsButton(), "variable");

		firstRow.add(getCloseButton(), "variable");

		this.add(firstRow);

		// capture panel
		this.add(getScrollPane());

		// resize grip under capture panel
		editorPanel = new SplitPaneGrip(this.getScrollPane(), AssociatePlacement.UNDER_ASSOCIATE, 5);
		// The grip stores its size under a preference key: the In variant when stateChoice is true
		// and the Out variant otherwise.
		if (stateChoice)
			editorPanel.setLayoutNode(PreferenceKeys.keyEditWindowTranslatorSizeMIDICaptureIn);
		else
			editorPanel.setLayoutNode(PreferenceKeys.keyEditWindowTranslatorSizeMIDICaptureOut);
		this.add(editorPanel);

		// simple editor
		simplePanel = new SimpleMidiActionPanel(this.isStateChoice(), owner);
		this.add(simplePanel);

		// raw edit field
		rawPanel = new RawMidiPanel(this.isStateChoice(), owner);
		this.add(rawPanel);

		// separator before the description
		this.add(new HorizontalSeparator());

		// description checkbox
		final JPanel descriptionPanel = PanelUtil.createPanel(new BorderLayout());
		descriptionPanel.add(getDescriptionCheckBox(), BorderLayout.WEST);
		descriptionPanel.add(getDescriptionField(), BorderLayout.CENTER);
		ComponentUtils.setHeight(descriptionPanel, 21);
		this.add(descriptionPanel);

		// The swallow option exists only when stateChoice is true; getSwallowCheckBox asserts
		// this.
		if (stateChoice)
			this.add(getSwallowCheckBox());

		// The capture controls start out visible only if this panel's capture model already
		// reports capturing.
		this.setCapturePanelVisible(this.getCapture().capturing);

		this.add(new HorizontalSeparator());

		this.add(this.getActionPanel());

		// refresh everything
		simplePanel.refreshFields();

		// register for capture events
		this.getCaptureCheckBox().addActionListener(this);

		// options popup
		this.getActionList().setComponentPopupMenu(getPopupMenu());
		// The list and the options button share one popup, whose items are synced with the
		// settings each time it opens.
		this.getOptionsButton().setComponentPopupMenu(getPopupMenu());

		{
			// One action instance serves Alt-C on each field listed below, so the shortcut works
			// from whichever of them has the focus.
			Action a = new ToggleCaptureAction(this);

			bindKey(this.getActionList(), KeyEvent.VK_C, KEY_MASK_TOGGLE, COMMAND_TOGGLE, a);
			bindKey(this.getDescriptionCheckBox(), KeyEvent.VK_C, KEY_MASK_TOGGLE, COMMAND_TOGGLE, a);
			bindKey(this.rawPanel.rawText, KeyEvent.VK_C, KEY_MASK_TOGGLE, COMMAND_TOGGLE, a);
			bindKey(this.getDescriptionField(), KeyEvent.VK_C, KEY_MASK_TOGGLE, COMMAND_TOGGLE, a);
			bindKey(this.getCaptureCheckBox(), KeyEvent.VK_C, KEY_MASK_TOGGLE, COMMAND_TOGGLE, a);
			if (stateChoice) {
				bindKey(this.getSwallowCheckBox(), KeyEvent.VK_C, KEY_MASK_TOGGLE, COMMAND_TOGGLE, a);
			}
		}

		// Space flips the capture checkbox through SelectCaptureAction; Enter applies the selected
		// message and closes the panel.
		bindKey(this.getActionList(), KeyEvent.VK_SPACE, 0, COMMAND_SELECT, new SelectCaptureAction(this));

		bindKey(this.getActionList(), KeyEvent.VK_ENTER, 0, COMMAND_SELECT_AND_CLOSE, new SelectAndCloseAction(
				this));

		{
			// Escape closes the capture panel from the list or from the raw text field.
			Action a = new CancelAction(this);

			bindKey(this.getActionList(), KeyEvent.VK_ESCAPE, 0, COMMAND_CANCEL, a);
			bindKey(this.rawPanel.rawText, KeyEvent.VK_ESCAPE, 0, COMMAND_CANCEL, a);
		}

		// register to update description
		this.getDescriptionCheckBox().addActionListener(this);
		this.getDescriptionField().getDocument().addDocumentListener(this);
		if (stateChoice) {
			this.getSwallowCheckBox().addActionListener(this);
		}
		// Selection changes in the capture list write the chosen message to the translator, see
		// valueChanged.
		this.getActionList().addListSelectionListener(this);

		// double click closes the capture panel
		this.getActionList().addMouseListener(this);

		// Close-button events are handled first in actionPerformed, before the busy check.
		closeButton.addActionListener(this);

		this.getOptionsButton().addActionListener(this);
	}

	/**
	 * Uses the component's default input map, which is the WHEN_FOCUSED map, so the key acts only
	 * while that component has the focus.
	 */
	private void bindKey(final JComponent component, final int keyCode, final int modifiers,
			final String commandName, final Action action) {
		component.getInputMap().put(KeyStroke.getKeyStroke(keyCode, modifiers), commandName);
		component.getActionMap().put(commandName, action);
	}

	/**
	 * Writes the captured message selected in the list into the current translator via applyMIDI,
	 * then refreshes the owner and marks unsaved changes. Nothing happens when no translator or no
	 * row is selected; any exception is logged and printed, not rethrown.
	 */
	final void applySelectedAction() {

		try {
			final TTransMidiAction ta = (TTransMidiAction) this.getActionList().getSelectedValue();

			final TranslatorSelection selection = TranslatorSelection.getInstance();
			if (selection.isTranslatorSelected()) {
				if (ta != null) {
					ta.applyMIDI(selection.presetIndex, selection.translatorIndex, isStateChoice());

					// inform the panels that the model has changed
					this.owner.refresh();
					EditState.getInstance().setUnsavedChanges(true);
				}
			}
		} catch (final Exception e) {
			Constants.logError(getClass(), "Capture MIDI: error selecting midi message: " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		// This check comes before the busyCount test, so closing works even during a programmatic
		// update.
		if (e.getSource() == closeButton) {
			// the close button stops capturing and hides the panel
			this.stopAndHideCapture2();
			return;
		}

		// Events fired while busyCount is above zero come from refresh or applyContent setting
		// fields, for example setSelectedItem on the combo, and are ignored so loaded values are
		// not committed back.
		if (busyCount != 0)
			return;

		// Each capture option is saved as a setting; if a capture is running, applyCaptureSettings
		// applies it at once.
		if (e.getSource() == rawCaptureItem) {
			MidiCaptureListModel cap = this.getCapture();
			boolean state = rawCaptureItem.isSelected();
			SettingsManager.getInstance().setBoolSetting(PreferenceKeys.keyCaptureRaw, Boolean.valueOf(state));
			if (cap.capturing)
				MidiCaptureListModel.applyCaptureSettings();
		}
		else if (e.getSource() == timingMessagesItem) {
			MidiCaptureListModel cap = this.getCapture();
			boolean state = timingMessagesItem.isSelected();
			SettingsManager.getInstance().setBoolSetting(PreferenceKeys.keyCaptureTimingMessages,
					Boolean.valueOf(state));
			if (cap.capturing)
				MidiCaptureListModel.applyCaptureSettings();
		}
		else if (e.getSource() == optionsButton) {
			// Opens the shared popup at offset (10, 10) inside the options button.
			this.getPopupMenu().show(optionsButton, 10, 10);
		}
		else if (e.getSource() == this.getCaptureCheckBox()) {
			// A checkbox click always shows the capture controls, then starts or stops capture to
			// match the tick.
			setCapturePanelVisible(true);
			syncCaptureState();
		}
		else if (e.getSource() == typeCombo) {
			// Commits with the new type now; the reload in ActionRefreshTask waits until the combo
			// has finished handling its event.
			this.execute();
			// refresh the shown action after the combo box event has been processed
			SwingUtilities.invokeLater(new ActionRefreshTask(this));
		}
		else {
			// Remaining sources, such as the description and swallow checkboxes, commit and then
			// refresh the simple fields.
			this.execute();
			this.simplePanel.refreshFields();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {

		// Only the final event of a selection gesture is handled.
		if (e.getValueIsAdjusting())
			return;

		// While the capture list is hidden, selection changes are ignored; while it is shown, the
		// chosen message is written to the translator and then read back into the editor.
		if (this.getScrollPane().isVisible()) {
			applySelectedAction();
			showSelectedAction();
		}
	}

	/**
	 * Any combo value other than RawMIDI, including null, counts as simple mode.
	 */
	private boolean isSimpleMode() {
		return typeCombo.getSelectedItem() != SimpleType.RawMIDI;
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		// Text changes made during refresh or applyContent are ignored. Example: typing a into an
		// empty field with the box unticked does not commit at once; it queues
		// DescriptionCheckTask, which ticks the box and then makes the single commit. With the box
		// already ticked, or with the field emptied, execute runs directly.
		if (busyCount == 0) {
			if (descriptionField.getText().length() > 0 && !descriptionCheckBox.isSelected()) {
				// select the description checkbox later
				SwingUtilities.invokeLater(new DescriptionCheckTask(this));
			}
			else {
				execute();
			}
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		changedUpdate(e);
	}

	/**
	 * Commits the editor to the selected translator. The raw panel reports whether anything
	 * changed, while in simple mode the owner's isHeaderEnabled result is used as the change flag.
	 * The description, and the swallow flag when stateChoice is true, are written every time, but
	 * the owner refresh and the unsaved flag follow only when there was a change. Nothing happens
	 * when updates are disabled or no translator is selected.
	 */
	@Override
	public final void execute() {
		// execute only if updates are enabled
		if (!EditState.getInstance().isUpdatesEnabled())
			return;

		final TranslatorSelection selection = TranslatorSelection.getInstance();
		if (selection.isTranslatorSelected()) {
			boolean change;
			if (!this.isSimpleMode()) {
				Constants.logInfo(getClass(), "CREATE ACTION MIDI commit(): RawMIDI ");
				change = this.rawPanel.commitAction();
			}
			else {
				Constants.logInfo(getClass(), "CREATE ACTION MIDI commit(): SimpleMIDI ");
				this.simplePanel.commitAction((SimpleType) this.typeCombo.getSelectedItem());
				change = this.owner.isHeaderEnabled();
			}
			TTransMidiAction.setDescription(selection.presetIndex, selection.translatorIndex,
					this.stateChoice, this.getDescriptionText());

			if (this.stateChoice)
				TranslatorJNI.setTranslatorSwallow(selection.presetIndex, selection.translatorIndex,
						this.getSwallowCheckBox().isSelected());

			if (change) {
				// inform the panels that the model has changed
				this.owner.refresh();
				EditState.getInstance().setUnsavedChanges(true);
			}
		}

	}

	@Override
	public final void refresh() {
		// Resets the editor to an empty action while busyCount suppresses listener commits; the
		// finally block restores the count even if a step throws.
		this.busyCount++;
		try {
			Constants.logDebug(getClass(), "reset()");

			// An empty combo falls back to NoteOn before the mode is derived from it.
			if (this.typeCombo.getSelectedItem() == null) {
				this.typeCombo.setSelectedItem(SimpleType.NoteOn);
			}
			this.rawPanel.setVisible(!isSimpleMode());
			this.rawPanel.rawText.setText("");
			this.rawPanel.parsedLabel.setText("");
			this.simplePanel.setVisible(isSimpleMode());

			this.getDescriptionCheckBox().setSelected(false);
			this.getDescriptionField().setText("");

			// The simple panel is given no action, which clears its fields for the chosen type.
			if (this.isSimpleMode())
				this.simplePanel.showAction(null, (SimpleType) typeCombo.getSelectedItem());

			this.simplePanel.refreshFields();

			// Unticking before the hide and the sync makes the capture model stop if it was
			// running.
			this.getCaptureCheckBox().setSelected(false);
			setCapturePanelVisible(false);
			syncCaptureState();

			final TranslatorSelection selection = TranslatorSelection.getInstance();
			this.getActionPanel().selectAction(selection.presetIndex, selection.translatorIndex, 0);
		}
		finally {
			this.busyCount--;
		}
	}

	@Override
	public final void onClose() {
		Constants.logDebug(getClass(), "deactivate()");

		final MidiPortPanel panel = this.getActionPanel();
		// For action or preset scope, passes -1 indexes to the table model and sets the toggle
		// back to default ports; any other scope leaves the buttons unchanged before they are
		// updated.
		if (panel.table.getScope() == AliasScope.ACTION) {
			panel.table.model.selectAction(-1, -1, -1);
			panel.specificPortsButton.setSelected(false);
			panel.defaultPortsButton.setSelected(true);
		}
		else if (panel.table.getScope() == AliasScope.PRESET) {
			panel.table.model.selectPreset(-1, false);
			panel.specificPortsButton.setSelected(false);
			panel.defaultPortsButton.setSelected(true);
		}
		panel.updateButtons();
		panel.updateEnabled();
	}

	/**
	 * Reads the selected translator's MIDI action back from the JNI side and loads it with
	 * applyContent. It is skipped when either index is negative, and a read failure is reported
	 * through MidiTranslator.showError.
	 */
	protected final void showSelectedAction() {

		// get selected action item
		final TranslatorSelection selection = TranslatorSelection.getInstance();
		if ((selection.presetIndex >= 0) && (selection.translatorIndex >= 0)) {

			try {
				this.applyContent(new TTransMidiAction(selection.presetIndex, selection.translatorIndex,
						this.isStateChoice()));
			}
			catch (final Exception e) {
				MidiTranslator.showError("display action", "", e);
			}
		}

	}

	@Override
	public final void applyContent(final Object content) {
		// Anything other than a TTransMidiAction, including null, is ignored.
		if (!(content instanceof TTransMidiAction))
			return;

		// Raised for the whole load, so field updates such as the combo change below do not call
		// execute.
		this.busyCount++;

		try {
			// get selected action item
			final TTransMidiAction ta = (TTransMidiAction) content;

			SimpleType type = ta.getSimpleType();
			if (type != this.typeCombo.getSelectedItem()) {
				this.typeCombo.setSelectedItem(type);
			}
			boolean isSimpleType = type != SimpleType.RawMIDI;
			{
				// check whether the panel that gets hidden has the focus
				boolean hadFocus;
				// If the panel about to be hidden holds the focus, the focus is parked on the
				// combo while the panels swap, then moved to the first focusable field of the
				// panel now shown, so it is not left in a hidden component.
				if (!isSimpleType && this.simplePanel.isVisible())
					hadFocus = ComponentUtils.isFocusInside(this.simplePanel);
				else if (isSimpleType && this.rawPanel.isVisible())
					hadFocus = ComponentUtils.isFocusInside(this.rawPanel);
				else
					hadFocus = false;
				if (hadFocus)
					this.typeCombo.requestFocusInWindow();

				this.simplePanel.setVisible(isSimpleType);
				this.rawPanel.setVisible(!isSimpleType);

				if (hadFocus)
					ComponentUtils.requestFirstFocus(isSimpleType ? this.simplePanel : this.rawPanel);
			}

			if (isSimpleType) {
				this.simplePanel.showAction(ta, type);
			}
			else {
				RawMidiPanel panel = this.rawPanel;
				String raw = ta.getRawMIDIString();
				// Replaces the raw text while keeping the caret position, then reparses it for the
				// label.
				ComponentUtils.setTextPreservingCaret(panel.rawText, raw);
				panel.refreshParsed();

				// A non-empty warning from the raw-MIDI check goes into the header; a null or
				// empty result leaves the header unchanged.
				String warning = TTransMidiAction.checkRawMIDIAction(panel.isInput, raw);
				if (warning != null && !warning.equals("")) {
					panel.callback.setHeaderText(warning);
				}
			}

			// set comment
			String desc = ta.getDescription();
			// The checkbox is ticked only for a non-empty description; otherwise the field is
			// emptied.
			boolean checked = (desc != null && !desc.equals(""));
			this.getDescriptionCheckBox().setSelected(checked);
			ComponentUtils.setTextPreservingCaret(this.getDescriptionField(), checked ? desc : "");

			this.simplePanel.refreshFields();

			final TranslatorSelection selection = TranslatorSelection.getInstance();
			// The swallow state is read only when stateChoice is true, the only case in which the
			// checkbox exists.
			if (this.stateChoice) {
				final boolean swallow = TranslatorJNI.getSwallow(selection.presetIndex,
						selection.translatorIndex);
				this.getSwallowCheckBox().setSelected(swallow);
			}

			this.getActionPanel().selectAction(selection.presetIndex, selection.translatorIndex, 0);

			// Clearing the selection lets the same captured row be picked again and still produce
			// a selection change. If a row was selected, the clearing re-enters valueChanged,
			// where the null selection applies nothing and the action is reloaded once more.
			if (this.getScrollPane().isVisible())
				this.getActionList().clearSelection();

		}
		finally {
			this.busyCount--;
		}
	}

	/**
	 * Returns an empty string when the checkbox is off, so unticking clears the stored description
	 * on the next commit while the field keeps its text.
	 */
	private String getDescriptionText() {
		if (this.getDescriptionCheckBox().isSelected()) {
			return this.getDescriptionField().getText();
		}
		return "";
	}

	private boolean isCapturing() {
		return this.getCapture().capturing;
	}

	/**
	 * Shows or hides the close button, options button, capture list and grip. The static
	 * bookkeeping, the focus moves and the relayout happen only when visibility actually changes.
	 */
	private void setCapturePanelVisible(boolean visible) {

		boolean change = this.getScrollPane().isVisible() != visible;

		Constants.logDebug(getClass(), "isIncoming=" + this.isStateChoice() + ": showCapturePanel(" + visible
				+ ") + changed=" + change);

		boolean nameFocus = false;
		if (change) {
			// Under the class lock, showing this list first stops and hides any other panel's
			// list, so at most one panel is registered as active.
			synchronized (MidiCapturePanel.class) {
				if (visible) {
					// there can be only one
					if (activeCapturePanel != null && activeCapturePanel != this)
						activeCapturePanel.stopAndHideCapture2();
					activeCapturePanel = this;
				}
				else if (activeCapturePanel == this) {
					// nameFocus marks that this panel was the active one and is now being hidden;
					// only then is capture stopped and the model closed below.
					nameFocus = true;
					activeCapturePanel = null;
				}
			}
		}

		// move the focus away from the capture controls before hiding them
		if (!visible && change && (this.closeButton.hasFocus() || this.getActionList().hasFocus()
				|| this.getCaptureCheckBox().hasFocus())) {
			if (!this.isSimpleMode()) {
				this.rawPanel.rawText.requestFocusInWindow();
			}
			else {
				this.typeCombo.requestFocusInWindow();
			}
		}

		// show or hide the capture controls
		this.getCloseButton().setVisible(visible);
		this.getScrollPane().setVisible(visible);
		this.getOptionsButton().setVisible(visible);
		editorPanel.setVisible(visible);

		// handle when panel hidden while capture still active
		if (!visible) {
			// When hiding, a ticked checkbox is always unticked, but capture is stopped here only
			// for the active panel.
			if (this.getCaptureCheckBox().isSelected()) {
				this.getCaptureCheckBox().setSelected(false);
				if (nameFocus) {
					this.syncCaptureState();
				}
			}
			if (nameFocus)
				this.getCapture().close();
		}

		// The containing hierarchy is revalidated only when visibility changed.
		if (change)
			ComponentUtils.validateAncestors(this, 4);

		// The newly shown list takes the focus, so its Space, Enter and Escape bindings work at
		// once.
		if (visible && change)
			this.getActionList().requestFocusInWindow();
	}

	/**
	 * Hides the capture controls, then stops capture. The explicit untick and sync also cover a
	 * panel that was not the active one, for which setCapturePanelVisible does not stop capture.
	 */
	public final void stopAndHideCapture2() {
		Constants.logDebug(getClass(), "isIncoming=" + this.isStateChoice() + ": stopAndHideCapture()");

		this.setCapturePanelVisible(false);

		this.getCaptureCheckBox().setSelected(false);
		this.syncCaptureState();
	}

	/**
	 * Stops capture when it is running and leaves the list visible; otherwise ticks the box,
	 * starts capture and then shows the list.
	 */
	public final void toggleCapture() {
		if (this.isCapturing()) {
			Constants.logDebug(getClass(), "isIncoming=" + this.isStateChoice() + ": stopCapture()");
			this.getCaptureCheckBox().setSelected(false);
			this.syncCaptureState();
		}
		else {
			Constants.logDebug(getClass(), "isIncoming=" + this.isStateChoice() + ": startCapture()");
			this.getCaptureCheckBox().setSelected(true);
			this.syncCaptureState();
			setCapturePanelVisible(true);
		}
	}

	/**
	 * Brings the capture model in line with the checkbox: it starts when the box is ticked and
	 * capture is idle, stops when the box is unticked and capture is running, and does nothing
	 * when both agree, so repeated calls are harmless.
	 */
	final void syncCaptureState() {

		if (this.isCapturing() != this.getCaptureCheckBox().isSelected()) {
			if (this.getCaptureCheckBox().isSelected()) {
				Constants.logDebug(getClass(), "isIncoming=" + this.isStateChoice() + ": starting capture");
				this.getCapture().startCapture();
			}
			else {
				Constants.logDebug(getClass(), "isIncoming=" + this.isStateChoice() + ": stopping capture");
				this.getCapture().stopCapture();
			}
		}
	}

	private JTextField getDescriptionField() {
		if (descriptionField == null) {
			descriptionField = new JTextField();
			descriptionField.setText("");
		}
		return descriptionField;
	}

	private JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new CrossButton();
			ComponentUtils.setFixedSize(closeButton, 21, 21);
			closeButton.setToolTipText("close the capture panel | ESC");
		}
		return closeButton;
	}

	final JCheckBox getCaptureCheckBox() {
		if (captureCheckBox == null) {
			captureCheckBox = new JCheckBox();
			captureCheckBox.setText("Capture MIDI");
			captureCheckBox.setToolTipText("capture MIDI messages | Alt-C");
			captureCheckBox.setMinimumSize(new Dimension(40, 21));
			captureCheckBox.setMaximumSize(new Dimension(captureCheckBox.getPreferredSize().width, 21));
		}
		return captureCheckBox;
	}

	private JButton getOptionsButton() {
		if (optionsButton == null) {
			optionsButton = new JButton(optionsIcon);
			optionsButton.setToolTipText("Capture Options");
			ComponentUtils.setFixedSize(optionsButton, 21, 21);
		}
		return optionsButton;
	}

	/**
	 * Each option item reports to actionPerformed, which tells the two items apart by their
	 * source.
	 */
	private JCheckBoxMenuItem createMenuItem(final String text) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(text);
		item.addActionListener(this);
		return item;
	}

	/**
	 * The menu is built once, and the two item fields are assigned here, so they stay null until
	 * the menu is first requested.
	 */
	private JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			this.popupMenu.add(rawCaptureItem = createMenuItem("Raw Capture"));
			this.popupMenu.add(timingMessagesItem = createMenuItem("Capture Timing Messages"));
			popupMenu.addPopupMenuListener(this);
		}
		return popupMenu;
	}

	private JCheckBox getDescriptionCheckBox() {
		if (descriptionCheckBox == null) {
			descriptionCheckBox = new JCheckBox();
			descriptionCheckBox.setText("Description (optional): ");
		}
		return descriptionCheckBox;
	}

	/**
	 * Creating the scroll pane also creates the list and the capture model through the lazy
	 * getters, and hands the pane to the model for viewport updates.
	 */
	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane(this.getActionList());
			scrollPane.setPreferredSize(new Dimension(20, 100));
			// connect list to scrollpane for updating the viewport
			this.getCapture().scrollPane = this.scrollPane;
		}
		return scrollPane;
	}

	private JList getActionList() {
		if (this.actionList == null) {
			this.actionList = new JList(this.getCapture());
		}
		return this.actionList;
	}

	private MidiCaptureListModel getCapture() {
		if (this.capture == null) {
			this.capture = new MidiCaptureListModel(this.isStateChoice());
		}
		return this.capture;
	}

	/**
	 * Valid only when stateChoice is true; with assertions enabled, any other call fails.
	 */
	private JCheckBox getSwallowCheckBox() {
		assert this.stateChoice;

		if ((this.swallowCheckBox == null)) {
			this.swallowCheckBox = new JCheckBox();
			this.swallowCheckBox.setText("Swallow MIDI message, do not pass on to routed ports");
			// The getter called here finds the field already set and returns it, so there is no
			// further recursion.
			PanelUtil.setFixedHeight(this.getSwallowCheckBox(), 21);
		}
		return this.swallowCheckBox;
	}

	/**
	 * Created on first use, which includes the constructor, with action scope; it stores its
	 * header size under the In or Out preference key depending on stateChoice.
	 */
	public final MidiPortPanel getActionPanel() {
		if (this.actionPanel == null) {
			this.actionPanel = new MidiPortPanel(this.stateChoice, AliasScope.ACTION);
			this.actionPanel.setHeaderSource(this.stateChoice ? PreferenceKeys.keyEditWindowTranslatorSizeMIDIIn
					: PreferenceKeys.keyEditWindowTranslatorSizeMIDIOut);
		}
		return this.actionPanel;
	}

	// implementation of PortSelectionListener

	@Override
	public final void onSpecificPortsChosen() {
		this.execute();
	}

	@Override
	public final void onDefaultPortsChosen() {
		this.execute();
	}

	// implementation of PopupMenuListener

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// sync the menu items with the current settings
		this.rawCaptureItem.setSelected(MidiCaptureListModel.isCaptureRawEnabled());
		this.timingMessagesItem.setSelected(MidiCaptureListModel.isCaptureTimingEnabled());
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	// implementation of MouseListener

	@Override
	public void mouseClicked(MouseEvent event) {
		// A double click in the list closes the capture panel; the selection change from the
		// clicks has already been handled by valueChanged.
		if (event.getClickCount() == 2) {
			this.stopAndHideCapture2();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

}
