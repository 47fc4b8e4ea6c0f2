/*
 * Builds and shows modal JOptionPane dialogs for the application: it picks a parent window, adds
 * the application name to each title, sets window icons and binds letter keys to the buttons. The
 * singleton reads those letter keys once, at construction, from the button texts of throwaway
 * option panes, and registerKeys attaches actions that store a value into the shown pane. Each
 * show method creates a dialog from a pane, shows it modally, turns the pane's value into an int
 * with getOptionResult and then disposes the dialog. showMessage adds preference-backed "do not
 * show again" handling on top of this path.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Invoke GUI dialogs for questions or answers.
 * <ul>
 * <li>set the window icons of new dialogs
 * <li>find a parent window for dialogs
 * <li>center dialogs above the parent window
 * <li>bring the application to front before showing a dialog
 * <li>register keyboard shortcuts for the dialog buttons
 * <li>embed html text into dialog labels
 * </ul>
 */
public class DialogHelper {

    /**
     * All four keys are filled once by initKeyStrokes and read by registerKeys for every dialog; a
     * slot can stay null when KeyStroke.getKeyStroke rejects a button's first letter.
     */
    private KeyStroke firstKey = null; // key of the first yes/no/cancel button
    private KeyStroke thirdKey = null; // key of the third yes/no/cancel button
    private KeyStroke secondKey = null; // key of the second yes/no/cancel button
    private KeyStroke okKey = null; // key of the single button of a default option dialog


    /**
     * Created lazily by getInstance; the static show methods reach the instance method
     * registerKeys through it.
     */
    private static DialogHelper instance;

    public static DialogHelper getInstance() {
        if (instance == null) instance = new DialogHelper();
        return instance;
    }

    /**
     * Private constructor, determines the button keys.
     */
    private DialogHelper() {
        this.initKeyStrokes();
    }


