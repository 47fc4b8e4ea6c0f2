/*
 * Builds and runs the Help menu commands: opening the local manual and online pages, license key
 * handling, purchase reminders and the about box. A static TranslatorAction array indexed by
 * HelpAction ordinal is filled by initActions on the first call to getAction, createHelpMenu or
 * install, so those may be called in any order. Every action uses the single shared handler
 * instance, whose performAction maps the action back to its constant and dispatches on it. The
 * public static helpers open the same dialogs and pages directly. Errors while running an action
 * are logged and shown to the user.
 */
package unnamed;

import static com.selrimex.mt.swing.Constants.debugEnabled;
import static com.selrimex.mt.swing.Constants.isMacOs;
import static com.selrimex.mt.swing.Constants.logError;
import static unnamed.HelpAction.*;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;
import com.selrimex.mt.swing.MidiTranslator;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

public final class HelpActions implements MenuActionHandler {

    /**
     * The slots for the two purchase reminder commands stay null unless debugEnabled; every reader
     * either skips those nulls or returns them.
     */
    private static TranslatorAction[] actions;

    private HelpActions() {
    }

    private static final HelpActions INSTANCE = new HelpActions();

    private static void initActions() {
        // Makes repeated calls harmless, so menus and bindings built later reuse the same action
        // objects.
        if (actions != null) {
            return;
        }

        // Each action lands at its constant's index, so the menu follows the enum order (forums
        // before video tutorials), not the order of these calls. Only help gets an accelerator,
        // F1.
        actions = new TranslatorAction[HelpAction.COUNT];

        //@formatter:off

        register(help, "Help", ToolbarIcons.helpIcon, "See the user manual and tutorials", KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        register(getSupport, "Get Support", null, "Check support options for " + MTHighLevel.getAppNameWithEdition() + " (online)", null);

        register(videoTutorials, "Video Tutorials", null, "Go to the " + MTHighLevel.getAppNameWithEdition() + " video tutorials (online)", null);
        register(forums, "Support Forums", null, "Go to the " + MTHighLevel.getAppNameWithEdition() + " support forums (online)", null);
        register(checkForUpdates, "Check for Updates", null, "Check for an updated version (online)", null);

        register(purchase, "Purchase MIDI Translator", null, "Purchase " + MTHighLevel.getAppNameWithEdition() + " (online)", null);
        // The label gets a debug prefix whenever debugEnabled, which is also the case in which
        // createHelpMenu shows this entry outside demo builds.
        register(enterLicenseKeyDummy, (debugEnabled ? "(DEBUG) " : "") + "Enter License Key...", null, "Instructions for entering your license key.", null);
        register(licenseWindow, "Change License...", null, "Enter a (new) license key.", null);
        register(removeLicense, "Remove License Key...", null, "Remove your license key from this computer.", null);
        // Without debugEnabled these two are never registered, so no action or menu item exists
        // for them.
        if (debugEnabled) {
            register(purchaseReminder1, "(DEBUG) Purchase Reminder (Trial Start)...", null, "", null);
            register(purchaseReminder2, "(DEBUG) Purchase Reminder (Over)...", null, "", null);
        }

        register(about, "About", null, "About this software", null);

        //@formatter:on
    }

    private static void register(HelpAction action, String name, Icon icon, String desc, KeyStroke accelerator) {
        actions[action.index] = new TranslatorAction(INSTANCE, action.index, name, icon, desc, accelerator);
    }

    /**
     * Returns null for a null argument and for a reminder command that was not registered.
     */
    public static TranslatorAction getAction(HelpAction help) {
        if (help == null) {
            return null;
        }

        initActions();
        return actions[help.index];
    }

    public static JMenu createHelpMenu() {
        initActions();

        JMenu menu = new JMenu();
        menu.setText("Help");
        menu.setMnemonic('H');

        // Filters: about is left out on macOS, demo builds hide changing and removing the license,
        // and full builds hide the trial notice entry unless debugging is on.
        for (TranslatorAction taction : actions) {
            if (taction != null) {
                if (taction.actionIndex == HelpAction.about.index && isMacOs()) {
                    continue;
                }
                if (MTHighLevel.isDemoOnly()) {
                    if (taction.actionIndex == HelpAction.licenseWindow.index) {
                        continue;
                    }
                    if (taction.actionIndex == HelpAction.removeLicense.index) {
                        continue;
                    }
                } else if (taction.actionIndex == HelpAction.enterLicenseKeyDummy.index && !debugEnabled) {
                    continue;
                }

                // Separators are added only before items that pass the filters; a macOS demo build
                // without debugging therefore gets no separator at all.
                if (taction.actionIndex == HelpAction.licenseWindow.index) {
                    menu.addSeparator();
                } else if (taction.actionIndex == HelpAction.about.index) {
                    menu.addSeparator();
                }
                menu.add(taction.createMenuItem());
            }
        }
        return menu;
    }

    public static void install(JComponent component) {
        initActions();

        // Bindings go into the window-wide input map keyed by the enum name; with the current
        // registrations, only F1 for help is bound.
        InputMap map = component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap action2classMap = component.getActionMap();
        for (TranslatorAction action : actions) {
            if (action != null) {
                KeyStroke accel = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
                if (accel != null) {
                    String actionName = HelpAction.values()[action.actionIndex].name();
                    map.put(accel, actionName);
                    action2classMap.put(actionName, action);
                }
            }
        }
    }

    @Override
    public final void performAction(TranslatorAction taction, ActionEvent e) {
        try {
            // actionIndex equals the constant's index, so values() recovers the constant.
            switch (HelpAction.values()[taction.actionIndex]) {
                case help: {
                    // The path is built with '/' and then converted to the platform separator, so
                    // on Windows every '/' in the whole path, including the doc directory part,
                    // becomes a backslash.
                    String path = Constants.getDocDirectory() + "/manual.pdf";
                    if (File.separatorChar != '/') {
                        path = path.replace('/', File.separatorChar);
                    }
                    BrowserUtils.openFile(path);
                    break;
                }
                case getSupport: {
                    BrowserUtils.openUrl(MTHighLevel.getSupportURL());
                    break;
                }
                case forums: {
                    BrowserUtils.openUrl(MTHighLevel.getForumURL());
                    break;
                }
                case videoTutorials: {
                    BrowserUtils.openUrl("https://www.youtube.com/playlist?list=PLzwHsH6-VZ8Qy_dxsf0LqorjarvnDIFiy");
                    break;
                }
                case checkForUpdates: {
                    BrowserUtils.openUrl(MTHighLevel.getUpdateURL());
                    break;
                }
                case purchase: {
                    BrowserUtils.openUrl(MTHighLevel.getPurchaseURL());
                    break;
                }
                case enterLicenseKeyDummy: {
                    showTrialNotice();
                    break;
                }
                case licenseWindow: {
                    // setVisible blocks while the modal dialog is open; dispose releases it after
                    // the user closes it.
                    LicenseKeyDialog enterDialog = new LicenseKeyDialog(MidiTranslator.requireMainFrame(), null);
                    enterDialog.setModal(true);
                    enterDialog.setVisible(true);
                    enterDialog.dispose();
                    break;
                }
                case removeLicense: {
                    removeLicense();
                    break;
                }
                case purchaseReminder1: {
                    // true gives the trial start reminder and false the over reminder, matching
                    // the labels registered for these commands.
                    showLicenseDialog(true);
                    break;
                }
                case purchaseReminder2: {
                    showLicenseDialog(false);
                    break;
                }
                case about:
                    showAbout();
                    break;
            }
        } catch (Throwable e1) {
            // Catching Throwable keeps a failing menu command from escaping into the event thread;
            // the error is logged and shown with the command's label.
            logError(getClass(), "Error in help actions: " + e1.getLocalizedMessage(), e1);
            MidiTranslator.showError(null, "executing Help|" + taction.getValue(Action.NAME) + ": ", e1);
        }
    }

    public static void showTrialNotice() {
        // The dialog appears only on demo builds or with debugging on, and the account page opens
        // only when showInfoWithDetails returns true.
        if ((MTHighLevel.isDemoOnly() || debugEnabled)
                && DialogHelper.showInfoWithDetails("This is the trial version, which <b>cannot be unlocked</b>.<br/><br/>After purchase, please download and install the <b>full version</b> of "
                        + MTHighLevel.getAppNameWithEdition() + ",<br/>"
                        + "where you can then enter the license key.<br/><br/>" + "You will find the "
                        + "download link for the full version in your purchase confirmation email." + "<br/><br/>"
                        + "Or, create a Examplesoft account and log in to view your license and downloads:", "My Account")) // the latter string is the button text
        {
            BrowserUtils.openUrl(MTHighLevel.getUserAccountURL());
        }
    }

    public static void removeLicense() {
        if (DialogHelper.askConfirm("Do you really want to remove your license key from this computer?")) {
            // Return codes: 0 means removed, 1 means no key was present, and anything else means
            // failure; nothing is attempted unless the user confirms.
            int rv = MTHighLevel.removeCurrentUserLicense();
            if (rv == 0) {
                DialogHelper.showInfo("Your license has been removed.");
            } else if (rv == 1) {
                DialogHelper.showInfo("There has not been a license key on this computer to remove, or it is already removed.");
            } else {
                DialogHelper.showError("Error removing the license key from this computer.");
            }
        }
    }

    public static void showAbout() {
        // The dialog is parented to whatever DialogHelper.findParentWindow returns rather than to
        // the main frame.
        AboutDialog dialog = new AboutDialog(DialogHelper.findParentWindow(), -1);
        dialog.showDialog();
    }

    public static void openPurchasePage() {
        // Opens the same page as the purchase command, for callers outside the menu.
        BrowserUtils.openUrl(MTHighLevel.getPurchaseURL());
    }

    /**
     * Shows the purchase reminder dialog modally.
     */
    public static void showLicenseDialog(boolean b) {
        // b is handed to the dialog unchanged; performAction passes true for the trial start
        // reminder and false for the over reminder.
        PurchaseReminderDialog pw = new PurchaseReminderDialog(MidiTranslator.requireMainFrame(), b);
        pw.setModal(true);
        pw.setVisible(true);
        pw.dispose();
    }

}
