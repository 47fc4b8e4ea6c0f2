/*
 * Edits the selected translator's name, active flag and stop-processing flag. User edits go
 * straight to TranslatorJNI, or EditMenuActions for the active flag, and mark the project unsaved.
 * onEvent goes the other way, reloading the fields when the translator or preset selection
 * changes. It disables EditState updates while writing them, and applyName checks that flag, so
 * reloading the name does not rename the translator again.
 */
package unnamed;

import com.selrimex.mt.jni.TTransMsg;
import com.selrimex.mt.jni.TranslatorJNI;
import com.selrimex.mt.swing.TranslatorSelection;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public final class TranslatorNamePanel extends EditorContainer implements ActionListener {
    private JTextField nameField = null;
    private JCheckBox activeBox = null;
    private JCheckBox stopBox = null;

    public TranslatorNamePanel() {
        setLayout(new ColumnLayout2(3, true, true));

        ThemeUtil.applyBackgroundKey("Panel.background.darker", this);

        CollapsibleLabel l = new CollapsibleLabel("Translator Name:");
        add(l);

        nameField = new JTextField();
        ComponentUtils.setFixedHeight(nameField);
        // Width is capped at 300 while the height stays at the preferred height.
        nameField.setMaximumSize(
            new Dimension(300, nameField.getPreferredSize().height));
        nameField.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Every keystroke renames the translator, not only a commit.
        nameField.getDocument().addDocumentListener(new NameFieldListener(this));
        add(nameField);

        activeBox = new JCheckBox();
        activeBox.setText("Active");
        PanelUtil.setFixedHeight(activeBox, 21);
        activeBox.addActionListener(this);
        add(activeBox);

        stopBox = new JCheckBox();
        stopBox.setText("Stop processing after executing this translator");
        stopBox.setSelected(false);
        stopBox.addActionListener(this);
        PanelUtil.setFixedHeight(stopBox, 21);
        add(stopBox);

        PanelUtil.applyBackground(this);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == activeBox) {
            // The checkbox is set back from the message's isActive in onActivated.
            EditMenuActions.setActive(SelectionTarget.Translator, activeBox.isSelected());
        } else if (e.getSource() == stopBox) {
            TranslatorSelection sel = TranslatorSelection.getInstance();

            // With no translator selected, the click changes nothing in the model.
            if (sel.isTranslatorSelected()) {
                TranslatorJNI.setStopProcessing(
                    sel.presetIndex, sel.translatorIndex,
                    stopBox.isSelected());

                EditState es = EditState.getInstance();
                es.setUnsavedChanges(true);
                // The table row is redrawn and the section text recomputed to show the new stop
                // setting.
                TranslatorTable.getInstance().refreshTranslator(sel.translatorIndex);
                onActivated();
            }
        }
    }

    /**
     * Writes the trimmed text as the name and fires TRANSLATOR_RENAMED_FROM_PROPERTIES, which
     * onEvent ignores, so no reload loop starts.
     */
    final void applyName() {
        EditState es = EditState.getInstance();
        if (!es.isUpdatesEnabled()) return; // updating from a change in the underlying values

        TranslatorSelection sel = TranslatorSelection.getInstance();

        if (sel.isTranslatorSelected()) {
            TranslatorJNI.renameTranslator(
                sel.presetIndex, sel.translatorIndex, nameField.getText().trim());

            es.setUnsavedChanges(true);
            es.fireEvent(UpdateEvent.TRANSLATOR_RENAMED_FROM_PROPERTIES);
        }
    }

    @Override
    public final void onEvent(UpdateEvent q) {
        // Renames from the list are reloaded here; renames from this panel are not.
        if (q != UpdateEvent.TRANSLATOR_SELECTED &&
                q != UpdateEvent.TRANSLATOR_RENAMED_FROM_LIST &&
                q != UpdateEvent.PRESET_SELECTED &&
                q != UpdateEvent.EDITPANEL_CHANGED) {
            return;
        }

        EditState es = EditState.getInstance();

        if (es.currentPanel != PanelKind.TRIGGER) {
            return;
        }

        es.setUpdatesEnabled(false);

        try {
            TranslatorSelection sel = TranslatorSelection.getInstance();
            boolean visible = sel.isTranslatorSelected();
            if (visible) {
                String s = TranslatorJNI.getTranslatorName(sel.presetIndex, sel.translatorIndex);
                setName(s);
                stopBox.setSelected(TranslatorJNI.getStopProcessing(sel.presetIndex,
                    sel.translatorIndex));
            }

            section.setVisible(visible);
            onActivated();

            // The selection is read again after onActivated; with none, all fields are disabled
            // and the name blanked.
            sel = TranslatorSelection.getInstance();
            visible = sel.isTranslatorSelected();
            nameField.setEnabled(visible);
            activeBox.setEnabled(visible);
            stopBox.setEnabled(visible);
            if (!visible) {
                setName("");
            }
        } finally {
            es.setUpdatesEnabled(true);
        }
    }

    @Override
    public final void onActivated() {
        // With a message, the header shows its options string and the active box follows isActive;
        // without one, the box keeps its last state.
        String s = "";

        TTransMsg msg = EditState.getInstance().getMessage();
        if (msg == null) s = "";
        else {
            s = msg.getOptionsDisplayString();
            activeBox.setSelected(msg.isActive());
        }

        section.header.setText(s);
    }

    /**
     * Overrides Component.setName to fill the name field, keeping the caret where possible.
     */
    @Override
    public final void setName(String name) {
        ComponentUtils.setTextPreservingCaret(nameField, name);
    }
}
