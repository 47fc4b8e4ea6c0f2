/*
 * Edits the rules of the selected preset and translator as plain text, one rule per line, so text
 * line N always stands for rule N in the native rule list. Toolbar actions change the native list
 * first and then rewrite only the affected lines from the rule's display text. Free typing instead
 * reparses the whole text into the native list. The suppressEvents counter is raised around every
 * programmatic text change, so the document and caret listeners ignore those changes. Each
 * selection sends the current line's rule to the controller's bottom panel.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.RulesJNI;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.optionsPanel.rules.Rule;
import com.selrimex.mt.swing.optionsPanel.rules.Rule.Operation;
import com.selrimex.mt.swing.optionsPanel.rules.RuleTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;

/**
 * Panel with the rule description field, the rule buttons and the rule
 * text editor.
 */
public final class RuleEditorPanel extends JPanel {
    /**
     * Nesting counter; while non-zero, document and caret events are ignored
     * so we don't re-enter update code
     */
    volatile int suppressEvents = 0;
    /**
     * Supplies the title panel (add button and operation combo) and the bottom panel, and receives
     * refresh and header-text updates; it must return a title panel during construction.
     */
    private RulesWizardPanel controller;

	private JLabel descriptionLabel;
	private JButton deleteButton;
	private JTextField descriptionField;
    private JButton moveUpButton;
	private JButton moveDownButton;
    private JScrollPane editorScroll;
	RuleTextArea ruleArea;

	/**
	 * Length and line count recorded after each programmatic load or delete; handleRuleTextEdit
	 * compares the current line count against savedLineCount.
	 */
	private int savedDocLength;
	private int savedLineCount;

	/**
	 * Line last handled by selectLine, or -1 when none; it lets selectLine skip repeated calls for
	 * the same line.
	 */
	private int currentLine = -1;

	/**
	 * Preset and translator index whose rules are currently shown, -1 when none; loadRules reloads
	 * the text only when either one differs from the current selection.
	 */
	public int loadedTranslator = -1;
	public int loadedSection = -1;

