/*
 * Shows a license key dialog around a LicensePanel and routes its buttons and links through one
 * actionPerformed handler. Cancel and the remove button end in closeDialog, which shuts the
 * application down when the panel holds an init result and otherwise only hides the dialog. OK
 * hands verification to LicenseKeyVerifier on a later event-thread turn. While OK is disabled, the
 * window close button is ignored.
 */
package unnamed;

import com.selrimex.mt.jni.MTHighLevel;
import com.selrimex.mt.swing.Constants;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public final class LicenseKeyDialog extends JDialog
        implements ActionListener {

    LicensePanel panel;

    public LicenseKeyDialog(Frame frame, MTHighLevel.InitResult initResult) {
        super(frame);

        this.panel = new LicensePanel(initResult);

        LicenseKeyDialog dialog = this;
        String caption = MTHighLevel.getAppNameWithEdition();
        dialog.setTitle(caption + " - Enter License Key");

        dialog.setContentPane(dialog.panel);
        dialog.panel.getOkButton().addActionListener(dialog);
        dialog.panel.getCancelButton().addActionListener(dialog);

        dialog.panel.getLogoLabel().addActionListener(dialog);
        dialog.panel.getContactLabel().addActionListener(dialog);

        // The remove button is optional and is wired only when the panel has one.
        if (dialog.panel.removeButton != null) dialog.panel.removeButton.addActionListener(dialog);

        dialog.setResizable(false);

        addWindowListener(new WindowCloseHandler2(dialog));

        dialog.getRootPane().registerKeyboardAction(new ActionCloseListener(dialog), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        Constants.setWindowIcons(this);
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            // Packs and centers before showing, so the dialog opens at its final size and place.
            ComponentUtils.packOnOpen(this);
            ComponentUtils.centerOnParent(this);

            // Deferred so the request runs after the dialog is on screen, since a component can
            // take focus only once its window is showing.
            SwingUtilities.invokeLater(new FocusRequester(this));
        }

        super.setVisible(visible);
    }

    protected void processWindowEvent(WindowEvent e) {
        switch (e.getID()) {
            case WindowEvent.WINDOW_CLOSING:
                // While OK is disabled, the closing event is swallowed before JDialog sees it, so
                // the window stays open; in all other cases it falls through to super.
                if (!panel.getOkButton().isEnabled())
                    return;
            default:
        }

        super.processWindowEvent(e);
    }

    void closeDialog() {
        if (panel.initResult != null)
        // with a pending init result, closing the dialog shuts down the application
        {
            AppController.shutdown(false);
        } else {
            setVisible(false);
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == panel.getCancelButton()) {
            closeDialog();
        } else if (e.getSource() == panel.getOkButton()) {
            // --- this is the product's activation --- //

            SwingUtilities.invokeLater(new LicenseKeyVerifier(this));
        } else if (e.getSource() == panel.getLogoLabel()) {
            BrowserUtils.openUrl(MTHighLevel.getApplicationURL());
        } else if (e.getSource() == panel.getContactLabel()) {
            BrowserUtils.openUrl(MTHighLevel.getContactURL());
        } else if (e.getSource() == panel.removeButton) {
            // Removes the license first and then closes, which also shuts down the application
            // when an init result is pending.
            HelpActions.removeLicense();
            closeDialog();
        }
    }

}
