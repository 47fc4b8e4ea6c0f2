package unnamed;

import com.selrimex.mt.jni.AppleScriptAction;
import com.selrimex.mt.swing.lookAndFeel.LineHighlightTextArea;

import java.awt.AWTKeyStroke;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Singleton editor panel for the global AppleScript text. Every edit to the text area is pushed
 * straight to AppleScriptAction and marks the project as having unsaved changes.
 */
public final class GlobalScriptPanel extends EditorContainer implements ActionListener, DocumentListener{

	
	/** the only existing instance of this class */
	private static GlobalScriptPanel instance;

	/** the hint message at top of the panel */
	private CollapsibleLabel hintLabel = null;
	
	/**
	 * Focus traversal keys are cleared on this area so that Tab and Shift+Tab reach the document
	 * instead of moving focus.
	 */
	private LineHighlightTextArea scriptArea = null;
	
	/**
	 * Get the only existing instance of this class. 
	 * @return  the global script panel instance
	 */
	public static GlobalScriptPanel getInstance() {
		// Lazily creates the single instance on first call. There is no synchronization, so this
		// is meant to be called from one thread.
		if (instance == null) {
			instance = new GlobalScriptPanel();
		}
		return instance;
	}
	
	
	/** 
	 * Constructor of the GlobalScriptPanel class. 
	 */
	private GlobalScriptPanel() {
		setLayout(new ColumnLayout2());
		ThemeUtil.applyThemeColor("Panel.background.darker", this);

		hintLabel = new CollapsibleLabel("Here you can enter global AppleScript code in form of function handlers. You can call these function handlers from translator specific AppleScript code.");
	
		scriptArea = new LineHighlightTextArea();
		scriptArea.setWrapStyleWord(true);
		scriptArea.setLineWrap(true);
		// Only Ctrl+Tab and Ctrl+Shift+Tab move focus, as in a plain text area, so Tab is typed.
		scriptArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
				Collections.singleton(AWTKeyStroke.getAWTKeyStroke("ctrl TAB")));
		scriptArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
				Collections.singleton(AWTKeyStroke.getAWTKeyStroke("ctrl shift TAB")));
		scriptArea.setComponentPopupMenu(createContextMenu(this));
		
		// create a scroll pane and embed the area in it
		JScrollPane scrollPane = new JScrollPane(scriptArea);		
		add(hintLabel);
		add(scrollPane);
		// A small preferred size, which the grip below can resize. Its size is persisted under the
		// AppleScript size preference key.
		scrollPane.setPreferredSize(new Dimension(10,100));
		add(new SplitPaneGrip(scrollPane, AssociatePlacement.UNDER_ASSOCIATE, 4, PreferenceKeys.keyEditWindowProjectSizeAppleScript));
		// The listener is registered last, after the initial setup, so building the panel does not
		// trigger saveScript.
		scriptArea.getDocument().addDocumentListener(this);
		
		PanelUtil.applyBackground(this);
	}
	
	
	@Override
	public final Dimension getPreferredSize() {
		// Width comes from the minimum layout size and height from the preferred one, so a long
		// script line does not widen the panel.
		Dimension preferredSize = getLayout().preferredLayoutSize(this);
		Dimension minimumSize = getLayout().minimumLayoutSize(this);
		
		// Tell the layout to keep up widths at minimum size
		return new Dimension(minimumSize.width, preferredSize.height);
	}


	/* Save changes.
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public final void changedUpdate(DocumentEvent documentEvent) {
		saveScript(documentEvent);
	}
	
	
	/* Save changes.
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public final void insertUpdate(DocumentEvent documentEvent) {
		saveScript(documentEvent);
	}


	/* Save changes.
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public final void removeUpdate(DocumentEvent documentEvent) {
		saveScript(documentEvent);
	}


	/**
	 * Every insert, remove and attribute change copies the whole text to the global script. The
	 * copy happens only while EditState reports updates as enabled, so programmatic text loads can
	 * be kept from being saved back as user edits.
	 */
	private void saveScript(DocumentEvent documentEvent) {
		if (EditState.getInstance().isUpdatesEnabled()) {
			AppleScriptAction.setGlobalAppleScript(scriptArea.getText());
			EditState.getInstance().setUnsavedChanges(true);
		}
	}
	
	
	/**
	 * Event handler.
	 * @param event  the update event that occurred
	 */
	@Override
	public final void onEvent(UpdateEvent event) {
		// Reloads the text only when the project panel is the one shown. Other panels leave the
		// area untouched.
		if (event == UpdateEvent.PROJECT_SELECTED || event == UpdateEvent.EDITPANEL_CHANGED) {
			if (EditState.getInstance().currentPanel == PanelKind.PROJECT) {
				// Show the selected project
				EditState.getInstance().setUpdatesEnabled(false);
				// setUpdatesEnabled(true) runs in the finally block, so it is restored even if
				// loading the script text throws.
				try {
					ComponentUtils.setTextPreservingCaret(scriptArea, AppleScriptAction.getGlobalAppleScript());
				} finally {
					EditState.getInstance().setUpdatesEnabled(true);
				}
			}
		}
	}

	
	/**
	 * The menu item reports its command string to this panel's actionPerformed.
	 */
	private JMenuItem createMenuItem(final String text, String command) {
		JMenuItem menuItem = new JMenuItem(text);
		menuItem.setActionCommand(command);
		menuItem.addActionListener(this);
		return menuItem;
	}

	
	/**
	 * The popup offers Select All, Cut, Copy and Paste. Their command strings must match the ones
	 * compared in actionPerformed.
	 */
	private JPopupMenu createContextMenu(GlobalScriptPanel container) {
		JPopupMenu menu = new JPopupMenu();
		menu.add(container.createMenuItem("Select All", "selectAll"));
		menu.add(container.createMenuItem("Cut", "cut"));
		menu.add(container.createMenuItem("Copy", "copy"));
		menu.add(container.createMenuItem("Paste", "paste"));
		return menu;
	}
	
	
	/**
	 * Event handler.
	 * @param actionEvent  the action event that occurred
	 */
	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
        String actionCommand = actionEvent.getActionCommand();
        if (actionCommand == "selectAll") {
			scriptArea.selectAll();
        } else if (actionCommand == "copy") {
			scriptArea.copy();
        } else if (actionCommand == "cut") {
			scriptArea.cut();
        } else if (actionCommand == "paste") {
			scriptArea.paste();
        }
	}	
}