    public RuleEditorPanel(RulesWizardPanel controller)
	{
		super();
		RuleEditorPanel editor = this;
		RuleEditorPanel self = editor;
		self.controller = controller;
		editor.setLayout(new ColumnLayout2(true, true));
		ThemeUtil.setBackgroundKey("Panel.background.darker", editor);

        JPanel panel = PanelUtil.createSpacedPanel(0, true, false);
		RuleEditorPanel editor1;
		(editor1 = editor).descriptionLabel = new JLabel("Description:");
		panel.add(editor.descriptionLabel);
		editor.descriptionLabel.setVerticalAlignment(SwingConstants.CENTER);
		final Dimension zeroDimension = new Dimension(0, 0);
		// A zero minimum size lets the layout shrink the field instead of pushing the buttons out
		// of the row.
		editor.getDescriptionField().setMinimumSize(zeroDimension);
		panel.add(editor.getDescriptionField(), "variable");
		panel.add(Box.createHorizontalStrut(5));
		panel.add(editor.getDeleteButton());
		panel.add(editor.getMoveUpButton());
		panel.add(editor.getMoveDownButton());
		ComponentUtils.setHeight(panel, 21);
		editor.add(panel);
		editor.add(Box.createVerticalStrut(3));

		RuleEditorPanel editor2;
		(editor2 = editor).ruleArea = new RuleTextArea();
		// Monospaced text at the default size keeps rule columns aligned.
		final Font monospaceFont = new Font("Monospaced", Font.PLAIN, editor.ruleArea.getFont().getSize());
		editor.ruleArea.setFont(monospaceFont);
		// Wrapping stays off so every visual row is one document line, which keeps line numbers
		// equal to rule indices.
		editor.ruleArea.setWrapStyleWord(false);
		editor.ruleArea.setLineWrap(false);
		editor.ruleArea.setEditable(true);
		editor.editorScroll = new JScrollPane(editor.ruleArea);
		JScrollPane scrollPane;
		(scrollPane = editor.editorScroll).setPreferredSize(new Dimension(20, 100));
		// The viewport takes the text area's colour so the space below the last line matches the
		// text area.
		editor.editorScroll.getViewport().setBackground(editor.ruleArea.getBackground());
		editor.add(editor.editorScroll, BorderLayout.CENTER);
		// The grip lets the user resize the scroll pane, with the size kept under the editor-size
		// preference key.
		RuleEditorPanel editor3;
		(editor3 = editor).add(new SplitPaneGrip(editor3.editorScroll, AssociatePlacement.UNDER_ASSOCIATE, 6, PreferenceKeys.keyEditWindowTranslatorSizeRulesEditor));
        PanelUtil.applyBackground(editor);

		RuleEditorPanel self1 = editor;
		// The title panel's "+" button is wired to addSelectedRule; its listener class name does
		// not match that action.
		OperationChooserPanel title;
		(title = self.controller.getTitlePanel()).addButton.addActionListener(new DeleteActionListener(self1));
		self1.getDeleteButton().addActionListener(new DeleteRuleActionListener(self1));
        self1.getMoveUpButton().addActionListener(new MoveUpActionListener(self1));
		self1.getMoveDownButton().addActionListener(new MoveDownActionListener(self1));
		self1.getDescriptionField().addActionListener(new DescriptionActionListener(self1));
		final DescriptionDocumentListener docListener = new DescriptionDocumentListener(self1);
		self1.getDescriptionField().getDocument().addDocumentListener(docListener);
       	final RuleTextDocumentListener ruleDocListener = new RuleTextDocumentListener(self1);
		self1.ruleArea.getDocument().addDocumentListener(ruleDocListener);
		self1.ruleArea.addCaretListener(new RuleCaretListener(self1));
		self1.ruleArea.addFocusListener(new RuleFocusListener(self1));
		// Sets the initial enabled states; with no line selected or no translator chosen, the rule
		// buttons start disabled.
		self1.updateButtons();
	}

	/**
	 * Sets the label used by the rule text area.
	 */
	 public final void setLabel(JLabel label)
	{
		RuleTextArea area;
		// Stores the label in the text area's lineNumberLabel field.
		JLabel l = label;
		(area = ruleArea).lineNumberLabel = l;
	}

	/**
	 * Retrieves the current line position
	 * @return -1 if more than one line is selected
	 */
	 public final int getCurrentLine()
	{
		// Any non-empty selection returns -1, even one that lies inside a single line; only a
		// plain caret yields a line number.
		int start = ruleArea.getSelectionStart();
		if (start == ruleArea.getSelectionEnd()) {
			try {
				return ruleArea.getLineOfOffset(start);
			} catch (BadLocationException e) {
				return -1;
			}
		} else {
			return -1;
		}
	}

	/**
	 * Returns the text of the current line - "" if more than one line is selected.
	 */
	final String getCurrentLineText()
	{
		// For -1, getLineText returns "", so callers receive empty text rather than an error.
		return getLineText(getCurrentLine());
	}

	/**
	 * Reads the given line and returns it as a string.
	 * @param line line number
	 * @return "" in case of error
	 */
	private String getLineText(int line)
	{
		String lineText;
		lineText = "";
		if (line >= 0) {
			try {
				int start = ruleArea.getLineStartOffset(line);
				int end = ruleArea.getLineEndOffset(line);
				RuleEditorPanel editor = this;
				if (line < ruleArea.getLineCount() - 1) {
					end--;
				}
                lineText = ruleArea.getText(start, end - start);
			} catch (BadLocationException e) {
			}
		}
		return lineText;
	}

