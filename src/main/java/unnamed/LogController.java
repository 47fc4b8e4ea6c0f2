package unnamed;

import com.selrimex.mt.jni.AppSettings;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.text.Element;

/**
 * Holds the static log text plus an input model that, while active, stands in as the document the
 * editor shows. It also keeps a combo-box history of inputs, persisted under a bound settings key.
 */
public final class LogController implements ItemChangeListener {
    public LogDocument textDocument;
    public boolean numbered;
    /**
     * Number that the next appended line gets when numbering is on. It starts at 1 and is reset to
     * 1 by clear().
     */
    private long lineCount;
    public UndoTextArea editor;

    public boolean scrollLocked = false;  // when set, no automatic scrolling to the end
    public boolean scrollPaused = false;  // when set, no automatic scrolling to the end

    private InputModel inputModel;
    /**
     * Zero means no input has been seen yet, so the first input is never added to the history.
     */
    private long lastInputTime = 0;
    /**
     * History items for the combo box.
     */
    public DefaultComboBoxModel historyModel = null;
    private PreferenceKeys settingKey = null;

    public LogController(boolean numbered) {
        this.editor = null;
        this.numbered = numbered;

        this.textDocument = new LogDocument();
        this.inputModel = new InputModel(this, this.textDocument);

        this.lineCount = 1;
    }

    /**
     * Rebinding to the same key does nothing. Binding a new key reloads the history, which
     * requires historyModel to be set already.
     */
    public void bindHistoryKey(PreferenceKeys key) {
        if (this.settingKey!=key){
            this.settingKey=key;
            this.restoreHistoryState();
        }
    }

    /**
     * Reload the history items from the settings list of the bound key.
     */
    private void restoreHistoryState() {
        if (this.settingKey!=null){
            // The selection is saved and put back so that clearing the list does not lose the text
            // the user currently shows.
            Object current = this.historyModel.getSelectedItem();
            this.historyModel.removeAllElements();
            this.historyModel.setSelectedItem(current);

            SettingsManager settings = SettingsManager.getInstance();
            String[]values = AppSettings.getStringList(this.settingKey.section, this.settingKey.key);
            if (values != null && values.length > 0) {
                for (String value : values) {
                    this.historyModel.addElement(value);
                }
            }
        }
    }


    /**
     * Get the active document.
     *
     * @return InputModel if active, else the static text document of the log.
     */
    public LogDocument getDocument() {
        if (this.inputModel.isActive()) {
            return this.inputModel;
        }
        return this.textDocument;
    }

    /**
     * Scroll the log display to the end of the document.
     */
    public void scrollToEnd() {
        // Scrolling happens only with an editor attached, neither lock nor pause set, and no text
        // selection. Moving the caret would otherwise destroy the user's selection.
        if (!scrollLocked && !scrollPaused && this.editor!=null && (this.editor==null || this.editor.getSelectionEnd() == this.editor.getSelectionStart())) {
            // Put the caret at the start of the last text line (the last element is the empty line after it).
            Element root = this.getDocument().getDefaultRootElement();
            // The root's last element is the empty line after the final newline, so minus 2 gives
            // the last text line. With fewer than two elements the caret goes to offset 0.
            int lineIndex = root.getElementCount() - 2;
            int caret;
            if (lineIndex < 0) {
                caret = 0;
            } else {
                caret = root.getElement(lineIndex).getStartOffset();
            }
            this.editor.setCaretPosition(caret);
            if (this.inputModel.isActive()) {
                // Scroll editor to bottom.
                if (this.editor.getParent() instanceof JViewport) {
                    JViewport view = (JViewport) this.editor.getParent();
                    if (view.getParent() instanceof JScrollPane) {
                        JScrollPane scrollPane = (JScrollPane) view.getParent();
                        JScrollBar bar = scrollPane.getVerticalScrollBar();
                        // Maximum minus visible amount is the largest value a scroll bar accepts.
                        // For example, max 1000 and extent 200 give 800, which is the bottom.
                        bar.setValue(bar.getMaximum() - bar.getVisibleAmount());
                    }
                }
            }
        }
    }

