/*
 * Base editor panel for one side of a translator, stacking an optional header row, a swappable
 * edit panel and an optional info panel in a ColumnLayout2. Subclasses install the edit panel
 * through setEditPanel, which places it just after the header. The header-message methods each end
 * with onActivated so the section header text is recomputed. onEvent keeps the info panel in step
 * with the secondary action held in the shared EditState.
 */
package unnamed;

import com.selrimex.mt.jni.TTransAction;

public abstract class AbstractTranslatorPanel extends EditorContainer {
    private LabeledRow header;
    public RuleBasePanel editPanel;
    private RuleEditorContainer infoPanel;

    protected AbstractTranslatorPanel(LabeledRow header,
        RuleBasePanel primaryEditPanel, RuleEditorContainer infoPanel) {
        this.header = header;
        this.editPanel = null;
        this.infoPanel = infoPanel;

        ThemeUtil.applyBackgroundKey("Panel.background.darker", this);
        setLayout(new ColumnLayout2(3, true, true));

        if (header != null) {
            add(header);
        }

        if (infoPanel != null) {
            add(infoPanel);
        }
    }

    public final LabeledRow getHeader() {
        return header;
    }

    @Override
    public void onEvent(UpdateEvent q) {
        if (infoPanel != null &&
            (q == UpdateEvent.TRANSLATOR_SELECTED ||
            q == UpdateEvent.EDITPANEL_CHANGED)) {
            RuleEditorContainer p = infoPanel;
            TTransAction a = EditState.getInstance().getSecondaryAction();
            // The info panel is shown only while a secondary action exists, and its rule editor is
            // then loaded with that action.
            p.setVisible(a != null);

            if (a != null) {
                p.ruleEditor.replaceContent(a);
            }
        }
    }

    /**
     * Blanks the header message, refreshes the project view and recomputes the section text;
     * refresh differs only in calling clearMessage instead.
     */
    public final void clear() {
        if (header != null) {
            header.showMessage(null, "");
        }

        EditState.getInstance().refreshProjectView();
        onActivated();
    }

    public final void refresh() {
        if (header != null) {
            header.clearMessage();
        }

        EditState.getInstance().refreshProjectView();
        onActivated();
    }

    public final void setHeaderText(String s) {
        if (header != null) {
            header.showWarning(s);
        }

        onActivated();
    }

    public final void updateHeaderText(String s) {
        if (header != null) {
            header.showError(s);
        }

        onActivated();
    }

    public final boolean isHeaderEnabled() {
        if (header != null) return header.isMessageHidden();
        return false;
    }

    protected final void setEditPanel(RuleBasePanel panel) {
        // The old panel is removed first, so the component count checked below no longer includes
        // it.
        if (this.editPanel != null) {
            remove(this.editPanel);
        }

        this.editPanel = panel;
        // Index 0 puts the panel first, or 1 to follow a header. If that index is past the end,
        // for example a header alone gives count 1 and index 1, -1 makes add append.
        int index = -1;

        if (this.editPanel != null) {
            index = 0;

            if (header != null) {
                index++;
            }

            if (index >= getComponentCount()) {
                index = -1;
            }

            add(panel, index);
        }
    }

    public final RuleEditorContainer getInfoPanel() {
        return infoPanel;
    }
}