	/**
	 * Marks the given line as selected.
	 * @param line line number
	 * @param positionCaret whether to move the caret to that line
	 * @param ignoreCurrentLine if false, this method does nothing
	 *        if the given line is already selected
	 * @param atEndOfLine if true, the caret is placed between a pair of
	 *        quotes near the end of the line, if there is one
	 */
	 protected final void selectLine(int line, boolean positionCaret, boolean ignoreCurrentLine, boolean atEndOfLine)
	{
		// Passing ignoreCurrentLine as true forces a refresh even when the line is unchanged;
		// callers do this after editing the text of that line.
		if (line != currentLine || (ignoreCurrentLine)) {
			currentLine = line;
			if (positionCaret) {
				try {
					// The caret target is the end of the line, placed before its newline unless
					// this is the last line.
					int pos = ruleArea.getLineEndOffset(line);
					RuleEditorPanel editor;
					if (pos < 0) {
						pos = 0;
					}
					editor = this;
					if (line < ruleArea.getLineCount() - 1) {
						pos--;
					}
					// The scan walks back from the character just before the line end. It stops at
					// the first quote or line break, and moves the caret only when that quote
					// directly follows another quote. For a='a=""' at offset 0, pos is 4 and i=3
					// finds the quote pair, so the caret lands at 3, between the quotes.
					if (atEndOfLine) {
						int i = pos - 1;
						while (i > 0) {
							String s1 = ruleArea.getText(i, 1);
							if (s1.equals("\"")) {
								s1 = ruleArea.getText(i - 1, 1);
								if (s1.equals("\"")) {
									pos = i;
								}
								break;
							}
							if ((s1.equals("\r")) || (s1.equals("\n"))) {
								break;
							}
							i--;
						}
					}
					ruleArea.setCaretPosition(pos);
				} catch (BadLocationException e) {
				}
			}
			Rule rule = null;
			RuleTextArea area;
			// A rule is looked up only while highlighting is on, that is while the editor has had
			// focus; otherwise null is passed and the bottom panel clears.
			if ((area = ruleArea).highlightEnabled) {
				int line1 = line;
				RuleEditorPanel editor;
				rule = RulesJNI.getRule((editor = this).getLineText(line1));
			}
			updateButtons();
			RuleTextArea area1;
			// The bottom panel scrolls into view only when highlighting is off.
			controller.getBottomPanel().showRule(rule, !(area1 = ruleArea).highlightEnabled);
		}
	}

	/**
	 * Updates the rule display in the bottom panel.
	 */
	 public final void updateRuleDisplay()
	{
		RuleEditorPanel editor;
		Rule rule;
		// Unlike selectLine, this skips the highlight check and refreshes the bottom panel for the
		// caret line even when the editor is not highlighted.
		rule = RulesJNI.getRule((editor = this).getCurrentLineText());
		RuleTextArea area;
		controller.getBottomPanel().showRule(rule, !(area = ruleArea).highlightEnabled);
	}

	/**
	 * Focuses the editor and highlights the given line.
	 * @param line line number
	 */
	 public final void focusLine(int line)
	{
		ruleArea.requestFocus();
		// Forces the refresh and caret placement even when the line is already current.
		selectLine(line, true, true, false);
	}