    /**
     * Append lines of text to the static log document.
     *
     * @param lines Array of lines of text.
     */
    public void appendLines(String[] lines) {
        // lineCount is advanced in both branches, so turning numbering on later continues the
        // numbers from the real line count.
        if (this.numbered) {
            // Add lines with numbers
            for (int i = 0; i < lines.length; i++) {
                String line = lineCount + ": " + lines[i] + '\n';
                this.textDocument.appendText(line);
                ++lineCount;
            }
        } else {
            // Add without line numbers
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i] + '\n';
                this.textDocument.appendText(line);
                ++lineCount;
            }
        }

        // Prevent running out of memory
        this.textDocument.truncateIfLarge(5242880);

        // While the input model is shown, the editor is not displaying the static log, so it is
        // not scrolled.
        if (!this.inputModel.isActive()) {
            this.scrollToEnd();
        }
    }

    /**
     * Append a single line of log text.
     *
     * @param msg Text of one line.
     */
    public void appendLine(String msg) {
        String line;
        if (this.numbered) {
            line = lineCount + ": " + msg + '\n';
        } else {
            line = msg + '\n';
        }
        this.textDocument.appendText(line);

        ++lineCount;

        // Prevent running out of memory
        this.textDocument.truncateIfLarge(5242880);

        if (!this.inputModel.isActive()) {
            this.scrollToEnd();
        }
    }

    /**
     * Remove all items from text document.
     */
    public void clear() {
        this.lineCount = 1;
        this.textDocument.clearText();
    }

    /**
     * Records the previous input in the history only if it stood unchanged for more than 5
     * seconds. The new item is then passed to the input model, and the editor's document is
     * swapped if the model became active or inactive.
     */
    public void addToHistory(String item) {
        // If the input model is active and more than 5s passed since the last input,
        // add the current input item to the history data model.
        if (this.historyModel != null) {
            if (this.inputModel.isActive()) {
                if (this.lastInputTime != 0) {
                    long delay = System.currentTimeMillis() - this.lastInputTime;
                    if (delay > 5000) {
                        String itemToAdd;
                        // The text stored is the input model's current text from before setInput
                        // below, not the new item argument.
                        itemToAdd = this.inputModel.text;
                        if (this.historyModel != null) {
                            int idx = this.historyModel.getIndexOf(itemToAdd);
                            // Do nothing if this is the current history element.
                            if (idx != 0) {
                                // Remove item if its deep in the history.
                                if (idx > 0) {
                                    this.historyModel.removeElementAt(idx);
                                }

                                // Add item at start
                                this.historyModel.insertElementAt(itemToAdd, 0);
                                // History is capped at 40 entries, and the oldest ones are dropped
                                // from the end.
                                while (this.historyModel.getSize() > 40){
                                    // Remove last items from history
                                    this.historyModel.removeElementAt(this.historyModel.getSize()-1);
                                }

                                // Store the history in the settings
                                if (this.settingKey!=null){
                                    // The whole list is written back in newest-first order, the
                                    // same order restoreHistoryState reads it.
                                    String[] values = new String[this.historyModel.getSize()];
                                    for (int i=0;i<values.length;++i) {
                                        values[i]=(String)this.historyModel.getElementAt(i);
                                    }
                                    SettingsManager settings = SettingsManager.getInstance();
                                    AppSettings.setStringList(this.settingKey.section, this.settingKey.key, values);
                                }
                            }
                        }
                    }

                }
            }
        }

        // Provide item string to models
        boolean active = this.inputModel.isActive();
        this.inputModel.setInput(item, false);
        // The document is swapped only when activity flips, so repeated inputs in the same state
        // keep the editor's document.
        if (active != this.inputModel.isActive()) {
            // Activity changed, replace document in editor with the new selected model.
            if (this.editor != null) {
                this.editor.setDocument(this.getDocument());
                this.scrollToEnd();
            }
        }

        // Remember the time of this input.
        this.lastInputTime = System.currentTimeMillis();
    }


    // ItemChangeListener interface implementation

    @Override
    public void onItemAdded(InputModel src) {
        if (this.editor != null) {
            this.editor.fireTabSizeChange();
        }

        // Scroll to the end of the document after a short delay.
        ComponentUtils.invokeAfterDelay(new ScrollToEndTask(this), 5);
    }

    @Override
    public void onItemRemoved(InputModel src) {
    }

    @Override
    public void onItemChanged(InputModel src) {
    }
}
