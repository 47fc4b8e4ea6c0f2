/*
 * Gives keyboard focus to the license dialog panel's name field whenever it is run.
 */
package unnamed;

final class FocusRequester implements Runnable {

    private LicenseKeyDialog dialog;

    FocusRequester(LicenseKeyDialog dialog) {
        this.dialog = dialog;
    }

    public final void run() {
        dialog.panel.getNameField().requestFocus();
    }
}