	/**
	 * Adds a new rule of the given type after the current insert position and
	 * updates the editor.
	 * @param op new operation
	 * @param conditional true if a conditional rule should be added
	 */
	private void addRule(Operation op, boolean conditional)
	{
		TranslatorSelection selection;
		if ((selection = TranslatorSelection.getInstance()).isTranslatorSelected()) {
			// This holds a character offset, not a line number; it becomes the offset where the
			// placeholder newline is inserted.
			int line = ruleArea.getCaretPosition();
			int selectedLine = getCurrentLine();
			RuleTextArea area;
			// When focused, the new rule goes before or after the caret line, depending on where
			// the caret sits within that line.
			if ((area = ruleArea).highlightEnabled) { /* editor has focus */
				try {
					int startOfLine = ruleArea.getLineStartOffset(selectedLine);
					int endOfLine = ruleArea.getLineEndOffset(selectedLine);
					// A line made of nothing but its newline is treated as empty, so the start ==
					// end test below catches it.
					if (startOfLine == endOfLine - 1) {
						String text = ruleArea.getText();
						if ((endOfLine - 1 < text.length()) && (text.charAt(endOfLine - 1) == '\n')) {
							endOfLine--;
						}
					}
					// With the caret more than two characters before the line end, or on an empty
					// line, the rule is inserted at this line's index and pushes the existing rule
					// down. For "abc\n" with the caret at 1, 1 < 2, so the newline goes in at
					// offset 0.
					if ((line < endOfLine - 2) || (startOfLine == endOfLine)) {
						line = startOfLine;
					} else {
						// Otherwise the rule goes after the current one: the index grows by one
						// and the newline goes just past the caret.
						selectedLine++;
						line = line + 1;
					}
				} catch (BadLocationException e) {
				}
			} else {
				// When not focused, the target is the last text line, which after loadRules is the
				// empty line after the final newline.
				selectedLine = ruleArea.getLineCount() - 1;
				if (selectedLine < 0) {
					selectedLine = 0;
				}
			}
			// The text is touched only after the native list has accepted the new rule, so the
			// text and the list stay in step.
			if (RulesJNI.addRule(selectedLine, conditional, op)) {
				RuleTextArea area1;
				if ((area1 = ruleArea).highlightEnabled) {
					// The placeholder newline must not trigger a reparse of the text, which does
					// not yet hold the new rule.
					suppressEvents++;
					try {
						if (line >= ruleArea.getText().length()) {
							ruleArea.append("\n");
						} else {
							ruleArea.insert("\n", line);
						}
					} finally {
						suppressEvents--;
					}
				}
				// Fills the blank line with the new rule's display text taken from the native
				// list.
				loadRuleLine(selectedLine, true);
				// atEndOfLine puts the caret between an empty pair of quotes so the user can type
				// the value straight away.
				selectLine(selectedLine, true, true, true);
				EditState state;
				(state = EditState.getInstance()).setUnsavedChanges(true);
				controller.refresh();
			}
		}
		updateButtons();
	}

	final void addSelectedRule()
	{
		OperationChooserPanel title;
		Object selected;
		if ((selected = (title = controller.getTitlePanel()).operationCombo.getSelectedItem()) != null) {
			// Only the trailing conditional String entry is not an Operation; it adds a
			// conditional rule built on the assignment operation.
			if ((selected instanceof Operation)) {
				addRule((Operation) selected, false);
			} else {
				addRule(Operation.smoAssign, true);
			}
			RuleTextArea area;
			(area = ruleArea).requestFocusInWindow();
		}
	}

	final void saveDescription()
	{
		TranslatorSelection selection;
		// Skipped while updates are disabled, as they are during moveRule's reload and
		// RulePanelContainer.showRule, so those programmatic changes are not written back.
		if (EditState.getInstance().isUpdatesEnabled()) {
			if ((selection = TranslatorSelection.getInstance()).isTranslatorSelected()) {
				TranslatorSelection selection1;
				int presetIndex = (selection1 = selection).presetIndex;
				TranslatorSelection selection2;
				int translatorIndex = (selection2 = selection).translatorIndex;
				String s1;
				// The whole field text replaces the description of the selected preset and
				// translator.
				MTHighLevel.setRuleDescription(presetIndex, translatorIndex,
						(s1 = getDescriptionField().getText()));
				EditState state;
				(state = EditState.getInstance()).setUnsavedChanges(true);
				controller.refresh();
			}
		}
	}

