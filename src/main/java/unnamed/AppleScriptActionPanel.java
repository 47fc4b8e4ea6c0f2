/*
 * Edits one AppleScript action of the selected translator. buildContent lays out the description,
 * handler name, parameter and script fields and attaches a document listener to each of them.
 * Every edit then runs execute, which writes all four values into the native AppleScriptAction and
 * marks the project as having unsaved changes. The action reference is shared state guarded by the
 * panel's monitor: onOpen looks it up without creating it, execute creates it on the first edit,
 * applyContent swaps in the action being shown and onClose drops it. Messages returned by the
 * setters build up in statusMessage, which refreshStatus shows in the owner's header.
 */
package unnamed;

import com.selrimex.mt.jni.AppleScriptAction;
import com.selrimex.mt.jni.TTransType;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.TranslatorSelection;
import com.selrimex.mt.swing.lookAndFeel.LineHighlightTextArea;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AppleScriptActionPanel extends TransTypeAction implements ActionListener, DocumentListener
{
    //////////////////////////////////////////
    // Fields
    private AppleScriptAction action = null;

    //////////////////////////////////////////
    // UI
    private JLabel titleLabel;
    private JLabel descriptionLabel;
    private JTextField descriptionField;
    private LineHighlightTextArea scriptArea;
    private JTextField paramsField;
    
    /**
     * Collapsible header over the handler-name section; its trailing text repeats the handler name
     * while one is set, so the name stays visible when the section is collapsed.
     */
    private CollapsibleHeader advancedPanel;
    private JTextField handlerField;

    /**
     * Stays null when stateChoice is true, because the button is only built in the other case;
     * updateTestButton and actionPerformed rely on that null check.
     */
    private JButton testButton;

    //////////////////////////////////////////
    // Logic
    private String statusMessage = "";

    /**
     * With assertions enabled, the constructor requires state to be false. The value is passed on
     * to the superclass unchanged.
     */
    public AppleScriptActionPanel(boolean state) {
        super(state);
        assert(!state);
    }

    @Override
    public final TTransType getTransType() {
        return TTransType.ttAppleScript;
    }

    @Override
    public final void buildContent()
    {
        setLayout(new ColumnLayout2());

        //////////////////////////////
        // Header
        JPanel headerPanel = PanelUtil.createSpacedPanel(3, true, false);
        titleLabel = new JLabel("Execute AppleScript");
        ComponentUtils.makeBold(titleLabel);
        headerPanel.add(titleLabel);
        headerPanel.add(Box.createHorizontalGlue(),"variable");
        // The Test button exists only when stateChoice is false.
        if (!stateChoice) {
            testButton = new JButton("Test");
            testButton.addActionListener(this);
            // The height is pinned to 21 pixels for both the maximum and the preferred size, while
            // the preferred width keeps the button's natural width, so the button lines up with
            // the 21-pixel text fields.
            Dimension maxSize = new Dimension(Integer.MAX_VALUE, 21);
            testButton.setMaximumSize(maxSize);
            Dimension prefSize = testButton.getPreferredSize();
            prefSize.height = 21;
            testButton.setPreferredSize(prefSize);
            headerPanel.add(testButton);
        }
        ComponentUtils.setFixedHeight((Component) headerPanel);
        add(headerPanel);
        add(Box.createVerticalStrut(5));

        // Description Label
        descriptionLabel = new CollapsibleLabel();
        String text;
        text = "This outgoing action allows you to execute arbitrary AppleScript code on macOS systems.";
        
        // On systems other than macOS, a notice is prepended to the text. On macOS, the parameter
        // and handler instructions are appended instead.
        if (!Constants.isMacOs())
            text = "On Windows Systems, the AppleScript action is ignored.<br/>" + text;
        else {
            text += "<br/>You can use variables by listing them in the Parameters, separated with a comma.";
            text += "<br/>Use the advanced section to set a global handler name.";    
        }

        descriptionLabel.setText(text);
        add(descriptionLabel);
        add(Box.createVerticalStrut(5));

        add(new JLabel("Description:"));
        descriptionField = new JTextField();
        descriptionField.setText("");
        ComponentUtils.setHeight(descriptionField, 21);
        add(descriptionField);
        add(Box.createVerticalStrut(5));
        
        // Advanced Field
        JPanel advancedPanelWithContent = PanelUtil.createPanelWithGap(0);
        // A 20-pixel left inset indents the advanced content under its header.
        advancedPanelWithContent.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
        advancedPanelWithContent.add(new CollapsibleLabel("Specifying a handler name makes this script globally available "
                + "and can be called by the handler name from other Outgoing Action scripts, and from the "
                + "Project Global AppleScript.<br/>" + "<b>NOTE: every handler name must be unique for the entire project.</b>"));

        advancedPanelWithContent.add(Box.createVerticalStrut(5));
        advancedPanelWithContent.add(new JLabel("Handler Name:"));
        handlerField = new JTextField();
        handlerField.setText("");
        ComponentUtils.setHeight(handlerField, 21);
        advancedPanelWithContent.add(handlerField);
        // The header takes the content panel, and both are added to this panel below. The section
        // starts collapsed, and applyContent expands it when the loaded action has a handler name.
        advancedPanel = new CollapsibleHeader(advancedPanelWithContent, "Advanced", 0, false);
        advancedPanel.setExpanded(false, false);
        ComponentUtils.setFixedHeight((Component) advancedPanel);
        add(advancedPanel);
        add(advancedPanelWithContent);
        add(Box.createVerticalStrut(5));

        add(new JLabel("Parameters (comma separated):"));
        paramsField = new JTextField();
        paramsField.setText("");
        ComponentUtils.setHeight(paramsField, 21);
        add(paramsField);
        add(Box.createVerticalStrut(5));

        add(new JLabel("Script:")); 
        scriptArea = new LineHighlightTextArea();
        scriptArea.setWrapStyleWord(true);
        scriptArea.setLineWrap(true);
        scriptArea.setOpaque(true);
        // Only Ctrl+Tab and Ctrl+Shift+Tab move focus, so Tab is typed into the script.
        scriptArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                Collections.singleton(AWTKeyStroke.getAWTKeyStroke("ctrl TAB")));
        scriptArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                Collections.singleton(AWTKeyStroke.getAWTKeyStroke("ctrl shift TAB")));
        JScrollPane scriptHolder = new JScrollPane(scriptArea);
        scriptHolder.setOpaque(true);
        scriptHolder.getViewport().setOpaque(true);
        // The preferred size of 10 by 100 gives the script pane a starting height and leaves its
        // width to the layout. The grip added below is placed under the pane and is tied to an
        // edit-window preference key.
        scriptHolder.setPreferredSize(new Dimension(10, 100));
        add(scriptHolder);
        add(new SplitPaneGrip(scriptHolder, AssociatePlacement.UNDER_ASSOCIATE, 4, PreferenceKeys.keyEditWindowActionAppleScript));

        // The listeners are registered last, so the setText calls made while building the fields
        // never reach execute.
        refreshStatus("");
        descriptionField.getDocument().addDocumentListener(this);
        scriptArea.getDocument().addDocumentListener(this);
        handlerField.getDocument().addDocumentListener(this);
        paramsField.getDocument().addDocumentListener(this);
    }



    /**
     * The Test button runs testExecute under the panel's lock, so onClose or applyContent cannot
     * swap the action out mid-call. When no action is resolved yet, a press does nothing. Any
     * other source falls through to execute.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Test button runs the current script once
        if (e.getSource() == testButton) {
            synchronized (this) {
                if (action != null) {
                    action.testExecute();
                }
            }
            return;
        }

        execute();
    }


    /**
     * Changed, inserted and removed text all route to execute, so every keystroke in any of the
     * four fields rewrites the whole action.
     */
    @Override
    public void changedUpdate(DocumentEvent e)
    {
        execute();
    }


    @Override
    public void insertUpdate(DocumentEvent e)
    {
        execute();
    }


    @Override
    public void removeUpdate(DocumentEvent e)
    {
        execute();
    }
    
    /**
     * Trimmed, so a handler name made only of whitespace counts as empty.
     */
    private String getHandlerName()
    {
        return handlerField.getText().trim();
    }
    
    private void updateHandlerStatus()
    {
        String handlerName = getHandlerName();
        if (!handlerName.isEmpty()) {
            advancedPanel.setTrailingText("Handler name: " + handlerName);                    
        } else {
            advancedPanel.setTrailingText("");
        }
    }
    
    /**
     * Returns without touching the status when EditState updates are disabled or no translator is
     * selected. On the first edit, a missing action is created through resolveAction(true).
     */
    @Override
    public final synchronized void execute()
    {
        EditState edit_state = EditState.getInstance();
        if (!edit_state.isUpdatesEnabled()) {
            return;
        }
        
        TranslatorSelection translator_selection = TranslatorSelection.getInstance();
        if (!translator_selection.isTranslatorSelected()) {
            return;
        }

        Constants.logInfo(getClass(), "Update/Create AppleScriptAction: " + descriptionField.getText());
        if (action==null) {
            action = resolveAction(true);
        }
        if (action != null) {
            // The message from setScript starts a new status. The messages from setParams and
            // setScriptName are appended to it, while setDescription contributes none.
            statusMessage = action.setScript(scriptArea.getText());

            action.setDescription(descriptionField.getText());
            String paramsMsg = action.setParams(paramsField.getText());
            statusMessage = joinMessages(statusMessage, paramsMsg);
            
            String scriptMsg = action.setScriptName(getHandlerName());
            statusMessage = joinMessages(statusMessage, scriptMsg);
                
            edit_state.setUnsavedChanges(true);
        } else {
            // Reached only when resolveAction could neither find nor create a valid action.
            statusMessage = "Action not found.";    
        }
        refreshStatus("");
    }
    
    /**
     * Joins two status texts with an HTML line break: ("a", "b") gives "a<br>b", while (null, "b")
     * or ("", "b") returns b unchanged. b must not be null whenever a is non-empty, because
     * b.isEmpty() is called on it.
     */
    private String joinMessages(String a, String b)
    {
        if (a == null || a.isEmpty()) {
            return b;
        } else if (b.isEmpty()) {
            return a;
        } else {
            return a + "<br>" + b;
        }
    }
    
    /**
     * A warning is only raised when both the extra message and statusMessage are non-empty, or
     * when the script is empty. For example, with an empty script and empty status, fullMsg
     * becomes "Please enter your script." and warning is true, so on macOS setHeaderText shows it.
     * Off macOS, or with nothing to say, the header is cleared. The Test button state is refreshed
     * in every case.
     */
    private void refreshStatus(String message)
    {
        boolean warning = !message.isEmpty() && !statusMessage.isEmpty();
        String fullMsg = joinMessages(statusMessage, message);
        
        if (scriptArea.getText().isEmpty()) {
            fullMsg = joinMessages(fullMsg, "Please enter your script.");
            warning = true;
        }
        
        if (!Constants.isMacOs() || fullMsg.isEmpty()) {
            owner.clear();
        } else if (warning) {
            owner.setHeaderText(fullMsg);
        } else {
            owner.getHeader().showMessage(null, fullMsg);
        }
        updateTestButton();
    }
    

    /**
     * Does nothing before buildContent has created the fields. Each setText that empties a
     * non-empty field fires the document listeners, so execute runs here unless EditState updates
     * are disabled.
     */
    @Override
    public final void refresh()
    {
        if (scriptArea==null) {
            return;
        }            
        scriptArea.setText("");
        descriptionField.setText("");
        paramsField.setText("");
        handlerField.setText("");
        updateHandlerStatus();
        statusMessage = "";
        refreshStatus("");
    }

    
    /**
     * Any object that is not an AppleScriptAction, including null, resets the panel through
     * refresh. The action and its field values are replaced together under the lock, so execute
     * never sees the new action with the old fields or the reverse. The undo history is discarded
     * so undo cannot bring back the previous action's script.
     */
    @Override
    public final void applyContent(Object translator_obj)
    {
        if (scriptArea==null) {
            return;
        }
        if (translator_obj instanceof AppleScriptAction) {
            synchronized (this) {
                statusMessage = "";
                action = (AppleScriptAction) translator_obj;
                ComponentUtils.setTextPreservingCaret(scriptArea, action.getScript());
                scriptArea.discardUndoHistory();
                String difinition = action.getDescription();
                ComponentUtils.setTextPreservingCaret(descriptionField, difinition);                
                updateTestButton();
                ComponentUtils.setTextPreservingCaret(handlerField, action.getScriptName());
                updateHandlerStatus();
                // The advanced section opens only when the loaded action has a non-blank handler
                // name.
                advancedPanel.setExpanded(!getHandlerName().isEmpty(), false);

                ComponentUtils.setTextPreservingCaret(paramsField, action.getParams());
            }
            refreshStatus("");
        } else {
            refresh();
        }
    }

    /**
     * Looks the action up without creating it, so the reference stays null until the first edit if
     * the translator has no AppleScript action yet.
     */
    @Override
    public final void onOpen()
    {
        synchronized (this) {
            action = resolveAction(false);   
        }
        refreshStatus("");
    }

    /**
     * Clearing the reference under the lock makes the Test button do nothing until the panel is
     * reopened or given content.
     */
    @Override
    public final void onClose()
    {
        synchronized (this) {
            action = null;
        }
    }

    /**
     * The button is enabled only when the owner's header is enabled and the system is macOS.
     */
    private void updateTestButton()
    {
        if (testButton != null) {
            testButton.setEnabled(owner.isHeaderEnabled() && Constants.isMacOs());
        }
    }
    
    /**
     * Builds a wrapper for the selected preset, translator and stateChoice. If that wrapper is
     * invalid and createIfMissing is set, the native action is created and validity is checked
     * again. Returns null when no translator is selected or the action is still invalid.
     */
    private AppleScriptAction resolveAction(boolean createIfMissing)
    {
        TranslatorSelection translator_selection = TranslatorSelection.getInstance();
        if (!translator_selection.isTranslatorSelected()) {
            return null;
        }
        AppleScriptAction action = new AppleScriptAction(translator_selection.presetIndex, translator_selection.translatorIndex, stateChoice);
        if (!action.isValid()) {
            if (createIfMissing) {
                action.create(translator_selection.presetIndex, translator_selection.translatorIndex, stateChoice);
            }
            if (!action.isValid()) {
                return null;
            }
        }
        return action;
    }
}
