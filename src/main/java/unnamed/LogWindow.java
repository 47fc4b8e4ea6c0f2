/*
 * Log window that collects translation, rule, MIDI and message events into a shared text document
 * through a LogController. Check boxes in the filter panel decide which event dispatcher lists the
 * window joins, and applyLogFlags re-syncs those registrations whenever the logger starts or stops
 * or a box toggles. Each append method formats one line and hands it to the model. Right-click and
 * double-click parse the line under the mouse back into a LogLocation, used to jump to the
 * matching translator.
 */
package unnamed;

import com.selrimex.mt.jni.GUIEvents;
import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.LineHighlightTextArea;
import com.selrimex.mt.swing.lookAndFeel.UpdatingComboboxUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.Element;

/**
 * Acts as the sink for each event kind it subscribes to and as the listener for its own buttons,
 * check boxes, menu items and text-area mouse events.
 */
public
final
class LogWindow extends BaseFrame
	implements MessageSink, InboundSink, OutboundSink, RuleSink, StringEventListener, ValueListener,
		ActionListener, ItemListener, MouseListener, PopupMenuListener
{
	private JScrollPane scrollPane;
	private UndoTextArea textArea;
	private JMenuItem scrollLockItem;
	private JButton clearButton;
	private JButton dumpVarsButton;
	/**
	 * Created lazily by getModel and shared by the text area, the filter history and every append
	 * method.
	 */
	private LogController model;
	/**
	 * Set by startLogging and cleared by stopLogging; applyLogFlags reads it to decide whether any
	 * subscription stays active.
	 */
	private boolean loggerStarted;
	private JCheckBox inCheckBox;
	private JCheckBox outCheckBox;
	private JCheckBox rulesCheckBox;
	private JCheckBox midiInCheckBox;
	private JCheckBox midiOutCheckBox;
	private JCheckBox timestampCheckBox;
	/*package*/ JComboBox filterComboBox;
	/**
	 * log location of right-click
	 */
	private LogLocation target = null;
	/**
	 * Menu item shown or hidden on each popup, depending on whether the clicked line parses to a
	 * location.
	 */
	private JMenuItem gotoItem;


	public LogWindow() {
		super("Log Window");
	}


	/**
	 * Closing or stopping the window drops all event subscriptions through stopLogging.
	 */
	@Override
	protected
	final
	void onStop() {
		stopLogging();
	}


	@Override
	protected
	final
	void onStart() {
		startLogging();
	}


	/**
	 * Built once; later calls return the same scroll pane.
	 */
	@Override 
	protected
	final
	JComponent createContent() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane(getTextArea());
		}

		return scrollPane;
	}


	@Override
	protected
	final
	void loadSettings() {
		// Bounds load first, then check box states are restored from settings. Each setSelected
		// that changes a box fires itemStateChanged, which re-runs applyLogFlags.
		loadBounds(PreferenceKeys.keyLogWindowLeft, PreferenceKeys.keyLogWindowTop,
				PreferenceKeys.keyLogWindowWidth, PreferenceKeys.keyLogWindowHeight,
				PreferenceKeys.keyLogWindowDialog);
		ensureCreated();
		inCheckBox.setSelected(
				SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyLogWindowLogIn));
		outCheckBox.setSelected(
				SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyLogWindowLogOut));
		rulesCheckBox.setSelected(
				SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyLogWindowLogRules));
		midiInCheckBox.setSelected(
				SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyLogWindowLogMidiIn));
		midiOutCheckBox.setSelected(
				SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyLogWindowLogMidiOut));
		timestampCheckBox.setSelected(
				SettingsManager.getInstance().getBoolSetting(PreferenceKeys.keyLogWindowTimestamps));
	}


	@Override
	protected
	final
	void saveSettings() {
		saveBounds(PreferenceKeys.keyLogWindowLeft, PreferenceKeys.keyLogWindowTop,
				PreferenceKeys.keyLogWindowWidth, PreferenceKeys.keyLogWindowHeight,
				PreferenceKeys.keyLogWindowDialog);
		// The logger state is always saved, but check box states only once the filter panel has
		// been built and the boxes exist.
		SettingsManager.getInstance().setBoolSetting(PreferenceKeys.keyLogWindowLoggerStarted,
				Boolean.valueOf(loggerStarted));

		if (inCheckBox != null) {
			SettingsManager.getInstance().setBoolSetting(PreferenceKeys.keyLogWindowLogIn,
					Boolean.valueOf(inCheckBox.isSelected()));
			SettingsManager.getInstance().setBoolSetting(PreferenceKeys.keyLogWindowLogOut,
					Boolean.valueOf(outCheckBox.isSelected()));
			SettingsManager.getInstance().setBoolSetting(PreferenceKeys.keyLogWindowLogRules,
					Boolean.valueOf(rulesCheckBox.isSelected()));
			SettingsManager.getInstance().setBoolSetting(PreferenceKeys.keyLogWindowLogMidiIn,
					Boolean.valueOf(midiInCheckBox.isSelected()));
			SettingsManager.getInstance().setBoolSetting(PreferenceKeys.keyLogWindowLogMidiOut,
					Boolean.valueOf(midiOutCheckBox.isSelected()));
			SettingsManager.getInstance().setBoolSetting(PreferenceKeys.keyLogWindowTimestamps,
					Boolean.valueOf(timestampCheckBox.isSelected()));
		}
	}


	/**
	 * Each dispatcher list gets added to or removed from on every call, so the call can repeat
	 * without piling up duplicate subscriptions in either state. The string-int list depends only
	 * on loggerStarted; every other list also needs its check box selected.
	 */
	private
	void applyLogFlags() {
		ensureCreated();

		if (loggerStarted) {
			EventDispatcher.getInstance().addListener(
					EventDispatcher.getInstance().stringIntListeners, LogWindow.this);
		}
		else {
			EventDispatcher.getInstance().removeListener(
					EventDispatcher.getInstance().stringIntListeners, LogWindow.this);
		}

		if (loggerStarted && inCheckBox.isSelected()) {
			EventDispatcher.getInstance().addListener(
					EventDispatcher.getInstance().translationIncomingListeners, LogWindow.this);
		}
		else {
			EventDispatcher.getInstance().removeListener(
					EventDispatcher.getInstance().translationIncomingListeners, LogWindow.this);
		}

		if (loggerStarted && outCheckBox.isSelected()) {
			EventDispatcher.getInstance().addListener(
					EventDispatcher.getInstance().translationOutgoingListeners, LogWindow.this);
		}
		else {
			EventDispatcher.getInstance().removeListener(
					EventDispatcher.getInstance().translationOutgoingListeners, LogWindow.this);
		}

		if (loggerStarted && rulesCheckBox.isSelected()) {
			EventDispatcher.getInstance().addListener(
					EventDispatcher.getInstance().rawEventListeners, LogWindow.this);
		}
		else {
			EventDispatcher.getInstance().removeListener(
					EventDispatcher.getInstance().rawEventListeners, LogWindow.this);
		}

		if (loggerStarted && midiInCheckBox.isSelected()) {
			EventDispatcher.getInstance().addListener(
					EventDispatcher.getInstance().stringListeners, LogWindow.this);
		}
		else {
			EventDispatcher.getInstance().removeListener(
					EventDispatcher.getInstance().stringListeners, LogWindow.this);
		}

		if (loggerStarted && midiOutCheckBox.isSelected()) {
			EventDispatcher.getInstance().addListener(
					EventDispatcher.getInstance().errorListeners, LogWindow.this);
		}
		else {
			EventDispatcher.getInstance().removeListener(
					EventDispatcher.getInstance().errorListeners, LogWindow.this);
		}

		// Timestamps and numbering exclude each other: a selected Timestamped box turns model
		// numbering off and turns timestamps on in the native layer.
		getModel().numbered = !timestampCheckBox.isSelected();
		GUIEvents.setLogTimeStamps(timestampCheckBox.isSelected());
	}


	/**
	 * Repeated calls while already running do nothing, so the info message and history binding
	 * happen once per start.
	 */
	public
	final
	void startLogging() {
		if (!loggerStarted) {
			Constants.logDebug(getClass(), "Starting logger");
			DialogHelper.getInstance().showMessage(DialogKind.logInfo, null);
			loggerStarted = true;
			applyLogFlags();
			// Called only for its side effect, making sure the text area exists and is linked to
			// the model before lines arrive.
			getTextArea();

			getModel().bindHistoryKey(PreferenceKeys.keyLogWindowFilterMRU);
		}
	}


	/**
	 * Unlike startLogging there is no guard, so it always re-runs applyLogFlags, which removes
	 * every subscription.
	 */
	public
	final
	void stopLogging() {
		Constants.logDebug(getClass(), "Stopping logger");
		loggerStarted = false;
		applyLogFlags();
	}


	/**
	 * Created on first use. The area shares the model's document, and the model receives a
	 * reference to it, so appended lines appear here.
	 */
	public
	final
	JTextArea getTextArea() {
		if (textArea == null) {
			LogController m = getModel();
			textArea = new LineHighlightTextArea(m.textDocument, false);
			LogController m1 = getModel();
			m1.editor = textArea;
			textArea.setEditable(false);
			// Null traversal keys make the area inherit the default focus keys, so Tab moves focus
			// away instead of being used in the read-only text.
			textArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
			textArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
			textArea.setComponentPopupMenu(createPopupMenu());
			textArea.addMouseListener(this);

			textArea.setFont(new Font("Courier", Font.PLAIN, 12));
		}

		return textArea;
	}


	/**
	 * Lazy creation lets any caller, including the append callbacks, use the model before the
	 * window content has been built.
	 */
	private
	LogController getModel() {
		if (model == null) {
			model = new LogController(true);
		}

		return model;
	}


	@Override
	protected
	final
	JComponent createButtonPanel() {
		// Trailing alignment puts the buttons on the right edge of the panel.
		JPanel result = new JPanel();

		FlowLayout leftLayout = new FlowLayout();
		leftLayout.setAlignment(FlowLayout.TRAILING);
		result.setLayout(leftLayout);

		clearButton = new JButton("Clear");
		clearButton.addActionListener(this);
		result.add(clearButton);

		dumpVarsButton = new JButton("Dump Vars");
		dumpVarsButton.setToolTipText("Show the values of all global variables which are" +
				" not 0.");
		dumpVarsButton.addActionListener(this);
		result.add(dumpVarsButton);

		result.add(clearButton);

		return result;
	}


	/**
	 * Each box reports to itemStateChanged, so any toggle re-applies the log flags at once.
	 */
	private
	JCheckBox addCheckBox(String s, boolean isSelected, JPanel panel) {

		JCheckBox result = new JCheckBox(s, isSelected);
		result.addItemListener(this);
		result.setBackground(panel.getBackground());
		panel.add(result);
		return result;
	}


	@Override
	protected
	final
	JComponent createFilterPanel() {
		JPanel leftButtonPanel = new JPanel();
		ThemeUtil.applyBackground("Panel.background.darker", leftButtonPanel);

		leftButtonPanel.setLayout(new BoxLayout(leftButtonPanel, BoxLayout.X_AXIS));

		// Initial states here are defaults; loadSettings later overwrites them from saved
		// preferences.
		inCheckBox = addCheckBox("Incoming", true, leftButtonPanel);
		rulesCheckBox = addCheckBox("Rules", false, leftButtonPanel);
		outCheckBox = addCheckBox("Outgoing", true, leftButtonPanel);
		midiInCheckBox = addCheckBox("MIDI IN", false, leftButtonPanel);
		midiOutCheckBox = addCheckBox("MIDI OUT", false, leftButtonPanel);
		timestampCheckBox = addCheckBox("Timestamped", false, leftButtonPanel);

		leftButtonPanel.add(Box.createHorizontalGlue());

		LogController m = getModel();
		// The history model lives in the shared controller and is kept if it already exists,
		// starting with an empty selection so the filter shows blank.
		if (m.historyModel == null) {
			m.historyModel = new DefaultComboBoxModel<>();
			m.historyModel.setSelectedItem("");
		}
		filterComboBox = new JComboBox<>(m.historyModel);
		filterComboBox.setEditable(true);
		filterComboBox.setUI(new UpdatingComboboxUI());
		filterComboBox.setMaximumRowCount(20);
		filterComboBox.setPreferredSize(new Dimension(200, 21));
		filterComboBox.setMaximumSize(new Dimension(300, 21));

		// Confirming an entry in the filter fires actionPerformed, which adds the text to the
		// history.
		filterComboBox.addActionListener(this);
		Component editorComponent = filterComboBox.getEditor().getEditorComponent();
		if (editorComponent != null) {
			editorComponent.addKeyListener(new FilterKeyAdapter(this));
		}

		// The prompt label and clear button both attach to the editor's text component and follow
		// its document for visibility.
		PromptLabel.install(filterComboBox, "quick filter");
		ClearButton.install(filterComboBox);

		leftButtonPanel.add(filterComboBox);
		leftButtonPanel.setMinimumSize(new Dimension(30, 1));

		return leftButtonPanel;
	}


	/**
	 * Menu actions are told apart by their command string in actionPerformed.
	 */
	private
	JMenuItem createMenuItem(String text, String cmd) {
		JMenuItem result = new JMenuItem(text);
		result.setActionCommand(cmd);
		result.addActionListener(this);
		return result;
	}


	private
	JPopupMenu createPopupMenu() {
		JPopupMenu result = new JPopupMenu();
		gotoItem = createMenuItem("Go to Translator", "gotoTranslator");
		result.add(gotoItem);
		result.add(createMenuItem("Select All", "selectAll"));
		result.add(createMenuItem("Copy", "copy"));
		result.add(createMenuItem("Copy All", "copyAll"));
		result.add(createMenuItem("Clear", "clear"));
		// A check box item, so popupMenuWillBecomeVisible can show the current scroll-lock state
		// before each display.
		scrollLockItem = new JCheckBoxMenuItem("Scroll Lock");
		scrollLockItem.setActionCommand("scrollLock");
		scrollLockItem.addActionListener(this);
		result.add(scrollLockItem);
		result.addPopupMenuListener(this);
		return result;
	}


	/**
	 * Prefix for numbered lines; index 5 gives "5 - ".
	 */
	private
	static
	final
	String formatIndex(int index) {
		return Integer.toString(index) + " - ";
	}


	@Override
	public	final
	void appendMessage(String text, int index) {
		// An index of zero or less means no number, so the text goes in unprefixed.
		if (index > 0) {
			getModel().appendLine(formatIndex(index) + text);
		}
		else {
			getModel().appendLine(text);
		}
	}


	@Override
	public	final
	void appendIncoming(String s, TTransType type, int scrNr, int ctrlNr, int index) {
		// With scrNr 2, ctrlNr 341 and index 7 this appends "7 - IN   2.341  text"; parseLocation
		// relies on this digits-dot-digits layout.
		String formated = "IN   " + scrNr + '.' + ctrlNr + "  " + s;
		if (index > 0) {
			getModel().appendLine(formatIndex(index) + formated);
		}
		else {
			getModel().appendLine(formated);
		}
	}


	@Override
	public	final
	void appendOutgoing(String s, TTransType type, int scrNr, int ctrlNr, int index) {
		String formated = "OUT  " + scrNr + '.' + ctrlNr + "  " + s;
		if (index > 0) {
			getModel().appendLine(formatIndex(index) + formated);
		}
		else {
			getModel().appendLine(formated);
		}
	}


	@Override
	public	final
	void appendRule(String s, int scrNr, int ctrlNr, int ruleIndex, int index) {
		String formatted;
		if (ruleIndex >= 0) {
			// The stored rule index counts from zero but is shown from one, so ruleIndex 51 prints
			// ":52"; parseLocation subtracts one when reading it back.
			formatted ="RULE " + scrNr + '.' + ctrlNr + ':' + (1 + ruleIndex) + ' ' + s;
		}
		else {
			formatted ="RULE " + scrNr + '.' + ctrlNr + ' ' + s;
		}
		if (index > 0) {
			getModel().appendLine(formatIndex(index) + formatted);
		}
		else {
			getModel().appendLine(formatted);
		}
	}


	@Override
	public
	final
	void onStringEvent(int eventSource, String text, int index) {
		// An event source outside the device name array is shown as "unknown" instead of throwing.
		String[] names = MidiNames.getInputDevices();

		String source = eventSource >= 0 && eventSource < names.length 
				? names[eventSource]
				: "unknown"; 
		String formated = "MIDI IN [" + source + "]: " + text;
		if (index > 0) {
			getModel().appendLine(formatIndex(index) + formated);
		}
		else {
			getModel().appendLine(formated);
		}
	}


	@Override
	public
	final
	void onEvent(int eventSource, String text, int index) {
		// Same device lookup as MIDI input, but against the output device names.
		String[] names = MidiNames.getOutputDevices();

		String source = eventSource >= 0 && eventSource < names.length 
				? names[eventSource]
				: "unknown"; 
		String formated = "MIDI OUT [" + source + "]: " + text;
		if (index > 0) {
			getModel().appendLine(formatIndex(index) + formated);
		}
		else {
			getModel().appendLine(formated);
		}
	}


	/**
	 * Any check box toggle re-applies every subscription, not just the one tied to that box.
	 */
	public
	final
	void itemStateChanged(ItemEvent e) {
		applyLogFlags();
	}


	public
	final
	void actionPerformed(ActionEvent e) {
		if (e.getSource() == dumpVarsButton) {
			String[] list = MTHighLevel.getVariableValues(true, true);
			final int numElem = list.length;
			// 8 values per line
			final int numLines = 3 + (numElem + 7) / 8; // headerLines+textLines
			String[] lines = new String[ numLines ];
			lines[0] = "";
			lines[numLines-1] = "";
			if (numElem == 0) {
				lines[1] = "All global variables are 0";
			}
			else {
				lines[1] = "List of all global variables:";
				StringBuffer buffer = new StringBuffer(100);
				for (int i=0; i < numElem; i++) {
					buffer.append(list[i]);
					buffer.append(" ");
					// A line is flushed after every eighth value and after the last one, so a
					// partial final group still gets written.
					if (i % 8 == 7 || i == numElem-1) {
						lines[2+i/8] = buffer.toString();
						buffer.setLength(0);
					}
				}
			}
			getModel().appendLines(lines);
		}
		else if (e.getSource() == clearButton) {
			// The Clear button does nothing if no model exists yet, unlike the menu Clear, which
			// creates one through getModel.
			if (model != null) {
				model.clear();
			}
		}
		else if (e.getSource() == filterComboBox) {
			getModel().addToHistory((String)filterComboBox.getSelectedItem());
		}
		else {
			// Popup menu items are told apart by their action command strings.
			String action = e.getActionCommand();
			if (action == "selectAll") {
				getTextArea().selectAll();
			}
			else if (action == "copy") {
				getTextArea().copy();
			}
			else if (action == "copyAll") {
				getTextArea().selectAll();
				getTextArea().copy();
				// After the copy, the caret moves to the end, dropping the whole-document
				// selection.
				getTextArea().setCaretPosition(getTextArea().getDocument().getLength());
			}
			else if (action == "clear") {
				getModel().clear();
			}
			else if (action == "scrollLock") {
				LogController m = getModel();
				m.scrollLocked = !getModel().scrollLocked;
			}
			else if (action == "gotoTranslator") {
				// Uses the location stored by resolveTarget when the popup opened.
				TranslatorSelection.restoreSelection(target);
			}
		}
	}


	private
	static
	final
	boolean isDigit(char c) {
		if (c < '0' || c > '9') {
			return false;
		}
		else {
			return true;
		}
	}