	/**
	 * Removes the given rule from the list and updates the editor.
	 * @param line line number
	 */
	 final void deleteRule(int line)
	{
		TranslatorSelection selection;
		// A line of -1, from a selection or no caret line, deletes nothing.
		if ((selection = TranslatorSelection.getInstance()).isTranslatorSelected() && line >= 0) {
			suppressEvents++;
			try {
				if (line >= 0) {
					try {
						// The removal includes the line's newline, so the following rules move up
						// one line and stay aligned with the native indices.
						int startOfLine = ruleArea.getLineStartOffset(line);
						int endOfLine;
						if ((endOfLine = ruleArea.getLineEndOffset(line)) > startOfLine) {
							ruleArea.getDocument().remove(startOfLine, endOfLine - startOfLine);
						}
					} catch (BadLocationException e) {
					}
				}
				TranslatorSelection selection1;
				int presetIndex = (selection1 = selection).presetIndex;
				TranslatorSelection selection2;
				int translatorIndex = (selection2 = selection).translatorIndex;
				// The native delete runs while events are still suppressed, so removing the text
				// did not start a reparse.
				MTHighLevel.deleteRule(presetIndex, translatorIndex, line);
				EditState state;
				(state = EditState.getInstance()).setUnsavedChanges(true);
				controller.refresh();
			} finally {
				suppressEvents--;
				// The snapshot is taken in finally, so the recorded counts match the shortened
				// text even if a step above throws.
				snapshotDocument();
			}
			// After deleting the last rule, the selection moves to the new last rule.
			if (line >= RulesJNI.getRuleCount()) {
				line = RulesJNI.getRuleCount() - 1;
			}
			selectLine(line, true, true, false);
			updateButtons();
		}
	}

	/**
	 * Moves the given rule up or down within the list
	 * @param line line number
	 * @param offset relative offset of the target location
	 */
	final void moveRule(int line, int offset)
	{
		// The caret line is read before the move, to decide afterwards whether the selection
		// follows the moved rule.
		int selectedLine = getCurrentLine();
		TranslatorSelection selection;
		if ((selection = TranslatorSelection.getInstance()).isTranslatorSelected() && line >= 0) {
			if (line + offset >= 0) {
				if (line + offset < RulesJNI.getRuleCount()) {
					TranslatorSelection selection1;
					int presetIndex = (selection1 = selection).presetIndex;
					TranslatorSelection selection2;
					int translatorIndex = (selection2 = selection).translatorIndex;
					// The native call takes a direction flag, true for up, so only offsets of -1
					// and +1 match this method's bounds check.
					MTHighLevel.moveRule(presetIndex, translatorIndex, line, offset < 0);
					// Both swapped lines are rewritten from native display text with updates
					// disabled, which keeps the rewrite from feeding back into the native list.
					EditState.getInstance().setUpdatesEnabled(false);
					try {
						loadRuleLine(line, false);
						loadRuleLine(line + offset, false);
					} finally {
						EditState.getInstance().setUpdatesEnabled(true);
					}
					EditState state;
					(state = EditState.getInstance()).setUnsavedChanges(true);
					// The selection follows the rule only if the caret was on the moved line;
					// otherwise only the bottom panel is refreshed.
					if (selectedLine == line) {
						selectLine(line + offset, true, true, false);
					} else {
						updateRuleDisplay();
					}
				}
			}
		}
	}

	/**
	 * updates the number of lines and document length
	 */
	private void snapshotDocument()
	{
		savedDocLength = ruleArea.getDocument().getLength();
		savedLineCount = ruleArea.getLineCount();
	}