    /**
     * Walks the child panels of a fresh YES_NO_CANCEL pane and then a fresh DEFAULT_OPTION pane,
     * and turns the first character of each button text into a KeyStroke with
     * KeyStroke.getKeyStroke(String). The keys therefore follow the button labels and button order
     * that the look and feel supplies, not fixed letters.
     */
    private void initKeyStrokes() {
        JOptionPane opt;
        int n;
        // Take the first letters of the yes/no/cancel buttons as keys.
        opt = new JOptionPane("", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
        n = opt.getComponentCount();
        for (int i = 0; i < n; i++) {
            Component comp = opt.getComponent(i);
            if (comp instanceof JPanel) {
                JPanel pan = (JPanel) opt.getComponent(i);
                int m = pan.getComponentCount();
                for (int j = 0; j < m; j++) {
                    Component comp2 = pan.getComponent(j);
                    if (comp2 instanceof JButton) {
                        JButton butt = (JButton) pan.getComponent(j);
                        // Only the first character counts, so a button labeled "Yes" gives the
                        // string "Y".
                        String mne = butt.getText().substring(0, 1);
                        // The buttons fill the slots in the order the panel holds them; a null
                        // parse result leaves the slot empty, so the next button's letter goes
                        // into that same slot, and buttons after the third are ignored.
                        if (firstKey == null) {
                            firstKey = KeyStroke.getKeyStroke(mne);
                        } else if (secondKey == null) {
                            secondKey = KeyStroke.getKeyStroke(mne);
                        } else if (thirdKey == null) {
                            thirdKey = KeyStroke.getKeyStroke(mne);
                        }
                    }
                }
            }
        }

        // In the second step, take the key of the button of a DEFAULT_OPTION dialog.
        opt = new JOptionPane("", JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
        n = opt.getComponentCount();
        for (int i = 0; i < n; i++) {
            Component comp = opt.getComponent(i);
            if (comp instanceof JPanel) {
                JPanel pan = (JPanel) opt.getComponent(i);
                int m = pan.getComponentCount();
                for (int j = 0; j < m; j++) {
                    Component comp2 = pan.getComponent(j);
                    if (comp2 instanceof JButton) {
                        JButton butt = (JButton) pan.getComponent(j);
                        String mne = butt.getText().substring(0, 1);
                        // Only the first button found is kept.
                        if (okKey == null) {
                            okKey = KeyStroke.getKeyStroke(mne);
                        }
                    }
                }
            }
        }

    }


    /**
     * Find a parent window for dialogs.
     * <p>
     * This is the visible, not iconified active window, else the visible,
     * not iconified main application frame.
     *
     * @return the parent window, or null if none was found.
     */
    public static Window findParentWindow() {
        KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Window awin = focus.getActiveWindow();
        // Windows that are not Frames, such as dialogs, have no extended state, so only their
        // visibility is checked; a Frame must also not have the ICONIFIED bit set.
        if (awin != null && awin.isVisible() && (!(awin instanceof Frame) || (((Frame) awin).getExtendedState() & java.awt.Frame.ICONIFIED) == 0)) {
            Constants.logDebug(DialogHelper.class, "Using ActiveWindow as parent.");
            return awin;
        } else if (MidiTranslator.isInstantiated() && MidiTranslator.getInstance().hasMainFrame() && MidiTranslator.requireMainFrame().isVisible() && (MidiTranslator.requireMainFrame().getExtendedState() & java.awt.Frame.ICONIFIED)==0) {
            Constants.logDebug(DialogHelper.class, "Using AppFrame as parent.");
            return MidiTranslator.requireMainFrame();
        }
        Constants.logDebug(DialogHelper.class, "Cannot find parent window.");
        // Callers pass this null on to createDialog, which then uses JOptionPane's shared root
        // frame as owner.
        return null;
    }

    /**
     * Use DialogHelper.findParentWindow() to get the current frame for new dialogs.
     * If none is found, prepare the main frame and search again.
     *
     * @return the parent window, or null if still none was found.
     */
    public static Window findParentWindowOrShow() {
        Window parent = findParentWindow();
        if (parent != null){
            return parent;
        }

        // Second attempt after MidiTranslator.closeSplashWindow(true); the result can still be
        // null.
        MidiTranslator.closeSplashWindow(true);

        return findParentWindow();
    }

    /**
     * Get pressed button.
     * <p>
     * You need to provide translation values if you provide custom buttons,
     * otherwise standard option numbers will handled automatically.
     *
     * @param pane the dismissed option pane
     * @param buttonvalues Translation of standard JOptionPane values for custom buttons, in case of custom buttons, null for standard.
     * @return Standard JOptionPane value of standard button, translated value of custom buttons, else CANCEL_OPTION.
     */
    private final static int getOptionResult(JOptionPane pane, int[] buttonvalues) {
        int ret;
        // For standard buttons JOptionPane stores an Integer such as YES_OPTION (0), NO_OPTION (1)
        // or CANCEL_OPTION (2), and the key actions from registerKeys store Integers as well.
        Object optionok = pane.getValue();
        if (optionok instanceof Integer) {
            ret = ((Integer) optionok).intValue();
        } else {
            // No standard option value, look up the custom buttons.
            ret = JOptionPane.CANCEL_OPTION;
            // With custom options the value is the chosen option object itself, so it is matched
            // by identity against getOptions and translated through buttonvalues at the same
            // index. Example: pressing "Quit" in the quit-or-minimize dialog yields obtons[1], so
            // ret becomes buttonvalues[1] = 11.
            Object[] obtons = pane.getOptions();
            // Closing the window leaves a value that is not an Integer and matches no option, and
            // arrays of different lengths skip the lookup, so both cases end as CANCEL_OPTION.
            if (buttonvalues != null && obtons != null && obtons.length == buttonvalues.length) {
                for (int i = 0; i < obtons.length; i++) {
                    if (obtons[i] == optionok) {
                        ret = buttonvalues[i];
                        break; // stop iteration
                    }
                }
            }
        }
        Constants.logDebug(DialogHelper.class, "return value: " + ret);
        return ret;
    }

    /**
     * Bounce the application icon and bring the current parent window to front.
     */
    public static void bringToFront() {
        // The parent can be null; then only the icon bounce happens.
        Window parent = findParentWindow();
        bounceAndFocus(parent);
    }

    /**
     * Bounce the application icon and bring the window to front.
     *
     * @param parent Window to bring to front and focus; null if not given
     */
    private static void bounceAndFocus(Window parent) {
        // The bounce is requested whether or not a parent window exists.
        MTHighLevel.bounceApplicationIcon(true);

        if (parent != null) {
            // toFront and requestFocus run later on the event dispatch thread through
            // WindowActivator, after the events already queued.
            EventQueue.invokeLater(new WindowActivator(parent));
        }
    }

    /**
     * Show a predefined message dialog, unless the user chose not to show it again.
     *
     * @param kind the kind of message
     * @param subject text inserted into some of the messages
     * @return the chosen option value
     */
    public final int showMessage(DialogKind kind, String subject) {
        // Each DialogKind case below overrides these defaults; settingskey stays null and cbtxt
        // stays empty for kinds that have no "do not show again" preference.
        PreferenceKeys settingskey = null;
        String msg = "";
        int messageType = JOptionPane.QUESTION_MESSAGE;
        String title = "";
        String cbtxt = "";
        int optiontype = JOptionPane.YES_NO_CANCEL_OPTION;
        Object[] options = null;
        int[] buttonvalues = null;
        String details = "";
        boolean bounce = false;
        switch (kind) {
            case logInfo: {
                settingskey = PreferenceKeys.keyCurrentDoNotShowLoggerWarning;
                msg = "The log window can use a lot of processor resources of your <br>computer, especially when using rules. Since this can affect <br>real-time performance of MIDI Translator, you should use the <br>log window only during development of your presets.";
                cbtxt = "Do not show in future";
                messageType = JOptionPane.INFORMATION_MESSAGE;
                optiontype = JOptionPane.DEFAULT_OPTION;
                title = "Information";
            }
            break;
            case exitQuestion: {
                settingskey = PreferenceKeys.keyCurrentDontAskForClose;
                msg = "Do you really want to quit " + MTHighLevel.getAppFullName() + "?";
                cbtxt = "Do not ask in future";
                messageType = JOptionPane.QUESTION_MESSAGE;
                bounce = true;
                title = "Confirm";
            }
            break;
            case exitOrMinimizeQuestion: {
                settingskey = PreferenceKeys.keyCurrentDontAskForQuitOrMinimize;
                msg = "Do you really want to quit " + MTHighLevel.getAppFullName() + "?<br/>Or do you want to minimize the window instead?";
                cbtxt = "Always do this in future";
                // Custom option strings replace the standard buttons, and getOptionResult maps
                // them by index to buttonvalues, so both arrays must keep the same order and
                // length.
                options = new Object[]{
                    "Minimize",
                    "Quit",
                    "Cancel"
                };
                // 10 and 11 lie outside JOptionPane's standard results (-1 to 2), so callers can
                // tell minimize and quit apart from yes, no and cancel.
                buttonvalues = new int[3];
                buttonvalues[0] = 10; // minimize button pressed
                buttonvalues[1] = 11; // quit button pressed
                buttonvalues[2] = JOptionPane.CANCEL_OPTION; // pressed Cancel button
                messageType = JOptionPane.QUESTION_MESSAGE;
                optiontype = JOptionPane.DEFAULT_OPTION;
                bounce = true;
                title = "Quit or Minimize";
            }
            break;
            case savedInfo: {
                settingskey = PreferenceKeys.keyCurrentDontShowSaveInfo;
                msg = "Project successfully saved.";
                messageType = JOptionPane.INFORMATION_MESSAGE;
                optiontype = JOptionPane.DEFAULT_OPTION;
                cbtxt = "Do not show in future";
                title = "Information";
            }
            break;
            case savedInfoNoPorts: {
                settingskey = PreferenceKeys.keyCurrentDontShowSaveNoPortsWarning;
                msg = "Warning: The project you have just saved does not have MIDI device selections.<br/>You should select appropriate MIDI devices in the project properties, preset properties, or in the MIDI actions.";
                messageType = JOptionPane.WARNING_MESSAGE;
                optiontype = JOptionPane.DEFAULT_OPTION;
                cbtxt = "Do not show in future";
                title = "Warning";
            }
            break;
            case overrideFileQuestion: {
                msg = "File already exists, do you want to overwrite it?";
                title = "Information";
            }
            break;
            case saveProjectQuestion: {
                msg = "You have edited the project. Do you want to save it to a file?";
                title = "Confirm";
            }
            break;
            case saveExistingProjectQuestion: {
                msg = "You have made changes to project \"" + subject + "\".\nDo you want to save it?";
                title = "Confirm";
            }
            break;
            case deletePresetQuestion: {
                settingskey = PreferenceKeys.keyCurrentDontAskForDeletePreset;
                msg = "Are you sure to delete preset \"" + subject + "\"?";
                messageType = JOptionPane.QUESTION_MESSAGE;
                cbtxt = "Do not ask in future";
                title = "Confirm";
            }
            break;
            case deleteSelectedPresetQuestion: {
                settingskey = PreferenceKeys.keyCurrentDontAskForDeletePreset;
                msg = "Are you sure to delete the selected presets?";
                messageType = JOptionPane.QUESTION_MESSAGE;
                cbtxt = "Do not ask in future";
                title = "Confirm";
            }
            break;
            case deleteTranslatorQuestion: {
                settingskey = PreferenceKeys.keyCurrentDontAskForDeleteTranslator;
                msg = "Are you sure to delete translator \"" + subject + "\"?";
                messageType = JOptionPane.QUESTION_MESSAGE;
                cbtxt = "Do not ask in future";
                title = "Confirm";
            }
            break;
            case deleteSelectedTranslatorsQuestion: {
                settingskey = PreferenceKeys.keyCurrentDontAskForDeleteTranslator;
                msg = "Are you sure to delete the selected translators ?";
                messageType = JOptionPane.QUESTION_MESSAGE;
                cbtxt = "Do not ask in future";
                title = "Confirm";
            }
            break;
            case undefinedExceptionInfo: {
                msg = "Problem starting up this program.\nPlease reinstall it.\n[" + subject + "]";
                optiontype = JOptionPane.DEFAULT_OPTION;
                messageType = JOptionPane.ERROR_MESSAGE;
                title = "Error";
            }
            break;
            case adjustVirtualMIDIPortsQuestion: {
                settingskey = PreferenceKeys.keyCurrentVirtualMidiDetectUsageDontAsk;
                msg = "This project file uses more virtual MIDI ports than you have configured.<br/>Press Yes to add the missing MIDI ports now.";
                messageType = JOptionPane.QUESTION_MESSAGE;
                cbtxt = "Do not ask in future";
                title = "Confirm";
            }
            break;
            // Any other kind returns CANCEL_OPTION at once, without showing anything.
            default:
                return JOptionPane.CANCEL_OPTION;
        }
        // Every case sets a title, so "Confirm", for example, becomes "Confirm - " followed by the
        // full application name.
        if (!title.isEmpty()) {
            title += " - " + MTHighLevel.getAppFullName();
        }

        // Check if dialog was hidden
        boolean haveto = true;
        // default return value is yes
        int ret = JOptionPane.YES_OPTION;
        // A stored true under settingskey means the user ticked the checkbox earlier. The dialog
        // is then skipped and YES_OPTION (0) is returned, except for the quit-or-minimize
        // question, which replays the stored choice as 10 (minimize) or 11 (quit).
        if (settingskey != null) {
            SettingsManager settings = SettingsManager.getInstance();
            haveto = !settings.getBoolSetting(settingskey);
            if (!haveto && kind == DialogKind.exitOrMinimizeQuestion) {
                boolean isminimizable = settings.getBoolSetting(PreferenceKeys.keyCurrentOnWindowCloseDoMinimize);
                if (isminimizable) {
                    ret = 10;
                } else {
                    ret = 11;
                }
            }
        }

        if (haveto) {
            // The parent is looked up once and shared by the bounce and the dialog.
            Window parent = findParentWindow();

            if (bounce) {
                DialogHelper.bounceAndFocus(parent);
            }
            // details is always empty on this path; showInfoWithDetails is the method that passes
            // real details.
            MessagePanel mpanel = new MessagePanel(msg, cbtxt, details);
            JOptionPane pane = new JOptionPane(mpanel, messageType, optiontype);
            if (options != null) {
                // setOptions after construction swaps the standard buttons for the custom strings.
                pane.setOptions(options);
            }

            // Show the dialog.
            final JDialog dialog = pane.createDialog(parent, title);
            // setDialog must follow createDialog, because the dialog only exists from that point
            // on.
            mpanel.setDialog(dialog);

            Constants.setWindowIcons(dialog);
            // The message type and option type decide which of the four keys get bound on the
            // dialog's root pane, and this must happen before the dialog is shown.
            registerKeys(pane, dialog, messageType, optiontype);

            // Blocks here, because createDialog returns a modal dialog; setting the pane's value,
            // whether by a button or by a key action, hides the dialog and returns control.
            dialog.setVisible(true);
            ret = getOptionResult(pane, buttonvalues);
            // Cancel leaves the preference untouched, so a ticked checkbox is stored only together
            // with a non-cancel answer; any other answer stores the current checkbox state, which
            // can also reset the preference to false.
            if (ret != JOptionPane.CANCEL_OPTION && settingskey != null) {
                SettingsManager settings = SettingsManager.getInstance();
                settings.setBoolSetting(settingskey, Boolean.valueOf(mpanel.checkBox.isSelected()));
                if (mpanel.checkBox.isSelected()) {
                    // For the quit-or-minimize question the chosen action is stored as well, and
                    // the skip branch above reads it back: a result of 10 stores true, 11 stores
                    // false.
                    if (kind == DialogKind.exitOrMinimizeQuestion) {
                        // remember whether the user wants to minimize
                        SettingsManager.getInstance().setBoolSetting(PreferenceKeys.keyCurrentOnWindowCloseDoMinimize, Boolean.valueOf(ret == 10));
                    }
                }
            }

            // The pane's value was already read above, so the dialog can be released here.
            dialog.dispose();
        }

        return ret;

    }

    /**
     * Ask something with confirmation (Yes,No,Cancel).
     *
     * @param message
     *            Text for dialog
     * @return the chosen option value
     */
    public static int showConfirm(String message) {
        // The message is wrapped in html tags so the JLabel renders markup such as <br>; callers
        // pass only the inner markup.
        JOptionPane pane = new JOptionPane(new JLabel("<html>" + message + "</html>"), JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
        // Unlike the other dialogs, this title uses getAppNameWithEdition.
        JDialog dialog = pane.createDialog(findParentWindow(), "Confirm" + " - " + MTHighLevel.getAppNameWithEdition());
        DialogHelper.getInstance().registerKeys(pane, dialog, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
        Constants.setWindowIcons(dialog);
        // ComponentUtils.centerOnParent repositions the dialog after createDialog has laid it out
        // and before it is shown.
        ComponentUtils.centerOnParent(dialog);
        dialog.setVisible(true);
        // Returns the raw result: 0 for Yes, 1 for No, and 2 for Cancel or for closing the window.
        int ret = getOptionResult(pane, null);
        dialog.dispose();
        return ret;
    }

    /**
     * Ask something with confirmation (Yes,No,Cancel).
     *
     * @return true if user answered with yes.
     */
    public static boolean askConfirm(String message) {
        JOptionPane pane = new JOptionPane(new JLabel("<html>" + message + "</html>"), JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
        JDialog dialog = pane.createDialog(DialogHelper.findParentWindow(), "Confirm" + " - " + MTHighLevel.getAppFullName());
        DialogHelper.getInstance().registerKeys(pane, dialog, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
        Constants.setWindowIcons(dialog);
        ComponentUtils.centerOnParent(dialog);
        dialog.setVisible(true);
        int ret = getOptionResult(pane, null);
        dialog.dispose();
        // OK_OPTION and YES_OPTION are both 0 in JOptionPane, so this is true only for the Yes
        // button or its letter key; No, Cancel and closing the window give false.
        if (ret == JOptionPane.OK_OPTION) return true;
        return false;
    }

    public static void showInfo(String message) {
        // The result is never read, so every way of closing this dialog just returns.
        JOptionPane pane = new JOptionPane(new JLabel("<html>" + message + "</html>"), JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
        JDialog dialog = pane.createDialog(DialogHelper.findParentWindow(), "Information" + " - " + MTHighLevel.getAppFullName());
        Constants.setWindowIcons(dialog);
        ComponentUtils.centerOnParent(dialog);
        DialogHelper.getInstance().registerKeys(pane, dialog, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
        dialog.setVisible(true);
        dialog.dispose();
    }

    public static boolean confirmComponent(String title, JComponent jcomp) {
        JOptionPane pane = new JOptionPane(jcomp, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        // The application name is appended only when the title does not already contain it:
        // "Settings" becomes "Settings - " plus the name, and a title that already carries the
        // name is left alone.
        if (title.indexOf(MTHighLevel.getAppFullName()) < 0) title += " - " + MTHighLevel.getAppFullName();
        JDialog dialog = pane.createDialog(DialogHelper.findParentWindow(), title);
        // PLAIN_MESSAGE with OK_CANCEL_OPTION matches no branch in registerKeys, so this dialog
        // gets no letter shortcuts.
        DialogHelper.getInstance().registerKeys(pane, dialog, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        Constants.setWindowIcons(dialog);
        ComponentUtils.centerOnParent(dialog);
        dialog.setVisible(true);
        int ret = getOptionResult(pane, null);
        dialog.dispose();
        // True only for OK (0); Cancel (2) and closing the window give false.
        if (ret == JOptionPane.OK_OPTION) return true;
        return false;
    }

    public static boolean showError(String message) {
        CollapsibleLabel cl = new CollapsibleLabel(message);
        JOptionPane pane = new JOptionPane(cl, JOptionPane.ERROR_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = pane.createDialog(DialogHelper.findParentWindow(), "Error" + " - " + MTHighLevel.getAppFullName());
        // ERROR_MESSAGE with OK_CANCEL_OPTION selects the registerKeys branch that binds okKey to
        // 0 and thirdKey to 2.
        DialogHelper.getInstance().registerKeys(pane, dialog, JOptionPane.ERROR_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        Constants.setWindowIcons(dialog);
        ComponentUtils.centerOnParent(dialog);
        dialog.setVisible(true);
        int ret = getOptionResult(pane, null);
        dialog.dispose();
        // True for OK, false for Cancel or for closing the window.
        if (ret == JOptionPane.OK_OPTION) return true;
        return false;
    }

    /**
     * Register shortcuts for the buttons of the dialog.
     *
     * @param pane the option pane shown in the dialog
     * @param dialog the dialog
     * @param messageType message type of the pane
     * @param optiontype option type of the pane
     */
    private void registerKeys(JOptionPane pane, JDialog dialog, int messageType, int optiontype) {
        // Bindings use WHEN_IN_FOCUSED_WINDOW on the root pane, so they fire whichever child has
        // focus. Each action only stores an Integer into the pane, which hides the dialog;
        // getOptionResult then reads that value.
        if (optiontype == JOptionPane.DEFAULT_OPTION) {
            dialog.getRootPane().registerKeyboardAction(new PaneValueZeroAction(this, pane), this.okKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
        } else if (optiontype == JOptionPane.YES_NO_CANCEL_OPTION) {
            // The values 0, 1 and 2 are YES_OPTION, NO_OPTION and CANCEL_OPTION, bound to the
            // first, second and third button letters found by initKeyStrokes.
            dialog.getRootPane().registerKeyboardAction(new PaneValueZeroKeyAction(this, pane), this.firstKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
            dialog.getRootPane().registerKeyboardAction(new PaneValueOneAction(this, pane), this.secondKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
            dialog.getRootPane().registerKeyboardAction(new PaneValueTwoAction(this, pane), this.thirdKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
        } else if (messageType == JOptionPane.ERROR_MESSAGE && optiontype == JOptionPane.OK_CANCEL_OPTION) {
            dialog.getRootPane().registerKeyboardAction(new PaneEscZeroAction(this, pane), this.okKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
            dialog.getRootPane().registerKeyboardAction(new PaneEscTwoAction(this, pane), this.thirdKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }


    public static boolean showInfoWithDetails(String message, String details) {
        // The checkbox text is empty, and the result comes from the panel's buttonPressed field,
        // read after the modal dialog closes, not from the pane's value.
        MessagePanel mpanel = new MessagePanel(message, "", details);
        int messageType = JOptionPane.INFORMATION_MESSAGE;
        int optiontype = JOptionPane.DEFAULT_OPTION;
        JOptionPane pane = new JOptionPane(mpanel, messageType, optiontype);
        String title = "Information" + " - " + MTHighLevel.getAppFullName();
        JDialog dialog = pane.createDialog(DialogHelper.findParentWindow(), title);
        mpanel.setDialog(dialog);
        Constants.setWindowIcons(dialog);
        ComponentUtils.centerOnParent(dialog);
        DialogHelper.getInstance().registerKeys(pane, dialog, messageType, optiontype);
        dialog.setVisible(true);

        dialog.dispose();
        return mpanel.buttonPressed;
    }

}
