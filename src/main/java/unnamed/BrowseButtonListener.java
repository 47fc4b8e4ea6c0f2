/*
 * Handles the Browse button click by opening a file chooser at the file field's current text and,
 * unless the chooser returns null, writing the chosen path back into the field.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BrowseButtonListener implements ActionListener {
    private ExecuteFilePanel owner;

    BrowseButtonListener(ExecuteFilePanel owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        String path = this.owner.getFileField().getText();
        String resultPath = FileChooserUtil.chooseFile(path);
        if (resultPath != null) {
            ComponentUtils.setTextPreservingCaret(owner.getFileField(), resultPath);
        }
    }
}