	/**
	 * Called from Rule text document listener
	 * @param event document change
	 */
	 protected final void handleRuleTextEdit(DocumentEvent event)
	{
		int line;
		try {
			// The line of the change's start offset decides which rule the bottom panel shows
			// after the reparse.
			line = ruleArea.getLineOfOffset(event.getOffset());
			// Zero-length changes alter no text and are ignored.
			if (event.getLength() != 0) {
				int lineCount;
				RuleEditorPanel editor;
				if ((lineCount = (editor = this).ruleArea.getLineCount()) != savedLineCount) {
					int fullUpdateLine = Integer.MAX_VALUE;
					editor.savedLineCount = lineCount;
				} else {
					editor.savedDocLength = editor.ruleArea.getDocument().getLength();
				}

				TranslatorSelection selection;
				// With no translator selected, nothing is parsed; the controller is refreshed and
				// the bottom panel cleared.
				if (!(selection = TranslatorSelection.getInstance()).isTranslatorSelected()) {
					editor.controller.refresh();
					RuleTextArea area;
					editor.controller.getBottomPanel().showRule(null, !(area = editor.ruleArea).highlightEnabled);
					return;
				}

				String message = "";
				try {
					boolean syncFiles = true;
					RuleEditorPanel editor1 = editor;
					TranslatorSelection selection1;
					int presetIndex = (selection1 = selection).presetIndex;
					TranslatorSelection selection2;
					int translatorIndex = (selection2 = selection).translatorIndex;
					String s1;
					// Every keystroke reparses the entire text into the native rule list. A
					// failure is kept as a message instead of being thrown.
					RulesJNI.parseCode(presetIndex, translatorIndex,
							(s1 = editor1.ruleArea.getText()));
				} catch (Exception e) {
					message = e.getLocalizedMessage();
				}

				TranslatorSelection selection1;
				int presetIndex = (selection1 = selection).presetIndex;
				TranslatorSelection selection2;
				int translatorIndex = (selection2 = selection).translatorIndex;
				Rule rule = RulesJNI.getRule(presetIndex, translatorIndex, line);
				RuleTextArea area;
				editor.controller.getBottomPanel().showRule(rule, !(area = editor.ruleArea).highlightEnabled);
				// A successful parse refreshes the controller; a failed one shows its message in
				// the header instead.
				if (message.length() == 0) {
					editor.controller.refresh();
				} else {
					editor.controller.updateHeaderText(message);
				}
				EditState state;
				(state = EditState.getInstance()).setUnsavedChanges(true);
			}
		} catch (BadLocationException e) {
		}
	}

	/**
	 * Updates the enable state of buttons according to the current translator
	 * selection and the selected line.
	 */
	 public final void updateButtons()
	{
		OperationChooserPanel title;
		TranslatorSelection selection = TranslatorSelection.getInstance();
		int selectedLine = getCurrentLine();
		// The rule buttons need a plain caret line and a selected translator.
		int enabled = (selectedLine >= 0) && selection.isTranslatorSelected() ? 1 : 0;
		RuleTextArea area;
		boolean highlightEnabled = (area = ruleArea).highlightEnabled;
		// They also need highlighting on, so Del and the move buttons stay disabled until the
		// editor has gained focus.
		getDeleteButton().setEnabled((enabled != 0) && highlightEnabled);
		getDescriptionField().setEnabled(selection.isTranslatorSelected());
		getMoveUpButton().setEnabled((enabled != 0) && highlightEnabled);
		getMoveDownButton().setEnabled((enabled != 0) && highlightEnabled);
		// The description field, the text area and the add button depend only on whether a
		// translator is selected.
		ruleArea.setEnabled(selection.isTranslatorSelected());
		(title = controller.getTitlePanel()).addButton.setEnabled(selection.isTranslatorSelected());
	}

	 private JButton getDeleteButton()
	{
		// The getters create each control on first use; the constructor calls them, so every later
		// call returns the same instance.
		if (deleteButton == null) {
			deleteButton = new JButton("Del");
		}
		return deleteButton;
	}

	 private JTextField getDescriptionField()
	{
		if (descriptionField == null) {
			descriptionField = new JTextField("");
		}
		return descriptionField;
	}

	 private JButton getMoveUpButton()
	{
		if (moveUpButton == null) {
            moveUpButton = new ArrowButton(SwingConstants.NORTH);
		}
		return moveUpButton;
	}

	 private JButton getMoveDownButton()
	{
		if (moveDownButton == null) {
            moveDownButton = new ArrowButton(SwingConstants.SOUTH);
		}
		return moveDownButton;
	}

