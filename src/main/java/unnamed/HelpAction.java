/*
 * Help menu commands in menu order; index mirrors the ordinal and COUNT sizes the action array.
 */
package unnamed;

public enum HelpAction {
    help,

    getSupport, forums, videoTutorials, checkForUpdates,

    purchase, purchaseReminder1, purchaseReminder2, enterLicenseKeyDummy, licenseWindow, removeLicense,

    about;

    public final int index = ordinal();

    public static final int COUNT = values().length;
}
