/*
 * Edits an outgoing action that runs a program or opens a document, given a file path and optional
 * parameters. buildContent lays out a description, the file field with a Browse button, the
 * parameter field and a variable syntax help, and registers the panel as listener on both fields'
 * documents. Every document change in either field calls execute, which stores the action through
 * MTHighLevel.createExecuteFileTranslation for the selected translator and marks the project as
 * changed. applyContent and refresh write into the same fields, so they go through that listener
 * path too, and execute skips the work while EditState has updates disabled.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.jni.TTransExecuteFileAction;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Input panel for the "execute file" outgoing action.
 */
public final class ExecuteFilePanel extends TransTypeAction implements DocumentListener {

    /**
     * Components are created once, either in buildContent or in the lazy getters, and reused when
     * buildContent runs again.
     */
    private CollapsibleLabel descriptionLabel = null;
    private CollapsibleLabel variablesLabel = null;
    private JTextField fileField = null;
    private CollapsibleLabel fileLabel = null;
    private JTextField parameterField = null;
    private CollapsibleLabel parameterLabel = null;
    private JButton browseButton = null;

    public ExecuteFilePanel() {
        super(false);
    }

    /**
     * Get tt type
     */
    @Override
    public final TTransType getTransType() {
        return TTransType.ttExecuteFile;
    }

    /**
     * Inits the UI for this panel, creates all components
     */
    @Override
    public final void buildContent() {
        this.setLayout(new ColumnLayout2(3, true, false));

        // The null checks keep an existing label when the content is rebuilt; the label is still
        // added to the panel each time.
        if (this.descriptionLabel == null) {
            this.descriptionLabel = new CollapsibleLabel(true, true,
                    "This action lets you start a program as an outgoing action, or open a document. "
                    + "Just enter the full path to the program or document in File To Execute. "
                    + "You can also specify a path relative to the project file's folder. "
                    + "If you specify a .bmtp file, it is opened directly without asking to save the current project. "
                    + "If you want to start a program, you can also supply parameters.");
        }
        this.add(this.descriptionLabel);

        if (this.fileLabel == null) {
            this.fileLabel = new CollapsibleLabel("File to Execute:");
            ComponentUtils.makeBold(this.fileLabel);
        }
        this.add(this.fileLabel);
        // The file field and the Browse button share one row, fixed at 21 pixels to match the
        // field heights.
        JPanel filePanel = PanelUtil.createSpacedPanel(3, true, false);
        filePanel.add(getFileField(), "variable");
        filePanel.add(getBrowseButton());
        ComponentUtils.setHeight(filePanel, 21);
        this.add(filePanel);

        if (this.parameterLabel == null) {
            this.parameterLabel = new CollapsibleLabel("Parameters:");
            ComponentUtils.makeBold(this.parameterLabel);
        }
        this.add(this.parameterLabel);
        this.add(getParameterField());

        if (this.variablesLabel == null) {
            this.variablesLabel = new CollapsibleLabel(false, false,
                    "In both fields you can embed variables using the following scheme:<br>"
                    + "<pre>%pp%       107     - default=decimal<br>"
                    + "%d pp%     107     - decimal<br>"
                    + "%4d pp%     107    - formatted, 4 chars<br>"
                    + "%05d pp%   00107   - decimal, 5 digits<br>"
                    + "%06X pp%   00006B  - hex uppercase<br>"
                    + "%3x pp%     6b     - hex lowercase<br>"
                    + "%c pp%     k       - ASCII character</pre>");
        }
        this.add(this.variablesLabel);

        // The Browse listener writes its result into the file field, which fires the document
        // listener registered below and so stores the new path.
        getBrowseButton().addActionListener(new BrowseButtonListener(this));
        getFileField().getDocument().addDocumentListener(this);

        getParameterField().getDocument().addDocumentListener(this);
    }

    /**
     * @see DocumentListener#changedUpdate
     */
    @Override
    public final void changedUpdate(DocumentEvent e) {
        // All three document callbacks do the same thing: any insert, removal or attribute change
        // stores the whole action again from both fields.
        this.execute();
    }