	final void loadRuleLine(int line, boolean selectLine)
	{
		suppressEvents++;
		try {
			TranslatorSelection selection = TranslatorSelection.getInstance();
            // Negative lines and an unselected translator skip the load, but selectLine may still
            // run below.
            if ((line >= 0) && selection.isTranslatorSelected()) {
				int startOffset;
                try {
					String text = null;
					int lineCount = ruleArea.getLineCount();
					// An existing line is replaced in place with the rule's display text; its
					// newline is kept so later lines do not shift.
					if (line < lineCount) {
						text = RulesJNI.getRuleDisplayText(selection.presetIndex, selection.translatorIndex, line);
						if (text != null) {
							startOffset = ruleArea.getLineStartOffset(line);
							int endOffset = ruleArea.getLineEndOffset(line);
							if (line < lineCount - 1) {
								endOffset--;
							}
							if (endOffset > startOffset) {
								ruleArea.getDocument().remove(startOffset, endOffset - startOffset);
							}
							ruleArea.insert(text, startOffset);
						}
					} else {
						// Beyond the existing text, rules from the current line count up to the
						// rule count are appended, each followed by a newline.
						int lastLine = RulesJNI.getRuleCount(selection.presetIndex, selection.translatorIndex);

						startOffset = 0;
						// startOffset stays 0 when the requested line is not among the appended
						// ones.
						for (int i = lineCount; i < lastLine; i++) {
							if (i == line) {
								startOffset = ruleArea.getDocument().getLength();
							}
							text = RulesJNI.getRuleDisplayText(selection.presetIndex, selection.translatorIndex, i);
							if (text == null) {
								text = "";
							}
							ruleArea.append(text + "\n");
						}
						// The caret moves to the start of the requested rule's appended text.
						ruleArea.setCaretPosition(startOffset);
					}
				} catch (BadLocationException e) {
				}
				// The snapshot records the loaded text so later edits can be compared against it.
				snapshotDocument();
			}
			if (selectLine) {
				selectLine(line, false, false, false);
			}
		} finally {
			suppressEvents--;
		}
	}

	public final void clearEditor()
    {
		// Only loadedTranslator is reset, but that alone makes the next loadRules call reload the
		// rules.
		loadedTranslator = -1;
		currentLine = -1;
        ruleArea.setText("");
		getDescriptionField().setText("");
		ruleArea.setHighlightEnabled(false);
		snapshotDocument();
		updateButtons();
	}

    public final void loadRules()
	{
        String[] ruleLines;
        String description;
        TranslatorSelection selection = TranslatorSelection.getInstance();
        // The rules reload only when no rules are loaded yet or the preset or translator has
        // changed; otherwise only the buttons are refreshed.
        if ((loadedTranslator < 0) || loadedTranslator != selection.presetIndex || loadedSection < 0
                || loadedSection != selection.translatorIndex) {
			clearEditor();
            loadedTranslator = selection.presetIndex;
			loadedSection = selection.translatorIndex;
			// now load the rules
			if (selection.isTranslatorSelected()) {
				ruleLines = MTHighLevel.getRules(selection.presetIndex, selection.translatorIndex);
				if (ruleLines != null && ruleLines.length > 0) {
                    controller.clear();
                    for (String rule : ruleLines) {
                        // Each rule gets its own newline, so the text ends with an empty final
                        // line.
                        ruleArea.append(rule + "\n");
                    }
					// Highlighting starts on only if the text area already owns focus; otherwise
					// RuleFocusListener turns it on later.
					ruleArea.setHighlightEnabled(ruleArea.isFocusOwner());
					selectLine(0, true, true, false);
                }
                ruleArea.canRedo();
				snapshotDocument();

				// load the description field
				description = MTHighLevel.getRuleDescription(selection.presetIndex, selection.translatorIndex);
				if (description != null) {
					// Keeps the caret position in the description field while its text is
					// replaced.
					ComponentUtils.setTextPreservingCaret(getDescriptionField(), description);
				}
			}
			updateButtons();
		} else {
			updateButtons();
		}
	}
}
