/*
 * Sends every change to the name field's document, whether insert, remove or attribute change, to
 * the owner's applyName, which writes the name straight back.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class NameFieldListener implements DocumentListener {
    private TranslatorNamePanel owner;

    NameFieldListener(TranslatorNamePanel panel) {
        this.owner = panel;
    }

    @Override
    public final void changedUpdate(DocumentEvent event) {
        owner.applyName();
    }

    @Override
    public final void insertUpdate(DocumentEvent event) {
        owner.applyName();
    }

    @Override
    public final void removeUpdate(DocumentEvent event) {
        owner.applyName();
    }
}