    /**
     * @see DocumentListener#insertUpdate
     */
    @Override
    public final void insertUpdate(DocumentEvent e) {
        this.execute();
    }

    /**
     * @see DocumentListener#removeUpdate
     */
    @Override
    public final void removeUpdate(DocumentEvent e) {
        this.execute();
    }

    /**
     * Execute this action's update method
     */
    @Override
    public final void execute() {

        // Returns without storing or touching the header while EditState reports updates disabled.
        if (EditState.getInstance().isUpdatesEnabled() == false) {
            return;
        }

        String text = getFileField().getText();
        // An empty file name is not stored, and only the header shows a message; the parameter
        // field may be empty.
        if (text.length() == 0) {
            owner.updateHeaderText("no file name entered");
            return;
        }

        TranslatorSelection selection = TranslatorSelection.getInstance();
        // With no translator selected nothing is stored and the header is left as it is.
        if (selection.isTranslatorSelected() == true) {

            try {
                Constants.logInfo(this.getClass(), "update ExecuteFile Translation");
                // Both fields are read here, so the parameters are stored together with the
                // current file name on each call.
                MTHighLevel.createExecuteFileTranslation(selection.presetIndex, selection.translatorIndex, getFileField().getText(), getParameterField().getText());
                EditState.getInstance().setUnsavedChanges(true);
                // The header is cleared only after a successful store; a failure leaves the error
                // text from the catch block.
                owner.clear();

            } catch (Exception exc) {
                // Any exception from the store is shown in the header prefixed with error:, and
                // unsaved changes are not flagged.
                owner.updateHeaderText("error: " + exc.getLocalizedMessage());
            }
        }
    }

    /**
     * Shows the values of the given execute file action.
     */
    @Override
    public final void applyContent(Object ota) {
        // Any object other than a TTransExecuteFileAction raises a ClassCastException here.
        TTransExecuteFileAction ea = (TTransExecuteFileAction) ota;

        ComponentUtils.setTextPreservingCaret(getFileField(), ea.getFileName());
        ComponentUtils.setTextPreservingCaret(getParameterField(), ea.getParams());
    }

    /**
     * Clears the input fields.
     */
    @Override
    public final void refresh() {
        // Emptying a non-empty field fires removeUpdate, so execute runs and, if updates are
        // enabled, reports that no file name is entered.
        getFileField().setText("");
        getParameterField().setText("");
    }

    /**
     * returns the small help for the variables.
     * @return the String
     */
    public static String getVariableHelp() {
        // Returns the same table that buildContent shows in the variables label.
        return "<pre>%pp%       107     - default=decimal<br>"
                + "%d pp%     107     - decimal<br>"
                + "%4d pp%     107    - formatted, 4 chars<br>"
                + "%05d pp%   00107   - decimal, 5 digits<br>"
                + "%06X pp%   00006B  - hex uppercase<br>"
                + "%3x pp%     6b     - hex lowercase<br>"
                + "%c pp%     k       - ASCII character</pre>";
    }

    /**
     * @return the lazily created file name field
     */
    public final JTextField getFileField() {
        // Created on first call, so the Browse listener and buildContent get the same field
        // instance.
        if (this.fileField == null) {
            this.fileField = new JTextField();
            this.fileField.setName("tfFile");
            ComponentUtils.setHeight(this.fileField, 21);
        }
        return this.fileField;
    }

    /**
     * @return the lazily created parameter field
     */
    private JTextField getParameterField() {
        if (this.parameterField == null) {
            this.parameterField = new JTextField();
            this.parameterField.setName("tfParameter");
            ComponentUtils.setHeight(this.parameterField, 21);
        }
        return this.parameterField;
    }

    /**
     * @return the lazily created browse button
     */
    private JButton getBrowseButton() {
        if (this.browseButton == null) {
            this.browseButton = new JButton("Browse...");
        }
        return this.browseButton;
    }
}