/*
	// PARSE EXAMPLES
	IN   2.341  ...
	OUT  2.349      ...
	RULE 2.384:52 ...
	MIDI IN [device, port 1]: 90 34 ff
	MIDI OUT [device, port 2]: B0 06 04
	other messages ...
*/
	public static
	LogLocation parseLocation(LogDocument model, int position) {
		// fetch line of text at specified position
		String text = "";
		// A negative position leaves the text empty, and the missing dot then yields null.
		if (position >= 0) {
			int line = model.getDefaultRootElement().getElementIndex(position);
			if (line >= 0) {
				Element elem = model.getDefaultRootElement().getElement(line);
				text = model.getElementText(elem);
			}
		}
		int numChars = text.length();

		// parse for base and sub numbers, i.e. something like: "000123.456"
		int dot = text.indexOf('.');
		if (dot < 0) {
			return null;
		}

		// fetch base number
		int baseStart = dot;
		// Walks back from the dot over digits to find where the base number begins.
		while (baseStart > 0 && isDigit(text.charAt(baseStart-1))) {
			--baseStart;
		}
		int baseLen = dot - baseStart;

		// fetch sub number
		int subStart = 1 + dot;
		int subLen = 0;
		while (subStart + subLen < numChars && isDigit( text.charAt( subStart + subLen ))) {
			++subLen;
		}

		if (baseLen <= 0 || subLen <= 0) {
			return null;
		}

		LogLocation result;

		// fetch rule index
		int rulePos = subStart + subLen;
		int ruleStart = -1;
		int ruleLen = -1;
		boolean hasRule = false;
		if (rulePos < numChars && text.charAt(rulePos) == '.') {
			ruleStart = rulePos + 1;
			ruleLen = 0;
			while (ruleStart + ruleLen < numChars
					&& isDigit( text.charAt( ruleStart + ruleLen ))) {
				++ruleLen;
			}
			hasRule = ruleLen > 0;
			rulePos = ruleStart + ruleLen;
		}

		// fetch sub index
		int xtraPos = rulePos;
		int xtraStart = -1;
		int xtraLen = 0;
		boolean hasXtra = false;
		if (xtraPos < numChars && text.charAt(xtraPos) == ':') {
			xtraStart = xtraPos + 1;
			xtraLen = 0;
			while (xtraStart + xtraLen < numChars
					&& isDigit(text.charAt(xtraStart + xtraLen))) {
				++xtraLen;
			}
			hasXtra = xtraLen > 0;
		}

		String prefix = text.substring(0, baseStart);
		result = new LogLocation();
		// Only the text before the base number is tested. A prefix matching none of the three
		// markers leaves kind unset.
		if (prefix.indexOf("IN   ") >= 0) {
			result.kind = 1; // incoming
		}
		if (prefix.indexOf("OUT  ") >= 0) {
			result.kind = 3; // outgoing
		}
		else if (prefix.indexOf("RULE ") >= 0){
			result.kind = 2; // rule
		}

		// extract location indices from log line's text
		result.index = Integer.parseInt(text.substring(baseStart, baseStart + baseLen));
		result.subIndex = Integer.parseInt(text.substring(subStart, subStart + subLen));
		if (hasRule) {
			result.subSubIndex = Integer.parseInt(text.substring(ruleStart, ruleStart + ruleLen));
		}
		if (hasXtra) {
			result.lineIndex = Integer.parseInt(text.substring(xtraStart, xtraStart + xtraLen));
			--result.lineIndex;
		}

		return result;
	}


	/**
	 * With a null point the current mouse position is used, which is null when the pointer is
	 * outside the area. The target field is overwritten on every successful bounds check, even
	 * when parsing yields null.
	 */
	private
	boolean resolveTarget(Point p) {
		boolean result;
		if (p == null) {
			p = getTextArea().getMousePosition();
		}

		if (p != null 
				&& p.x >= 0
				&& p.y >= 0 
				&& p.x < getTextArea().getWidth() 
				&& p.y < getTextArea().getHeight()) {
			int pos = getTextArea().viewToModel2D(p);
			target = parseLocation(getModel().getDocument(), pos);
			if (target != null) {
				result = true;
			}
			else {
				result = false;
			}
		}
		else {
			result = false;
		}

		return result;
	}


	@Override
	public final void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// The menu item appears and names the parsed location only if the line under the mouse
		// parses.
		if (resolveTarget(null)) {
			gotoItem.setVisible(true);
			gotoItem.setText("Go to " + target.toString());
		}
		else {
			gotoItem.setVisible(false);
		}
				
		scrollLockItem.setSelected(getModel().scrollLocked);
	}


	@Override public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

	}


	@Override public final void popupMenuCanceled(PopupMenuEvent e) {}


	public final
	void mouseClicked(MouseEvent e) {
		// A double click on a parseable line jumps straight to its location, with no menu.
		if (e.getSource() == getTextArea() && e.getClickCount() == 2) {
			if (resolveTarget(e.getPoint())) {
				TranslatorSelection.restoreSelection(target);
			}
		}
	}


	public final
	void mousePressed(MouseEvent e) {
		// Auto-scroll pauses while a mouse button is held over the text, so a selection drag is
		// not pulled away; release, entering or leaving the area resumes it.
		getModel().scrollPaused = true;
	}


	public final
	void mouseReleased(MouseEvent e) {
		getModel().scrollPaused = false;
	}


	public final
	void mouseEntered(MouseEvent e) {
		getModel().scrollPaused = false;
	}


	public final
	void mouseExited(MouseEvent e) {
		getModel().scrollPaused = false;
	}

}
